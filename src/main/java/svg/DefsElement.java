/*
 * A node for SVG defs that is marked invisible when built; drawing it does nothing and asking for
 * its path returns a new empty path.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;

public class DefsElement extends SvgNode
{
	public DefsElement(ElementRegistry elementRegistry, Element element, SvgNode parent, int level)
	{
		super(elementRegistry, element, parent, level);
		tagName = "defs";
		visible = false; // "The ‘defs’ element is never directly rendered."
	}

	@Override
	public void drawContent(Canvas canvas, Paint paint)
	{

	}

	@Override
	public Path getPath()
	{
		return new Path();
	}
}
