/*
 * Static helpers for worked-solution text. They format numbers with base subscripts "n_(b)",
 * powers "b^(e)", equations and operations; compare and round doubles; find integer factors and
 * common factors; generate evenly spaced values; and split expressions into parallel lists of
 * numbers, bases and signs by regex. The methods keep no state between calls and read only the
 * public static fields.
 */
package algebra;

import app.util2.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkingsFormatter{
  
  static public int precision = 10;
  /**
   * precision 10 gives a tolerance of 1e-10. generateSteps also rounds with precision.
   */
  static public double tolerance = Math.pow(10,-1*precision);
  static public double smallTolerance = Math.pow(10,-12);
  
  static public String closeParen=")";
  static public String caretOpen="^(";
  static public String underscoreOpen="_(";
  /**
   * Lookbehind patterns that pick the base out of "_(b)" or the exponent out of "^(e)", e.g. "2"
   * from "101_(2)".
   */
  static public String underscoreBasePattern="(?<=_\\()\\w+(?=\\))",caretBasePattern="(?<=\\^\\()\\w+(?=\\))";
  static public String balancedParenRegex="(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)";
  static public String underscoreNumberRegex="_\\(\\d{1,2}\\)";
  static public String underscoreLetterRegex="_\\(\\w\\)";
  /**
   * Both match the number directly before a base subscript. The second also accepts a decimal,
   * such as "1.5" in "1.5_(10)".
   */
  static public String integerBeforeBaseRegex="\\d+(?=_\\(\\w+\\))",numberBeforeBaseRegex="(\\d+|\\d+\\.\\d+)(?=_\\(\\w+\\))";
  static public String operatorRegex="[+\\-*/]";
  static public String plusSign="+", minusSign="-",divideSign="/",timesSign="*";
  static public String[] additiveSigns={"+","-"};
  static public String[] multiplicativeSigns={"*","/"};
  static public String[] allSigns={"+","-","*","/"};
  static public String timesEntity="&times;";
  static public String arrowRightHtml=" &#8594 ";
  static public String arrowLeftHtml=" &#8592 ";
  static public String nbspEntity="&nbsp";
  static public String newlineEscape="\\n";
  static public String[] comparisonOps={"=",">",">=","<","<="};
  static public String[] inequalityOps={">",">=","<","<="};
  
  static public String equalsOp="=";
  static public String greaterOp=">";
  static public String lessOp="<";
  static public String greaterEqualOp=">=";
  static public String lessEqualOp="<=";
  
  static public String prefixPlusIfDigit(String s){
    // Adds "+" before a leading digit so parseWithPatterns finds a sign for the first term. "" and
    // text not starting with a digit are returned as they are.
    if (s.length()==0) return s;
    if (Character.isDigit(s.charAt(0))){
      return plusSign+s;
    }
    return s;
  }
  
  static public String formatWithDefaultBase(Object numObj){
    return formatWithBase(numObj,null);    
  }
  
  static public String formatWithBase(Object numObj, Object base){
    // output the numObj with specified base subscript
    String subscriptText=(base==null) ? "10" : base.toString();
    return numObj.toString()+underscoreOpen+subscriptText+closeParen;
  }
  
  static public String formatEquation(Object lhs,Object rhs){
    return (lhs.toString()+" = "+rhs);
  }
  
 
  static public String formatSum(Object numObj1,Object numObj2){
    return formatOperation(numObj1,numObj2,"+");
  }
  
  static public String formatOperation(Object numObj1,Object numObj2,String opSign){
    return (numObj1.toString()+ " "+ opSign + " " +numObj2);
  }
  
  static public String formatPower(Object baseObj,Object exponentObj){
    return baseObj.toString()+caretOpen+exponentObj.toString()+closeParen;
  }
  
  
  
  
  
  static public String removeSpaces(String text){
    return text.replace(" ","");
  }
  
  static public String[] cleanArray(String[] arr){
    return cleanStrings(arr,true);
  }
  
  
  /**
   * Trims each entry, optionally strips all spaces, and drops entries left empty, keeping the
   * original order.
   */
  static public String[] cleanStrings(String[] arr,boolean removeSpaces){
    int loc=0;
    String text;
    int n=arr.length;
    List<String> results = new ArrayList<String>();
    for (loc=0;loc<n;loc++){
      text=arr[loc].trim();
      if (removeSpaces) text=removeSpaces(text);
      if (!text.equals("")) results.add(text);
    }
    return ListUtils.toStringArray(results);
  }
  
  
  
  
  /**
   * Any operator string outside the five known ones yields false. Equality is exact, with no
   * tolerance.
   */
  static public boolean compareNumbers(double numObj1,double numObj2,String compareOp){
    if (compareOp.equals(equalsOp)){
      return !(numObj1!=numObj2);
    }else if (compareOp.equals(lessOp)){
      return numObj1 < numObj2;    
    }else if (compareOp.equals(lessEqualOp)){
      return numObj1 <= numObj2;    
    }else if (compareOp.equals(greaterOp)){      
      return numObj1 > numObj2;      
    }else if (compareOp.equals(greaterEqualOp)){      
      return numObj1 >= numObj2;      
    }    
    return false;
  }
  
  
  
    
  /**
   * Passes ListUtils.roundTo the count max(dpCount, magnitude+dpCount). For 123.4 with 2, the
   * magnitude is 3, giving 5. For 0.05 with 2, the magnitude is -1, giving 2.
   */
  static public double roundSignificant(double val,int dpCount){
    // round a number up to significant digits
    double numReturn;
    int mag = orderOfMagnitude(val);
    int roundDP=Math.max(dpCount,mag+dpCount);
    numReturn=ListUtils.roundTo(val,roundDP);
    return numReturn;
  }
  
  static public List<Integer> factorsOf(int x){  
    //return a list of factors e.g. 12 has  1, 2, 3, 4, 6, 12
    // answers are not twice
    int absx=Math.abs(x);
    List<Integer> list = new ArrayList<Integer>();
    list.add(1);list.add(absx);
    // Inputs from 0 to 3 return just 1 and |x|, so 1 gives [1, 1] and 0 gives [1, 0].
    if (absx<=3) {
      return list;
    }
    
    // Each divisor below the last quotient adds itself and its partner. For 12, 2 adds 2 and 6, 3
    // adds 3 and 4, then 4 is not below 4 and the loop ends, giving [1, 12, 2, 6, 3, 4] unsorted.
    // For 16, the root 4 is added only once.
    int halfx=(absx/2)+1, out=halfx;
    // the loop stops once the divisor reaches the previous quotient
    for (int in=2;in<halfx && in<out;in++){
      out=absx/in;
      if (absx%in==0){ 
        if (!list.contains(in)) list.add(in);
        if (in != out) list.add(out);        
      }
    }
    return list;    
  }
  
  static public List<String> findAllMatches(String inText,String regex){
    List<String> list =new ArrayList();
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(inText);
    while (m.find()){
      list.add(m.group());
    }
    return list;    
  }
  
  public static <T> int highestCommonFactor(List<T> numberList){
    // returns highest common factor can be used
    int val;
    double valDouble;
    int numbersSize=numberList.size();
    List<Integer> factorList, lastFactorList=new ArrayList<Integer>();
    // Example: 12 and 18 share the factors 1, 2, 3 and 6, so the result is 6. Signs do not matter
    // because factorsOf uses the absolute value.
    for (T el : numberList){
        val=ListUtils.asInt(el);
        valDouble=ListUtils.asDouble(el);
        // Zero or any non-whole value makes the result 1. An empty list makes Collections.max
        // throw NoSuchElementException.
        if (val==0) return 1;
        if (val!=valDouble) return 1;
        
        // get list of factors for each number
        factorList=factorsOf(val);
       
        // need to store earlier calculation
        if (lastFactorList.size()==0){
          lastFactorList=factorList;
        }else{
          // want common ones only, form the intersection       
          lastFactorList=ListUtils.intersect(lastFactorList,factorList);
        }
    }
    // The highest of the common factors.
    return Collections.max(lastFactorList);
    
  }
  
  static public int orderOfMagnitude(double val){
    // return order of magnitude of a number
    if (val==0) return 0;
    // floor(log10|val| + 1): 123.4 gives 3, 1 gives 1, and 0.05 gives -1.
    return ListUtils.asInt(Math.floor(Math.log10(Math.abs(val))+1));
  }
  
  static public List<Integer> negateList(List<Integer> list){
    return negateInto(list,true);
  }
  
  /**
   * With intoList true, the negatives are appended to the same list, so [2, 3] becomes [2, 3, -2,
   * -3]. With false, a new list holding only the negatives is returned.
   */
  static public List<Integer> negateInto(List<Integer> list,boolean intoList){
    List<Integer> result=new ArrayList<Integer>();
    if (intoList) result=list;
    int n=list.size();
    for (int x=0;x<n;x++){
      result.add(list.get(x)*-1);
    }
    return result;
  }
   
  static public String invertComparison(String comp){
    return flipComparison(comp,-1);
  }
  
  /**
   * A non-negative factor leaves comp unchanged, and "=" never flips. Otherwise > and < swap, >=
   * becomes <=, and any other string, including "<=", becomes ">=".
   */
  static public String flipComparison(String comp,double factor){
    if (factor >= 0) return comp;
    if (comp.equals(equalsOp)) return comp;  
    if (comp.equals(greaterOp)){
      return lessOp;
    }
    if (comp.equals(lessOp)){
      return greaterOp;
    }
    if (comp.equals(greaterEqualOp)){
      return lessEqualOp;
    }
    return greaterEqualOp;
  }
  
  static public List<Double> generateSteps(double start,double finish,int numberSteps,double fixedStep){
    /* generate fixed steps starting at a specified point up to specified limit
      given a number of steps inclusive of start and finish
    */
    int outCount,totalSteps;
    List<Double> steps = new ArrayList<Double>();
    double curVal, increment;
    // A fixedStep of 0 divides the range evenly. For start 0, finish 1 and 5 steps, the increment
    // is 0.25 and the values are 0, 0.25, 0.5, 0.75 and 1.
    if (fixedStep==0) {
      increment = (finish-start)/(numberSteps-1);
    }else{
      increment = fixedStep;
    }
    
    totalSteps=ListUtils.asInt(Math.round((finish - start)/ increment)+1);
    
    steps.add(start);
    
    // check for bad conditions
    if (increment > 0 && finish < start) return steps;
    curVal=start;
    for (outCount=0;outCount<totalSteps-1;outCount++){                   
        curVal+=increment;
        // Rounding each value to precision digits keeps repeated additions from showing
        // floating-point drift.
        steps.add(roundSignificant(curVal,precision));              
       }
    return steps;
    
    
  }
  
  static public String matchSign(String signRequire,String signToMatch){
    // return a sign that allows the expression to balance
    if (signRequire.equals("")) signRequire=WorkingsFormatter.plusSign;
    if (signToMatch.equals("")) signToMatch=WorkingsFormatter.plusSign;
    // Empty signs count as "+". Equal signs give "+" and differing ones give "-", e.g. ("-", "-")
    // gives "+".
    if (signRequire.equals(signToMatch)){
     return WorkingsFormatter.plusSign;
    }else{
      return WorkingsFormatter.minusSign;
    }
  }
  
   static public Map<String,List<String>> parseExpression(String expression){
     // given expression return a map of numbers, bases and signs
     return parseWithPatterns(expression,"\\d+(?=_\\(\\w+\\))","(?<=_\\()\\w+(?=\\))","[+\\-*/]");
  }
  
  static public Map<String,List<String>> parseWithNumberPattern(String expression, String pattern){
    return parseWithPatterns(expression,pattern,"(?<=_\\()\\w+(?=\\))","[+\\-*/]");
  }
  
  static public Map<String,List<String>> parseWithPatterns(String expression, String numberRegex, String baseRegex, String signRegex){
  
    expression=prefixPlusIfDigit(expression);
    // gets map of values of number, base and sign
    Map<String,List<String>> matchMap;    
    List<String> numberList,baseList,signList;    
    numberList=new ArrayList<String>();
    baseList=new ArrayList<String>();
    signList=new ArrayList<String>();    
    
    // make the search patterns
   Pattern numPattern=Pattern.compile(numberRegex);
    Pattern basePattern=Pattern.compile(baseRegex);
    Pattern signPattern = Pattern.compile(signRegex);
    
    // get the numbers bases and signs
    Matcher numMatcher = numPattern.matcher(expression);
    Matcher baseMatcher = basePattern.matcher(expression);
    Matcher signMatcher = signPattern.matcher(expression);
   
  // The three matchers advance together and stop when any one runs out, so the lists stay the same
  // length and index i in each describes one term. For example, "+12_(10)-5_(8)" gives numbers
  // [12, 5], bases [10, 8] and signs [+, -].
  while (numMatcher.find() && baseMatcher.find() && signMatcher.find()){
      // found all three sets ok
      numberList.add(numMatcher.group());
      baseList.add(baseMatcher.group());
      signList.add(signMatcher.group());
   }
    
    
   //return values    
    matchMap=new LinkedHashMap<String,List<String>>();
    matchMap.put("numbers",numberList);
    matchMap.put("bases",baseList);
    matchMap.put("signs",signList);
    return matchMap;    
  }
  
  static public String wrapWithMarkers(Object numberObject){
    // For a value of 5, this gives "*_5*_".
    return "*_"+numberObject.toString()+"*_";
  }
  
  
}
