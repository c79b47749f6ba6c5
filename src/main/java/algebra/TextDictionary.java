/*
 * Loads four text assets into static tables and uses them to rewrite markup text: plain
 * replacements, paired block markers, bracket tags and field templates. loadDictionaries fills the
 * tables once, guarded by the loaded flag; ensureLoaded does the same with the application
 * context. Each apply method reads one table, so it returns text unchanged while that table is
 * empty. Field tags go through replaceTagged, which finds an opening key and its end tag and hands
 * the enclosed text to expandField.
 */
package algebra;

import android.content.Context;

import com.gallatec.qualera.AppController;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util2.AssetUtils;

public class TextDictionary{
  
  /**
   * Appended after a bracket tag's prefix in applyBracketTags, so a match continues to the closing
   * parenthesis that pairs with the opening one.
   */
  public static String balancedParenRegex="(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)";
  public static Map<String,String> replacements=new LinkedHashMap<String,String>();
  public static Map<String,String> altReplacements = new LinkedHashMap<String,String>();
  public static Map<String,String[]> blockMarkers=new LinkedHashMap<String,String[]>();
  public static Map<String,String[]> bracketTags=new LinkedHashMap<String,String[]>();
  public static Map<String,String[]> fieldTemplates=new LinkedHashMap<String,String[]>();
  public static Map<String,String> extraFormats=new LinkedHashMap<String,String>();
  /**
   * All four separators are commas. valueSeparator and columnSeparator are passed to split as
   * regexes, while the other two are quoted first. A comma inside a dictionary value ends that
   * column.
   */
  public static String listSeparator=",";
  public static String valueSeparator=",";
  public static String fieldSeparator=",";
  public static String columnSeparator=",";
  public static String pipeSeparator="|";
  public static String dictFile="TextData/TextDict.txt";
  public static String dict2File="TextData/TextDict2.txt";
  public static String dict3File="TextData/TextDict3.txt";
  public static String dict4File="TextData/TextDict4.txt";
  
  
  // below fields used to display the full question
  public static String nameKey="name",yearKey="year",totalQuestionsKey="totalque",totalGroupsKey="totalgrp",questionSetKey="questionset",questionKey="que",optionKey="opt",answerKey="ans",solutionKey="sol",groupKey="grp",markKey="mrk";
  public static String questionPrefix="q:",optionPrefix="o:",answerPrefix="a:",solutionPrefix="s:",markPrefix="m:",instructionPrefix="instr:",blockDelimiter="<<>>";
  public static String twoCode="2",oneCode="1",imagePrefix="";
  
  static boolean loaded=false;
  
  /**
   * Repeatedly replaces the first span from key to the template's end tag (part 0) with
   * expandField's output, until no key, or no end tag after it, remains. If key occurs again
   * before the end tag, the text after the opening key is first run through applyFieldTags so the
   * inner span is expanded, and then the loop retries.
   */
  private static String replaceTagged(String text,String key){
    // index based method
    int start=0, end=0,keyLen=key.length(),endLen,tryStart,findOut,textLen, nestedStart;
    String str=""+text;
     // search for open and close texts
    // if not found return original text
        
    endLen=fieldTemplates.get(key)[0].length();
    String endTag=fieldTemplates.get(key)[0];
    
    while (true){
      textLen=str.length();
      start=str.indexOf(key,0);
      
      if (start>=0){
        end=str.indexOf(endTag,start);
        if (end>=0){
          // search for nested and if any exits check is before end
          tryStart=start+keyLen;  
          nestedStart=-1;
          if (tryStart<textLen){
            for (String tryKey : fieldTemplates.keySet()){    
            findOut=str.indexOf(key,tryStart);
            if (findOut>=0 && nestedStart < 0){
              // first nested start
              nestedStart=findOut;
            }else if (findOut>=0 && nestedStart >= 0){
              // if nearest nested to the start
              if (findOut<nestedStart) nestedStart=findOut;
            }
          
          }
          }
          // will we process nested first?
          if (nestedStart>0 && nestedStart<end){
            str=str.substring(0,tryStart)+applyFieldTags(str.substring(tryStart));
            
          }else{
            String added,after;          
            // middle is the text between the opening key and the end tag. added and after keep
            // everything outside both.
            String middle=str.substring(tryStart,tryStart+(end-tryStart));
            if (start>0){
              added=str.substring(0,start);
            }else{
              added="";
            }
            // can we do to end of string?
            if ((textLen-(end+endLen))>0){              
              after=str.substring(end+endLen,textLen);
            }else{
              after="";
            }
            str=added + expandField(middle,key) + after;        
            
          }                        
        }else{
          // exit when nothing to replace
          break;
        }
      }else{
        // exit when nothing to replace
          break;        
      }
    }
    return str;
  }
  
