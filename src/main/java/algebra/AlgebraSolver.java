/*
 * Routes an algebra request, named by a type string and a list of input texts, to a step-by-step
 * routine and wraps its workings and answer in a WorkingsBlock. solve sets the shared static mode,
 * records the raw inputs for that mode, cleans them with WorkingsFormatter.cleanArray and then
 * branches. Some routines build an Expression2 or Equation themselves. Others unpack the
 * "workings" and "answer" entries of a map returned by EquationSolver. Because mode and
 * inputHistory are static, each call overwrites state that every caller sees.
 */
package algebra;

import app.util2.ListUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class AlgebraSolver{
	/**
	 * Splits a variable name from its value in evaluation inputs such as "x=3"; it is quoted
	 * before splitting so it is matched literally.
	 */
	private static String equalsSign="=";
	public enum AlgebraType{
		NONE, EVALUATION, SIMPLIFY, EXPANSION, FACTORISATION, LINEAR, QUADRATIC, SIMULTANEOUS, CHANGE_OF_SUBJECT
	}
	public static AlgebraType mode=AlgebraType.NONE;

	public static void setMode(String text){
		// valueOf throws IllegalArgumentException for a name with no matching constant, so the
		// text must be one of the AlgebraType names in any letter case, e.g. "linear".
		mode=AlgebraType.valueOf(text.toUpperCase(Locale.ROOT));
	}
	private static WorkingsBlock changeSubject(String[] inputs){
		Equation equation=new Equation(inputs[0]);
		// inputs[1] names the variable to isolate; the answer is read from the equation only after
		// solveFor has run.
		List<String> workings=equation.solveFor(inputs[1]);
		String answer=equation.toString();
		return new WorkingsBlock(workings,answer,true);
	}
	private static WorkingsBlock evaluate(String[] inputs){
		int count=inputs.length;
		String expressionText=inputs[0];
		Map<String,Double> substitutions=new LinkedHashMap<String,Double>();
		for(int i=1;i<count;i++){
			// Spaces are removed first, so "x = 3" becomes "x=3" and splits into name "x" and
			// value 3.0; a repeated name keeps the later value.
			String[] pair=inputs[i].replace(" ","").split(Pattern.quote(equalsSign));
			substitutions.put(pair[0],ListUtils.parseNumber(pair[1]).doubleValue());
		}
		List<String> workings=new ArrayList<String>();
		// Seeds the workings with a leading "= " before Expression2 adds its steps.
		workings.add("= ");
		Expression2 expression=new Expression2(expressionText,true,workings,null,false,false,false,WorkingsFormatter.timesEntity);
		String answer=expression.evaluateAndLog(substitutions)+"";
		// The steps are taken from the expression's settings after evaluation, not from the list
		// passed in.
		workings=expression.settings.steps;
		return new WorkingsBlock(workings,answer);
	}
	private static WorkingsBlock factorise(String text){
		Map<String,Object> result=new Expression2(text,true).solveWithWorkings();
		List<String> working=(List<String>)result.get("workings");
		String answer=(String)result.get("answer");
		return new WorkingsBlock(working,answer);
	}
	private static WorkingsBlock solveLinear(String input){
		Map<String,Object> parts=EquationSolver.solveSplit(input);
		List<String> workings=(List<String>)parts.get("workings");
		String answer=(String)parts.get("answer");
		return new WorkingsBlock(workings,answer,true);
	}
	private static WorkingsBlock solveQuadratic(String input){
		Map<String,Object> parts=EquationSolver.solveQuadratic(input);
		List<String> workings=(List<String>)parts.get("workings");
		String answer=(String)parts.get("answer");
		return new WorkingsBlock(workings,answer,true);
	}
	private static WorkingsBlock simplify(String expressionText){
		List<String> workings=new ArrayList<String>();
		workings.add("= ");
		Expression2 expression=new Expression2(expressionText,true,workings);
		List<String> working=expression.listAllForms();
		return new WorkingsBlock(working,expression.toString(),true);
	}
	private static WorkingsBlock solveSimultaneous(String[] inputs){
		Map<String,Object> result=EquationSolver.solveSystem(inputs);
		List<String> working=(List<String>)result.get("workings");
		String answer=(String)result.get("answer");
		return new WorkingsBlock(working,answer,true);
	}
	public static Map<AlgebraType,String[]> inputHistory=new LinkedHashMap<AlgebraType,String[]>();
	public static WorkingsBlock solve(String typeText,String[] texts){
		setMode(typeText);
		// Keeps the uncleaned inputs; a later request for the same mode replaces the earlier
		// array.
		inputHistory.put(mode,texts);
		String[] inputs=WorkingsFormatter.cleanArray(texts);
		int count=inputs.length;

		if(mode==AlgebraType.EVALUATION){
			return evaluate(inputs);
		}
		else if(mode==AlgebraType.SIMPLIFY){
			return simplify(inputs[0]);
		}
		else if(mode==AlgebraType.LINEAR){
			return solveLinear(inputs[0]);
		}
		else if(mode==AlgebraType.FACTORISATION){
			return factorise(inputs[0]);
		}
		else if(mode==AlgebraType.QUADRATIC){
			return solveQuadratic(inputs[0]);
		}
		else if(mode==AlgebraType.CHANGE_OF_SUBJECT){
			return changeSubject(inputs);
		}
		else if(mode==AlgebraType.SIMULTANEOUS){
			return solveSimultaneous(inputs);
		}
		// NONE and EXPANSION have no branch, so they return null.
		return null;
	}
}
