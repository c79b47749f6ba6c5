/*
 * Selects a calculus routine from a mode name and returns its workings and answer as a
 * WorkingsBlock; the mode and the per-mode input history are static and shared by all callers.
 * Differentiation evaluates an Equation with respect to a named variable, optionally with
 * substitutions. The min/max routine asks an Equation for its turning points.
 */
package algebra;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalculusSolver{
	public enum CalculusType{
		NONE, DIFFERENTIATION, MIN_MAX_VALUE, INTEGRATION
	}
	public static CalculusType mode=CalculusType.NONE;
	public static void setMode(String text){
		mode=CalculusType.valueOf(text.toUpperCase(Locale.ROOT));
	}
	
	/**
	 * texts[0] is the expression and texts[1] the variable; any further entries are substitutions
	 * such as "a=2x", split on SolverDispatcher.separator, with each value parsed into an
	 * Expression2 under its name.
	 */
	private static WorkingsBlock differentiate(String[] texts){
		int count=texts.length;
		String expressionText=texts[0];
		String withRespectTo=texts[1];
		Map<String,Expression2> values=new LinkedHashMap<String,Expression2>();
		if(count>2){			
			for(int i=2;i<count;i++){
				String[] pair=texts[i].trim().split(SolverDispatcher.separator);
				values.put(pair[0],new Expression2(pair[1],true));
			}
		}
		Equation expression=new Equation(expressionText);
		Map<String,Object> workingsAndAnswer=expression.evaluate(withRespectTo,values);
		List<String> workings=(List<String>)workingsAndAnswer.get("workings");
		String answer=(String)workingsAndAnswer.get("answer");
		return new WorkingsBlock(workings,answer,true);
	}
	
	public static WorkingsBlock minMaxValue(String text){
		Equation expression=new Equation(text);
		Solution solution=expression.findTurningPoints();
		List<String> workings=solution.workings;
		String answer=solution.answer;
		return new WorkingsBlock(workings,answer,true);
	}
	public static Map<CalculusType,String[]> inputHistory=new LinkedHashMap<CalculusType,String[]>();
	public static WorkingsBlock solve(String typeText,String[] texts){
		setMode(typeText);
		inputHistory.put(mode,texts);
		String[] inputs=WorkingsFormatter.cleanArray(texts);
		int count=inputs.length;

		if(mode==CalculusType.DIFFERENTIATION){
			return differentiate(inputs);
		}
		else if(mode==CalculusType.MIN_MAX_VALUE){
			return minMaxValue(inputs[0]);
		}
		
		// INTEGRATION and NONE have no branch and yield null.
		return null;
	}
}
