/*
 * Static helpers for SVG handling: aligned text drawing, float parsing and joining, XML parsing
 * with external entities turned off, and a regex replacer that asks a subclass for each match's
 * replacement.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class SvgUtils
{

    public static void drawText(Canvas canvas, String text, Paint paint, RectF rectF,
                                 Alignment alignment)
    {
        drawTextWithMatrix(canvas, text, paint, rectF, alignment, null);
    }

    public static void drawTextWithMatrix(Canvas canvas, String text, Paint paint, RectF rectF,
                                Alignment alignment, Matrix matrix)
    {

        // Text size comes from the paint's integer pixel bounds, so the box being aligned is the
        // glyph ink rather than the advance width.
        Size textSize = measureText(text, paint);

        Matrix mx = Alignment.alignmentMatrix(
                new RectF(0, 0, textSize.getWidth(), textSize.getHeight()),
                rectF, alignment);
        // The caller's matrix is applied after alignment, so it acts on the text box once it is
        // already placed.
        if (matrix != null) {
            mx.postConcat(matrix);
        }
        canvas.save();
        // setMatrix replaces the canvas matrix instead of combining with it; save and restore
        // bring the previous matrix back for later drawing.
        canvas.setMatrix(mx);
        // The y argument is the baseline, so passing the measured height shifts the text down from
        // the top of the aligned box.
        canvas.drawText(text, 0, textSize.getHeight(), paint);
        canvas.restore();

    }


    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    public static String join(String join, float[] a)
    {
        StringBuilder builder = new StringBuilder();
        // For example, join(", ", {1, 2.5}) gives "1.0, 2.5", and an empty array gives an empty
        // string.
        for (int i = 0, l = a.length; i <  l; i++) {
            if (i > 0) {
                builder.append(join);
            }
            builder.append(a[i]);
        }
        return builder.toString();
    }

	public static Size measureText(String text, Paint paint)
	{
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return new Size(bounds.width(), bounds.height());
	}

	public static float[] toFloatArray(String[] a) {
		float result[] = new float[a.length];
		for (int i = 0; i < a.length; i++) {
			// An entry that is not a number makes Float.valueOf throw NumberFormatException, which
			// is not caught here.
			result[i] = Float.valueOf(a[i]);
		}
		return result;
	}

	public static List<Float> toFloatList(String[] a) {
		List<Float> result = new ArrayList<Float>();
		for (int i = 0; i < a.length; i++) {
			result.add(Float.valueOf(a[i]));
		}
		return result;
	}

	public static Document parseXml(String xml)
	{
		// Stays null if configuring the builder, reading the bytes or parsing fails, so callers
		// must check for null.
		Document doc = null;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		disableFeature(builderFactory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(builderFactory, "http://xml.org/sax/features/external-parameter-entities");
		DocumentBuilder builder = null;
		try {
			builder = builderFactory.newDocumentBuilder();
			InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			doc = builder.parse(inputStream);
            inputStream.close();
		} catch (ParserConfigurationException pce) {

		} catch (SAXException se) {

		} catch (IOException ioe) {

		}

		return doc;
	}

	private static void disableFeature(DocumentBuilderFactory factory, String feature)
	{
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException ignored) {
			// the parser does not support this feature
		}
	}

	public abstract static class RegexReplacer {
		private Pattern pattern;
		/**
		 * Each replaceAll call sets this and group() reads it, so group() refers to the current
		 * match only while replacement() is running.
		 */
		private Matcher matcher;

		public RegexReplacer(String pattern, int flags)
		{
			this.pattern = Pattern.compile(pattern, flags);
		}

		public String group(int group)
		{
			return matcher.group(group);
		}

		public abstract String replacement();

		/**
		 * For example, with pattern "(\d+)px" and replacement() returning group(1), "10px 5px"
		 * becomes "10 5".
		 */
		public String replaceAll(CharSequence text)
		{
			matcher = pattern.matcher(text);
			StringBuffer buffer = new StringBuffer(text.length());
			while (matcher.find()) {
				// The empty replacement copies the text before the match. The subclass result is
				// then appended as is, so $ and backslashes in it are not read as group
				// references.
				matcher.appendReplacement(buffer, "");
				buffer.append(replacement());
			}
			matcher.appendTail(buffer);
			return buffer.toString();
		}
	}


}