  public static String applyReplacements(String str){
    str=""+str;
    // Keys are applied in file order with literal (non-regex) replace, so later entries also act
    // on text produced by earlier ones.
    for(String key : replacements.keySet()){
      str=str.replace(key,replacements.get(key));
    }
    return str;
    
  }
  
  public static String applyBracketTags(String text){
    // apply the bracket tags
    boolean found;
    for (String findTag:bracketTags.keySet()){
      found=true;
      int taglen=findTag.length();
      // change to remove final bracket
      String tagPattern=findTag.substring(0,(taglen-1)).replace("^","\\^");
      String part1=bracketTags.get(findTag)[1];
      String part2=bracketTags.get(findTag)[2];
      // Rescans until a pass finds no match, so tags left inside a rewritten group are also
      // converted.
      while (found){
        Pattern p1    =   Pattern.compile(tagPattern+balancedParenRegex);
        Matcher m = p1.matcher(text);
        found=false;
        while (m.find()){
          // get the bracketed part
          String matchString=m.group(0);
          // Keeps only the bracket contents. For a tag "sqrt(" (length 5) and the match
          // "sqrt(x+1)", this takes "x+1" and wraps it in parts 1 and 2.
          String reformat = part1+matchString.substring(taglen,(matchString.length()-1))+part2;
          text=text.replace(matchString,reformat);
          found=true;      
        }
      }
    }
    return text;
  }
  
  /**
   * Treats occurrences of each marker as alternating open and close pairs, replacing each pair
   * with part 0, the enclosed text and part 1. With marker "**" and parts "<b>","</b>", "a**x**b"
   * becomes "a<b>x</b>b", and an empty pair in "a****b" gives "ab".
   */
  public static String applyBlockMarkers(String text){
    
    // now get the between starts and ends of marker
    
    int startDelimit,endDelimit,markerLen,textLen;
    String added="",middle="",replaceWith="";
    String output="";
    
    output=""+text;
    for (String findTag : blockMarkers.keySet()){      
      int markerNo=0;
      String[] parts=blockMarkers.get(findTag);
      markerLen=findTag.length();
      startDelimit=0;
      endDelimit=0;
      while (true){
        startDelimit=output.indexOf(findTag,startDelimit);
        // evaluate flags
        if (startDelimit<0) break;
        // Opening marker: endDelimit marks where the content starts, and the search for the
        // closing marker resumes there.
        if (markerNo==0){
          // content starts after the opening marker
          endDelimit=startDelimit+markerLen;
          startDelimit=endDelimit;
        }else if (markerNo==1){
          middle=output.substring(endDelimit,startDelimit);
          if (middle.length()>0){
            // use if not img
            if (parts[0].indexOf("img")<0){
            replaceWith=parts[0]+output.substring(endDelimit,startDelimit)+parts[1];            
            }else{
            replaceWith=parts[0]+imagePrefix+output.substring(endDelimit,startDelimit)+parts[1];            
              
            }
            
          }else{
            replaceWith="";
          }
          // rebuild the text around the markers
          if (endDelimit-markerLen>0){
             // endDelimit-markerLen is the opening marker's position. Text before it is kept
             // unless the marker starts at index 0.
             added=output.substring(0,endDelimit-markerLen);
          }else{
            added="";
          }
          added+=replaceWith;
          textLen=output.length();
          
          if ((textLen-(startDelimit+markerLen))>0){
             added+=output.substring(startDelimit+markerLen,textLen);
          }
          output=""+added;
        }
        markerNo++;
        // Toggles between 0 (expecting an opener) and 1 (expecting a closer). An unpaired final
        // marker is left in the text.
        markerNo=markerNo%2;    
        if (startDelimit>=output.length()) break;
      }      
    }
    return output;
  }
  
  public static String applyFieldTags(String text){
    String output="";
    output=""+text;
    for (String findTag : fieldTemplates.keySet()){
      // do basic replacement       
      output=replaceTagged(output,findTag);      
    }
    return output;
    
  }
  
  public static void ensureLoaded(){
    if (loaded) return;
    loadDictionaries(AppController.c().getApplicationContext());    
  }
  
