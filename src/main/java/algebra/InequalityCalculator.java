/*
 * Routes an inequality problem to the equation solver by type name. solve records the raw inputs
 * per type in shared static state, cleans them, and passes only the first cleaned entry to the
 * linear or quadratic path. Each path unpacks the solver's "workings" and "answer" map entries
 * into a WorkingsBlock, while type NONE yields null.
 */
package algebra;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InequalityCalculator 
{
	public static enum InequalityType
	{
		NONE, LINEAR_INEQUALITY, QUADRATIC_INEQUALITY
	}
	
	public static Map<InequalityType, String[]> inputs = new LinkedHashMap<>();
	public static InequalityType currentType = InequalityType.NONE;
	
	
	public static void setType( String type)
	{
		// Upper-casing lets "linear_inequality" match, but a name outside the enum makes valueOf
		// throw IllegalArgumentException.
		currentType = InequalityType.valueOf( type.toUpperCase(Locale.ROOT));
	}
	
	
	private static WorkingsBlock solveLinear( String input)
	{
		Map<String, Object> m = EquationSolver.solveCompoundEquation( input);
		@SuppressWarnings("unchecked")
		List<String> workings = (List<String>) m.get( "workings");
		String answer = (String) m.get( "answer");
		
		return new WorkingsBlock( workings, answer, true);
	}
	
	private static WorkingsBlock solveQuadratic( String input)
	{
		Map<String, Object> m = EquationSolver.solveQuadraticOrSquare( input);
		@SuppressWarnings("unchecked")
		List<String> workings = (List<String>) m.get( "workings");
		String answer = (String) m.get( "answer");
		return new WorkingsBlock( workings, answer, true);
	}
	
	
	public static WorkingsBlock solve( String type, String[] inputs)
	{
		setType( type);
		
		// Only the latest raw inputs per type are kept, because each call overwrites the previous
		// entry.
		InequalityCalculator.inputs.put( currentType, inputs);
		
		String[] ins = WorkingsFormatter.cleanArray( inputs);
		int len = ins.length;
		
		if ( currentType == InequalityType.LINEAR_INEQUALITY)
		{
			return solveLinear( ins[ 0]);
		}
		else if ( currentType == InequalityType.QUADRATIC_INEQUALITY)
		{
			return solveQuadratic( ins[ 0]);
		}
		
		
		
		return null;
	}
}
