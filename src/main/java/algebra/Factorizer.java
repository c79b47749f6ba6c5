/*
 * Works on single-variable polynomials and returns each result as a map that includes working
 * lines. factorize tries rational roots -b/a, with a and b taken from the factors of the first and
 * last coefficients. It keeps each linear factor whose root makes the polynomial evaluate to zero
 * after rounding. If it finds fewer roots than the degree, it divides the polynomial by the
 * product of the found factors and factors the quotient recursively. divide does long division and
 * records each subtraction, and remainderTheorem solves the linear divisor for its root and
 * evaluates the polynomial there.
 */
package algebra;

import app.util2.ListUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Factorizer {
  /**
   * Non-polynomial or multi-variable input returns a single factor, a clone of the term; the
   * workings list is put in the map but never filled here.
   */
  public static Map<String,Object> factorize(Expression2 term) {
    ArrayList<String> workings = new ArrayList<String>();
    Map<String,Object> result = new LinkedHashMap<String,Object>();
    List<Expression2> factors = new ArrayList<Expression2>();
    
    // The factors list is put in the map before it is filled, so every early return still carries
    // the roots found so far.
    result.put("factors",factors);
    result.put("jointerm",Expression.fromTerm(term));
    result.put("workings",workings);
    
    List<String> variables = term.getVariables();
    if (!term.isPolynomial() || variables.size() != 1) {
      factors.add(term.clone());
      return result;
    }
    // term is polynomial, contains only 1 variable
    String topv,topfn,topmul,topadd;
    int variablecount,highestfactor;
    int topvalue,bottomvalue,topcommon,bottomcommon;
    Double rightside;
    Expression2 t1,t2;
    Expression t;
    int count,maxdegree;
    List<Integer> topfactors,bottomfactors,flatarr;
    List<Double> donearr = new ArrayList<Double>();
    String stringterm = "";
    Map<String,Double> interpretation = new LinkedHashMap<String,Double>();
    List<Double> intcoeffs;
    
    term.sortTerms();
    topv = variables.get(0);
    
    intcoeffs = term.getValues();
    maxdegree = term.getMaxDegree();
    variablecount = term.getTermCount();

    topvalue = ListUtils.toInt(intcoeffs.get(0));
    bottomvalue = ListUtils.toInt(intcoeffs.get(variablecount-1)); 
    topfactors = WorkingsFormatter.negateList(WorkingsFormatter.factorsOf(topvalue));
    bottomfactors = WorkingsFormatter.negateList(WorkingsFormatter.factorsOf(bottomvalue));
    
    count = 0;    
	// Every pair of top and bottom factors gives a candidate root.
	for (int top : topfactors) {
    for (int btm: bottomfactors) {

	    flatarr = new ArrayList<Integer>();
	    flatarr.add(top); flatarr.add(btm);
	    highestfactor = WorkingsFormatter.highestCommonFactor(flatarr);
	    
	    // If the common factor of top 2 and btm 4 is 2, the reduced values are 1 and 2, giving the
	    // root -2.0 and the factor "x+2".
	    topcommon = top/highestfactor;
	    bottomcommon = btm/highestfactor;
	    
	    rightside = Double.valueOf(-1.0*bottomcommon/topcommon);
	    
	    // Repeated roots are skipped, so a double root such as (x-1)^2 is found once here and the
	    // rest is left to the division below.
	    if (donearr.contains(rightside)) continue;
	    if (count == maxdegree) break;
	    donearr.add(rightside);
	    
	    interpretation.put(topv,rightside);
	    // Rounding to 10 places lets a root that evaluates to a tiny floating-point error still
	    // count as zero.
	    if (ListUtils.roundTo(term.clone().evaluateWith(interpretation),10).doubleValue() == 0.0) {
	      topfn= "";
	      topmul = ""+topcommon;
	      topadd = ""+bottomcommon;
	      // Builds the factor text: topcommon 2 with bottomcommon -1 gives "2x-1", topcommon -1
	      // with 3 gives "-x+3", and topcommon 1 omits the multiplier.
	      if (topcommon != 1) topfn = topmul;
	      if (topcommon == -1) topfn = "-";
	      if (bottomcommon >= 0) topadd = "+"+bottomcommon;
	      stringterm = topfn+topv+topadd;
	      factors.add(new Expression2(stringterm,true));
	      count++;
	    }
    }
	if (count==maxdegree) break;
	} 
	variablecount = factors.size();
	t = null;
	// Multiplies the found factors together into t, which stays null when none were found.
	for (int i = 0; i < variablecount; i++) {
	  if (i == 0) {
	    t = Expression.fromTerm(factors.get(i));
	  } else {
	    t = t.multipliedBy(Expression.fromTerm(factors.get(i)));
	  }
	}
	// When no root is found, the original term is the only factor and jointerm keeps its first
	// value.
	if (factors.size() == 0 ) {
	  factors.add(term.clone());
	  return result;
	}
	// When all roots were found, the product of the linear factors is the joined form.
	if (count == maxdegree) {
	  result.put("factors",factors);
	  result.put("jointerm",t);
	  return result;
	}
	// The expanded product's first item, cast to Expression2, becomes the divisor for the
	// remaining polynomial.
	Expression tcopy = t.clone();
	tcopy.describeSteps();
	List<Object> tmparr = tcopy.getItems();
	t1 = (Expression2)tmparr.get(0);    
	t1.listForms();

	int i = 0;
	  
	 // factorize remaining term
	  
	    t2 = term.clone();
	    variablecount = factors.size();
	    // Divides the original polynomial by the product of the found factors.
	    Map<String, Object> tmpObj = Factorizer.divide(t2,t1);
	    t2 = (Expression2)tmpObj.get("remainder");
	    t1 = (Expression2)tmpObj.get("quotient");
	    maxdegree=t1.getMaxDegree(); 
	    // A zero remainder means the quotient divides exactly, so it is factored recursively and
	    // each of its factors is multiplied into jointerm.
	    if (t2.isSinglePower() && ListUtils.roundTo(t2.getSingleValue(),WorkingsFormatter.precision).doubleValue() == 0.0) {
 	      tmpObj = Factorizer.factorize(t1);
 	      List<Expression2> subfactors = (List<Expression2>) tmpObj.get("factors");
          count = subfactors.size();
 	      for (;i < count;i++) {
 	        t = t.multipliedBy(Expression.fromTerm(subfactors.get(i)));
		  }
		  factors.addAll(subfactors);
		} else {
	      // With a nonzero remainder the quotient is added as one unfactored factor.
	      t = t.multipliedBy(Expression.fromTerm(t1));
          factors.add(t1);
		}
      result.put("jointerm",t);
	
	return result; 
  }
  
  /**
   * Divides origt1 by origt2. The result map has quotient null, remainder origt1 and flag 0 when
   * either input is non-polynomial or the divisor's degree is higher.
   */
  public static Map<String,Object> divide(Expression2 origt1,Expression2 origt2) {
    Expression2 t1 = origt1, t2 = origt2;
    List<String> workings = new ArrayList<String>();
    Map<String,Object> result = new LinkedHashMap<String,Object>();
    result.put("quotient",null);
    result.put("remainder",origt1);
    result.put("workings",workings);
    result.put("answer",""); 
    result.put("flag",0);
    Expression expr2,expr3;
    Expression2 expr4,ans = null;
    String answer;
    int maxdegree1,maxdegree2;
    int i,j;
    
    maxdegree1 = t1.getMaxDegree();
    maxdegree2 = t2.getMaxDegree();
    t1.sortTerms();
    t2.sortTerms();
    String t1s = " "+t1.toString();
    String t1ss = MathFormat.fillPlaceholder(t1s, MathFormat.superscript);
    String t1sss = MathFormat.fillPlaceholder(t1ss, MathFormat.semicolonWrap);

    workings.add(""+t2+" "+t1sss); 
    if (!t1.isPolynomial() || !t2.isPolynomial() || maxdegree2 > maxdegree1) return result; 
    
    // The divisor's leading term stays fixed for every step.
    expr2 = t2.getTerms().get(0).clone();
    i = 1;
    
    
    // j caps the loop at 100000 rounds in case the remainder's degree never drops below the
    // divisor's.
    j = 100000;
    while (i != 0 && j > 0) {
      j--;
      
      // Each new quotient term is the leading term of the running remainder t1 over the divisor's.
      expr3 = t1.getTerms().get(0).clone().divide(expr2);
      expr3.describeSteps();
      if (ans == null) {
        ans = Expression2.fromTerm(expr3);
      } else {
        ans = ans.addTerm(expr3);
      }
      ans.listForms();
      // Example (x^2+3x+5)/(x+1): term x gives x^2+x and remainder 2x+5; term 2 gives 2x+2 and
      // remainder 3, whose degree 0 ends the loop with quotient x+2.
      expr4 = t2.multiplyByTerm(expr3); //subtract
      expr4.listForms();
      
      workings.add(MathFormat.rightArrow+MathFormat.fillPlaceholder(MathFormat.appendNbsp("-",3)+expr4.toString(), MathFormat.subscript));

      t1 = t1.subtract(expr4);
      t1.listForms();
      
      workings.add(MathFormat.fillPlaceholder(t1.toString(), MathFormat.superscript));

      maxdegree1 = t1.getMaxDegree();
      if (maxdegree1 < maxdegree2) i = 0;
    }


    answer = "Quotient = "+ans.toString()+", Remainder = "+t1.toString();
    // The quotient is inserted ahead of the division steps.
    workings.add(0,ans.toString());
    result.put("remainder",t1);
    result.put("quotient",ans);
    result.put("answer",answer);
    result.put("flag",1);
    
     
    return result; 

  }
   
  /**
   * Needs both inputs to be polynomials and the divisor to have degree exactly 1. It solves term =
   * 0, evaluates subexpr at that root, then evaluates equation at the result; subexpr2 only labels
   * the displayed lines.
   */
  public static Map<String,Object> remainderTheorem(Expression2 equation,Expression2 term,String subexpr,String subexpr2) {
    List<String> workings = new ArrayList<String>();
    Map<String,Object> result = new LinkedHashMap<String,Object>();
    result.put("remainder",equation);
    result.put("workings",workings);
    result.put("answer",""); 
    result.put("flag",0);
    
    Map<String,Double> interpretation;
    int maxdegree1,maxdegree2;
    String termvalue = "0";
    
    Expression2 t1,t2,t,output;
    t1 = equation;
    t2 = term;
    
    
    maxdegree1 = t1.getMaxDegree();
    maxdegree2 = t2.getMaxDegree();
    t1.sortTerms();
    t2.sortTerms();
     
    if (!t1.isPolynomial() || !t2.isPolynomial() || maxdegree2 > maxdegree1 || maxdegree2 != 1) return result;     
    Expression2 origsubexpr2 = new Expression2(subexpr,true);
    
    // The equation's first variable is the key for both substitutions.
    String origsubvar = equation.getVariables().get(0); 
    
    String termsubfunc = subexpr2+"("+subexpr+")";
    String termsubvar = term.toString();
    String linearsolve = "";
  
    workings.add(""+termsubfunc+" = "+equation.toString());
    workings.add(MathFormat.fillPlaceholder("According to remainder theorem, ", MathFormat.colorBlueAlt));
    workings.add("Ramiander = "+termsubfunc+" , where "+termsubvar+" = 0");
    
    Map<String,Object> obj = EquationSolver.solveLinearEquation(termsubvar,"0","=");
    workings.addAll((List<String>) obj.get("workings") );
    linearsolve = (String)obj.get("rightside");
    interpretation = new LinkedHashMap<String,Double>();
    // Double.valueOf throws NumberFormatException if the solved right side is not plain numeric
    // text.
    interpretation.put(origsubvar,Double.valueOf(linearsolve));
    
    
    // evaluate the term substitute by the expression of solving the linear equation
    t = new Expression2(origsubexpr2.toString(),true);
    
    
    Double subvalue = t.evaluateAndLog(interpretation);
    // Drops the first logged step before the rest are wrapped as the remainder lines.
    t.settings.steps.remove(0);
    workings.addAll(ExpressionFormatter.wrapAll("Remainder = "+subexpr2+"(",t.settings.steps,")"));
    // Rebinding the variable to subexpr's value evaluates the equation at that value: for divisor
    // x-2 and subexpr "x" that is 2.
    interpretation.put(origsubvar,subvalue);
    
    
    
    /* Evaluate the equation to be factored, with v x = k */
    output = new Expression2(equation.toString(),true);
    termvalue = "" + output.evaluateAndLog(interpretation);
    output.settings.steps.remove(0);
    workings.addAll(ExpressionFormatter.wrapAll(""+subexpr2+"("+subvalue.toString()+") = ",output.settings.steps,""));
    
    // On success the remainder is stored as text, while on early return it is the original
    // Expression2.
    result.put("remainder",termvalue);
    result.put("answer",termvalue);
    result.put("flag",1);
    
   

    return result;  
  }

   
}