  /**
   * Each asset has its first character dropped, is split into lines and is read only up to the
   * first empty line. A line with too few columns throws ArrayIndexOutOfBoundsException.
   */
  public static void loadDictionaries(Context context){
    if (loaded) return;
    replacements = readKeyValueFile(dictFile,listSeparator,context);
    String parts[];
    
    // make the second dictionary here
      // dict 2
      String dict;
      String[] markerParts;
      dict=AssetUtils.readAssetText(context,dict2File);
      dict=dict.substring(1);
      parts=dict.split("\\r?\\n");
     
      for (String part:parts){
        if (part==null||part.length()==0) break;
        markerParts=part.split(valueSeparator);
          String[] valParts = {markerParts[1].trim(),markerParts[2].trim()};
          blockMarkers.put(markerParts[0].trim(),valParts);                    
      }
      
     // third dict
      dict=AssetUtils.readAssetText(context,dict3File);
      dict=dict.substring(1);
      parts=dict.split("\\r?\\n");

      for (String part:parts){
          if (part==null||part.length()==0) break;
          markerParts=part.split(Pattern.quote(fieldSeparator));
          String[] bracketParts={markerParts[1].trim(),markerParts[2].trim(),markerParts[3].trim()};
          
          bracketTags.put(markerParts[0].trim(),bracketParts);                    
      }
      
       //fourth dict - templates  <<>>  etc
      dict=AssetUtils.readAssetText(context,dict4File);
      dict=dict.substring(1);
      parts=dict.split("\\r?\\n");

      for (String part:parts){
          if (part==null||part.length()==0) break;
          markerParts=part.split(columnSeparator);
          // Template parts in order: end tag, group start, group end, value separator, outer
          // prefix, group prefix, value prefix, outer suffix, group suffix, value suffix.
          String[] fieldParts={markerParts[1].trim(),markerParts[2].trim(),markerParts[3].trim(),markerParts[4].trim(),markerParts[5].trim(),markerParts[6].trim(),markerParts[7].trim(),markerParts[8].trim(),markerParts[9].trim(),markerParts[10].trim()};
          
          fieldTemplates.put(markerParts[0].trim(),fieldParts);                    
      }
    
    loaded=true;
  }
  
  
  
  
  
  
  /**
   * Splits each delimited group on the value separator. With start "[", end "]" and separator ";",
   * the input "[a;b][c]" gives p4+p5+p6+a+p9+p6+b+p9+p8+p5+p6+c+p9+p8+p7. It returns "" when no
   * non-empty group is found. The initial start of -1 is treated as 0 by indexOf.
   */
  private static String expandField(String text,String fieldIdentifier){
    String[] parts=fieldTemplates.get(fieldIdentifier);
    int start=-1,end=-1,textLen;    
    int startDelim=parts[1].length(),endDelim=parts[2].length();    
    
    String textPart,text2="";
    int count=0;
    text2+=parts[4];
    while(true){
      // look for start tag
      start=text.indexOf(parts[1],start);
      if (start>=0) end=text.indexOf(parts[2],start+startDelim);else break;
      if (end>=0){                
        // do check of empties
        if (start==(end-1)) {
          
          // When the end delimiter directly follows the start position, the search resumes one
          // character further on.
          start ++;
          continue;
        }
        textLen=(end-(start+startDelim));
        // get the text part
        if (textLen<1) {
          // When nothing lies between the delimiters, the empty pair is skipped.
          start=end+endDelim;
          continue;
        }
        textPart=text.substring((start+startDelim),(start+startDelim)+textLen);
        // make an array for that 
        String[] lines=textPart.split(Pattern.quote(parts[3]));
        
        // create the line
        if (lines.length==0) {
          // split drops trailing empty strings, so a group made only of separators yields no
          // values and is skipped.
          start=end+endDelim;
          continue;
        }
        // create the lines for each delimit part
        text2+=parts[5];
        for (String valPart: lines){
          // create each 
          text2+=parts[6]+valPart+parts[9];
        }
        text2+=parts[8];
        count++;
        start=end+endDelim;      
      }else{
          break;
      }
      
    }
    
    // ok get the outer 
    if (count ==0){
      return "";
    }else{
    return text2+parts[7];
    }
  }
  
  /**
   * Parses key,value lines into an insertion-ordered map. Only the second column is kept,
   * untrimmed, and a repeated key keeps the later value.
   */
  public static Map<String,String> readKeyValueFile(String fileName,String delimit,Context context){
  Map<String,String> returnMap;
  String dict;
  dict=AssetUtils.readAssetText(context,fileName).substring(1);
  String[] parts=dict.split("\\r?\\n"),myParts;
    // map
  returnMap = new LinkedHashMap<String,String>(); 
  
  for (String part:parts){
          if (part==null||part.length()==0) break;
          myParts=part.split(Pattern.quote(delimit));
          returnMap.put(myParts[0].trim(),myParts[1]);                    
  }
     return returnMap;
  }
}
