/*
 * Turns a plot request, given as a type name and text lines, into a graph WorkingsBlock. plot
 * records raw inputs per type in shared static state and cleans them. It then sends SLOPE to the
 * tangent path, while FUNCTION_PLOT and INEQUALITY_PLOT share the function path, and NONE yields
 * null. The function path sorts lines into range specs, label assignments and equations, then
 * settles the axis variables and labels before handing sampled x ranges and equations to
 * GraphPlotter.plotGraph.
 */
package algebra;

import android.view.View;

import app.util2.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlotCalculator 
{
	public static enum PlotType
	{
		NONE, FUNCTION_PLOT, SLOPE, INEQUALITY_PLOT
	}
	
	public static Map<PlotType, String[]> plotInputs = new LinkedHashMap<>();
	public static PlotType currentType = PlotType.NONE;
	
	
	
	public static void setType( String type)
	{
		// The name is not upper-cased, so it must match a constant exactly or valueOf throws.
		currentType = PlotType.valueOf( type);
	}
	
	
	private static WorkingsBlock buildFunctionPlot( String[] inputs, Equation.Kind eqnKind, View context)
	{
		int len = inputs.length;
		double xval;
		double from = 0, to = 0,  min = 0,  max = 0;
		int length = 0;
		double step = 0;
		String xVar = "", yVar = "";
		List<Equation> eqns = new ArrayList<>();
		
		List<Double[]> x = new ArrayList<>();
		String s;
		List<String> g;
		int n = 0;
		List<String> xvars = new ArrayList<>();
		Matcher m;
		Map<String, String> params = new LinkedHashMap<>();

		params.put( "xlabel", "");
		params.put( "ylabel", "");
		params.put( "title", "");

		
		for ( int i = 0; i < len; i++)
		{
			s = inputs[ i];
			
			// A line with no "=", "<" or ">" is a range spec. Spaces are removed first, so "from
			// -2 to 3 step 0.5" becomes "from-2to3step0.5" for the lookbehinds.
			if ( ! s.contains( "=") && ! s.contains( ">") && ! s.contains( "<"))
			{
				
				s = WorkingsFormatter.removeSpaces( s);
				
				m = Pattern.compile( "(?<=from)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE).matcher( s);
				if ( m.find())
				{
					from = ListUtils.parseDouble(m.group(0));
				}
				
				m = Pattern.compile( "(?<=to)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE).matcher( s);
				if ( m.find())
				{
					to = ListUtils.parseDouble(m.group(0));
				}
				
				m = Pattern.compile( "(?<=step)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE).matcher( s);
				if ( m.find())
				{
					step = ListUtils.parseDouble(m.group(0));
				}
				
				m = Pattern.compile( "(?<=length)[\\d]+", Pattern.CASE_INSENSITIVE).matcher( s);
				if ( m.find())
				{
					length = ListUtils.parseInt(m.group(0));
				}
				
				// Values missing from a later range line carry over from the previous one, because
				// these variables live outside the loop.
				if ( length == 0 && step == 0)
				{
					length = GraphPlotter.defaultSteps;
				}
				
				// keep the range ascending
				if ( from > to)
				{
					xval = from;
					from = to;
					to = xval;
				}
				
				xval = to;
				
				List<Double> steps = WorkingsFormatter.generateSteps( from, xval, length, step);
				
				Double[] vals = ListUtils.boxAll( steps);
				
				// min and max span every range, so ranges -1..2 and 0..4 give -1 and 4.
				if ( x.size() == 0)
				{
					min = from;
					max = xval;
				}
				else
				{
					min = Math.min( min, from);
					max = Math.max( max, xval);
				}
				
				// n holds the sample count of the last range only, and that is what plotGraph
				// receives.
				n = vals.length;
		
				x.add( vals);
			}
			else 
			{
				m = Pattern.compile( "(xlabel)|(ylabel)|(title)", Pattern.CASE_INSENSITIVE).matcher( s);
				
				if ( m.find())
				{
					// The key is lower-cased and trimmed, and only the text between the first and
					// second "=" becomes the value.
					String[] labelEntry = s.split( Pattern.quote( "="), -1);
					params.put( labelEntry[ 0].toLowerCase().trim(), labelEntry[1].trim());
				}
				else
				{
					s = WorkingsFormatter.removeSpaces( s);
					
					Equation eqn = new Equation( s);
					
					eqns.add( eqn);
					
					// Later equations overwrite earlier picks. x is the first right-side variable,
					// and y is the first left-side one only when both sides have variables.
					List<String> rightVars = eqn.right.getVariables();
					
			        if (rightVars.size() > 0)
					{
					    xVar = rightVars.get( 0);
					}
			        
			        List<String> leftVars = eqn.left.getVariables();
					
					if ( leftVars.size() > 0 && rightVars.size() > 0)
					{
						yVar = leftVars.get( 0);
					}
					
					if ( leftVars.size() > 0)
					{
						xvars.add( leftVars.get( 0));
					}
				}
			}
			
		}
		
		// This also catches input with no range line, because from and to both stay 0.
		if ( from == to)
		{
			return null;
		}
		
		
		
		List<String> unique = new ArrayList<>( new LinkedHashSet<>( ListUtils.copyList( xvars)));
		Collections.sort( unique);
		
		if ( yVar.equals( ""))
		{
			// Fallback from the sorted unique left-side variables: left sides y and x sort to [x,
			// y], giving y = "y" here and x = "x" below.
			yVar = unique.isEmpty() ? yVar : unique.size() == 1 ? unique.get( 0) : unique.get( 1);
		}
		
		if ( xVar.equals( ""))
		{
			// With one or no candidate, x defaults to "x" unless y is already "x", in which case x
			// stays empty.
			xVar = unique.size() > 1 ? unique.get( 0) : yVar.equals( "x") ? xVar : "x";
		}
		
		if ( params.get( "xlabel").equals( "") && ! yVar.equals( xVar))
		{
			params.put( "xlabel", xVar);
		}
		
		if ( params.get( "ylabel").equals( ""))
		{
			params.put( "ylabel", yVar);
		}
		
		
		Equation[] arr = new Equation[ eqns.size()];
		eqns.toArray( arr);
		
		g = GraphPlotter.plotGraph( context, arr, x, n, min, max, xVar, params);
		
		return new WorkingsBlock( g, "", true, context);
	}
	
	private static WorkingsBlock buildSlopePlot( String[] inputs, View context)
	{
		String s;
		s = inputs[ 0];
		
		s = WorkingsFormatter.removeSpaces( s);
		Equation eqn = new Equation( s);
		
		s = inputs[ 1];
		s = WorkingsFormatter.removeSpaces( s);
		
		String[] pair = s.split( Pattern.quote( "="));
		
		double xval = ListUtils.parseDouble( pair[ 1]);
		
		Map<String, String> params = new LinkedHashMap<>();
		
		params.put( "xlabel", pair[ 0]);
		params.put( "ylabel", eqn.left.toString());
		params.put( "title", "");
		
		int len = inputs.length;
		Matcher m;
		double from = 0, to = 0;
		int length = 0;
		double step = 0;
		
		if ( len > 2)
		{
			for ( int i = 2; i < len; i++)
			{
				s = inputs[ i];
				
				m = Pattern.compile( "(xlabel)|(ylabel)|(title)", Pattern.CASE_INSENSITIVE).matcher( s);
				
				if ( m.find())
				{
					String[] labelPair = s.split( Pattern.quote( "="), -1);
					params.put( labelPair[ 0].toLowerCase().trim(), labelPair[1].trim());
				}
				else
				{
					s = WorkingsFormatter.removeSpaces( s);
					
					m = Pattern.compile( "(?<=from)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE).matcher( s);
					if ( m.find())
					{
						from = ListUtils.parseDouble(m.group(0));
					}
					
					m = Pattern.compile( "(?<=to)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE).matcher( s);
					if ( m.find())
					{
						to = ListUtils.parseDouble(m.group(0));
					}
					
					
					m = Pattern.compile( "(?<=step)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE).matcher( s);
					if ( m.find())
					{
						step = ListUtils.parseDouble(m.group(0));
					}
					
					m = Pattern.compile( "(?<=length)[\\d]+", Pattern.CASE_INSENSITIVE).matcher( s);
					if ( m.find())
					{
						length = ListUtils.parseInt(m.group(0));
					}
				}
			}
		}
		
		Map<String, Object> m2 = GraphPlotter.solveTangent( context, eqn, xval, params, from, to, length, step);

		@SuppressWarnings("unchecked")
		List<String> steps = (List<String>) m2.get( "workings");
		String answer = m2.get( "answer").toString();
		
		return new WorkingsBlock( steps, answer, true, context);
	}
	
	
	
	public static WorkingsBlock plot( String type, String[] inputs)
	{
		setType( type);
		
		View ctx = SolverDispatcher.createEmptyView();
		
		plotInputs.put( currentType, inputs);
		
		String[] ins = WorkingsFormatter.cleanStrings( inputs, false);
		int len = ins.length;
		

		
		Equation.Kind kind;
		
		if ( currentType == PlotType.FUNCTION_PLOT)
		{
			kind = Equation.Kind.EQUATION;
		}
		else if ( currentType == PlotType.SLOPE)
		{
			return buildSlopePlot( ins, ctx);
		}
		else if ( currentType == PlotType.INEQUALITY_PLOT)
		{
			kind = Equation.Kind.INEQUALITY;
		}
		else
		{
			return null;
		}
		
		return buildFunctionPlot( ins, kind, ctx);
	}
	
}
