/*
 * Builds the markup strings that the solvers emit. Static templates with a {0} slot cover colours,
 * wrappers and functions. Helpers join alternatives inside square brackets, wrap content in
 * style-specific brace pairs, and build fractions, image tags under the app images path, and
 * bordered HTML tables laid out column-wise from a map. The two symbol maps supply substitution
 * tables for replaceEntries.
 */
package algebra;

import app.util2.ListUtils;
import app.util2.PathUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MathFormat 
{
	public static enum FormatStyle
	{
		EXPRESSION, MATRIX, DATA
	}

	static String imagesPath = PathUtils.combine("app", "images");

	public static String wrongImage = "wrong.png";
	public static String correctImage = "correct.png";

	public static String equationLabel = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;....... Eqn. {0}";

	/**
	 * Each colour or bold template places the {0} text between matching start and end markers, and
	 * several names share the same marker string.
	 */
	public static String colorRed = "\\:r{0}\\:r", colorBlue = "\\:b{0}\\:b", colorGreen = "\\:g{0}\\:g",  colorPurple = "\\:p{0}\\:p", colorPurpleAlt = "\\:p{0}\\:p",
			colorPurpleSecond = "\\:p{0}\\:p",  colorWhite = "\\:w{0}\\:w",  colorBlack = "\\:k{0}\\:k", colorYellow = "\\:y{0}\\:y",
			colorOrange = "\\:o{0}\\:o", colorBlueAlt = "\\:b{0}\\:b", boldRed = "\\!r{0}\\!r", boldBlue = "\\!b{0}\\!b", boldGreen = "\\!g{0}\\!g", boldPurple = "\\!p{0}\\!p",
			boldMagenta = "\\!m{0}\\!m", boldPurpleAlt = "\\!p{0}\\!p", boldBlueAlt = "\\!b{0}\\!b", boldBlack = "\\!k{0}\\!k", boldYellow = "\\!y{0}\\!y",
			boldOrange = "\\!o{0}\\!o" ;

	public static String superscriptParen = "^({0})", subscriptParen = "_({0})", squareRoot = "sqr({0})", cubeRoot = "sqr3({0})",
			superscript = "*^{0}*^", subscript = "*_{0}*_", semicolonWrap = "*;{0}*;", tildeWrap = "*~{0}*~", backtickWrap = "*`{0}*`",
			braceWrap = "{{ {0} }}", barWrap = "{| {0} |}", expressionWrap = "{: {0} :}", bracketWrap = "[{0}]", absWrap = " {0}|",
			slashWrap = "*/{0}*/", starWrap = "**{0}**", hashWrap = "*#{0}*#", nbsp = "&nbsp;", newlineMarker = "*nl*";

	public static String headingFormat = "\\!k{0}\\!k", sectionFormat = "{0}*nl*", titleFormat = "\\:b{0}\\:b";

	public static String highlight = " *hl* ", leftArrow = " *larrow* ", rightArrow = " *rarrow* " ;

	public static String plusMinus = " *plusmn* ", greaterThanEntity = "&gt;", lessThanEntity = "&lt;",
			greaterOrEqualEntity = "&ge;", lessOrEqualEntity = "&le;", sumSymbol = " *sum* " ;

	public static String sinWrap = "sin({0})", cosWrap = "cos({0})", tanWrap = "tan({0})", expWrap = "exp({0})", logWrap = "log({0})",
			sinaWrap = "sina({0})", cosaWrap = "cosa({0})", tanaWrap = "tana({0})";

	static String borderBottomRight = "style=\"border-bottom:1px solid black;border-right:1px solid black;\"",
			borderBottomLeft = "style=\"border-bottom:1px solid black;border-left:1px solid black;\"",
			borderBottom = "style=\"border-bottom:1px solid black;\"",
			borderRight = "style=\"border-right:1px solid black;\"",
			borderLeft = "style=\"border-left:1px solid black;\"",
			borderTop = "style=\"border-top:1px solid black;\"",
			borderTopRight = "style=\"border-top:1px solid black;border-right:1px solid black;\"",
			borderTopLeft = "style=\"border-top:1px solid black;border-left:1px solid black;\"";

	public static String parenWrap = "({0})" ;
	
	
	public static String imageTag( String filename)
	{
		return imageTagSized( filename, 0, 0);
	}
	
	
	public static <T> String joinMapEntries( Map<String, T> map)
	{
		// Entries come out in map iteration order as "key = value" joined by ", ", and an empty
		// map gives "". A null value throws NullPointerException at toString.
		String s = "", entry;
		
		for ( String key : map.keySet())
		{
			entry = key + " = " + map.get( key).toString();
			
			s += ( s.equals( "") ? "" : ", ") + entry; 
		}

		
		return s;
	}
	
	public static String imagePath( String filename)
	{
		return PathUtils.combine( imagesPath, filename);
	}
	
	
	public static Map<String, String> inequalitySymbols()
	{
		Map<String, String> sym = new LinkedHashMap<String, String>();
		
		sym.put( "<=", Character.toString( '\u2264'));
		sym.put( ">=", Character.toString( '\u2265'));
		
		return sym;
	}
	
	public static Map<String, String> htmlOperatorEntities()
	{
		Map<String, String> sym = new LinkedHashMap<String, String>();
		sym.put( "**gt**", ">");
		sym.put( "**lt**", "<");
		sym.put( "**ge**", ">=");
		sym.put( "**le**", "<=");
		return sym;
	}
	
	public static String replaceEntries( String s, Map<String, String> entries)
	{
		// Each key is replaced everywhere in iteration order, so text produced by an earlier key
		// can still be rewritten by a later one.
		for ( String key : entries.keySet())
		{
			s = s.replace( key, entries.get( key));
		}
		
		return s;
	}
	
	public static String joinAlternatives( String... items)
	{
		String s = "";
		
		for ( int i = 0, len = items.length; i < len; i++)
		{
			// Items are joined with "|" and wrapped in square brackets, so ("a", "=", "b") becomes
			// "[a|=|b]".
			s += i == 0 ? items[ i] : "|" + items[ i];
		}
		
		s = ListUtils.format( "[{0}]", s);
		
		return s;
	}
	
	
	
	
	public static String wrapWithStyle( FormatStyle fs, String... items)
	{
		String s = "", left, right;
		int len = items.length;
		
		// EXPRESSION uses "{:" and ":}", MATRIX uses "{|" and "|}", and any other style, DATA
		// included, uses "{{" and "}}". The items are concatenated with no separator.
		if ( fs.equals( FormatStyle.EXPRESSION))
		{
			left = "{:";
			right = ":}";
		}
		else if (  fs.equals( FormatStyle.MATRIX))
		{
			left = "{|";
			right = "|}";
		}
		else
		{
			left = "{{";
			right = "}}";
		}
		
		s = ListUtils.join( items, "");
		
		
		return left + s + right;
	}
	
	
	public static String appendNbsp( String s, int n)
	{
		for ( int i = 0; i < n; i++)
		{
			s += nbsp;
		}
		
		return s;
	}
	
	
	public static String buildCenteredTable( Map<String, List<String>> map)
	{
		return buildTable( map, "center", "center");
	}
	
	/**
	 * Each key becomes a column header and its list that column's cells. The row count is taken
	 * from the list of the last key iterated, so every other list needs at least that many entries
	 * or get(x) throws.
	 */
	public static String buildTable( Map<String, List<String>> map, String tableAlign, String textAlign)
	{
		String s = "", th = "<th {0}></th>", td = "<td {0}></td>", tmp;
		s = ListUtils.format( "<div><table align=\"{0}\" cellpadding=\"4\" cellspacing=\"0\" style=\"border-collapse:collapse;text-align:{1};\" >", tableAlign, textAlign );
		
		s += "<tr>";
		
		int n = 0, i = 0, m = 0;
		Set<String> keys = map.keySet();
		n = keys.size();
		
		for ( String key : keys)
		{
			m = map.get( key).size();
			th = "<th {0}>" + key + "</th>";
			// Every header cell but the last gets bottom and right borders, and the last gets only
			// a bottom border.
			th = th.replace( "{0}", i < n - 1 ? borderBottomRight : borderBottom);
			s += th;
			i++;
		}
		
		s += "</tr>";
		
		for ( int x = 0; x < m; x++)
		{
			s += "<tr>";
			i = 0;
			
			for ( String key : keys)
			{
				tmp = map.get( key).get( x);
				td = "<td {0}>" + tmp + "</td>";
				// Inner rows get bottom borders plus right dividers, while the last row keeps only
				// the dividers. With 2 columns and 3 rows, row 2 gets borderRight in column 0 and
				// no style in column 1.
				td = td.replace( "{0}", x < m - 1 ? (i < n -1 ? borderBottomRight : borderBottom) : (i < n - 1 ? borderRight : ""));
				s += td;
				i++;
			}
			
			s += "</tr>";
		}
		
		s += "</table></div>";
		return s;
	}
	
	
	public static String fillPlaceholder( Object value, String s)
	{
		return s.replace( "{0}", value.toString());
	}
	
	public static String buildFraction( String num, String den)
	{
		return buildFractionWithLabel( num, den, "");
	}
	
	public static String buildFractionWithLabel( String num, String den, String label)
	{
		// For ("1", "2") this gives "{:[d1<hr/>d2|=|]:}", because buildFraction leaves the label
		// cell empty.
		String s = "{:[d{0}<hr/>d{1}|=|{2}]:}";
		
		s = s.replace("{0}", num);
		s = s.replace( "{1}", den);
		s = s.replace( "{2}", label);
		
		return s;
	}
	
	public static String imageTagSized( String filename, int width, int height)
	{
		String path = MathFormat.imagePath( filename);
		String tag = "<img {0} {1} src=\"{2}\" />";
		// A size attribute is written only when it is positive; otherwise its slot stays blank.
		String sWidth = width > 0 ? "width=\"" + width + "px\"" : "";
		String sHeight = height > 0 ? "height=\"" + height + "px\"" : "";
		
		return ListUtils.format( tag, sWidth, sHeight, path);
	}
	
}
