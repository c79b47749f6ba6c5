/*
 * Models one class of a grouped frequency table. The constructor splits a "low-high" string on the
 * dash, then derives the midpoint, the fx product, and class boundaries widened by half a unit on
 * each side. The other methods only render these precomputed fields as text, so changing a public
 * field later does not update the others.
 */
package algebra;

import app.util2.ListUtils;

import java.util.regex.Pattern;

public class GroupedInterval
{
	
	
	public double lowerBound, upperBound, midpoint, width, lowerBoundary, upperBoundary;
	
	public int frequency;
	public double fx;
	public static String classIntervalLabel = "Class Interval";
	public static String classBoundaryLabel = "Class Boundary";
	public static String classCentreLabel = "Class Centre " + MathFormat.newlineMarker + " (x)";
	public static String cumulativeFrequencyLabel = "Cummulative Frequency";
	public static String frequencyLabel = "Frequency " + MathFormat.newlineMarker + " (f)";
	public static String fxLabel = "fx";
	private static String separator = "-";
	
	public GroupedInterval( String str, int freq)
	{
		upperBound = lowerBound = midpoint = width = lowerBoundary = upperBoundary = 0;
		
		String[] pair = str.split( Pattern.quote( separator));
		lowerBound = ListUtils.parseDouble( pair[0]);
		upperBound = ListUtils.parseDouble( pair[1]);
		
		midpoint = ( lowerBound + upperBound) / 2.0d;
		frequency = freq;
		fx = freq * midpoint;
		
		// Boundaries extend half a unit each way, so "10-19" gives boundaries 9.5 and 19.5, a
		// width of 10 and a midpoint of 14.5.
		lowerBoundary = lowerBound - 0.5d;
		upperBoundary = upperBound + 0.5d;
		width = upperBoundary - lowerBoundary;
	}
	
	public String describeFx()
	{
		return frequency + "*" + midpoint + " = " + fx;
	}
	
	public String formatEquation()
	{
		String symbol = "=";
		// For "10-19" this yields "{:[10.0 + 19.0 *hl* 2|=|14.5]:}", which is the midpoint formula
		// as bracketed alternatives inside expression braces.
		String val = MathFormat.joinAlternatives( this.lowerBound + " + " + this.upperBound + MathFormat.highlight + "2", symbol, midpoint + "");
		return MathFormat.wrapWithStyle( MathFormat.FormatStyle.EXPRESSION, val);
	}
	
	public String boundaryRange()
	{
		return this.lowerBoundary + "-" + this.upperBoundary;
	}

	@Override
	public String toString()
	{
		return lowerBound + separator + upperBound;
	}

}
