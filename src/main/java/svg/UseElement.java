/*
 * Draws and outlines another node, found by the id in this element's href. The referenced node
 * briefly gets a style built from its own, with this element's attributes laid over it, and its
 * original style is put back afterward.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;

public class UseElement extends SvgNode
{
	public UseElement(ElementRegistry elementRegistry, Element element, SvgNode parent, int level)
	{
		super(elementRegistry, element, parent, level);
		tagName = "use";
	}

	@Override
	public void drawContent(Canvas canvas, Paint paint)
	{

		// href must be one leading character, such as '#', followed by a registered id; if no node
		// is found, the next lines dereference null.
		SvgNode referenced =  document.getElementById(style.href.substring(1));

		SvgStyle savedStyle = getStyle();

		SvgStyle saveRefStyle = referenced.style;
		SvgStyle saveRefComputedStyle = referenced.computedStyle;

		referenced.style = savedStyle;
		// While it draws, the referenced node uses its own style merged with this element's
		// computed style. Both fields are restored afterward, so its own drawing sees the original
		// values.
		referenced.computedStyle = saveRefStyle.merge(computedStyle);

		referenced.draw(canvas, paint);

		referenced.style = saveRefStyle;
		referenced.computedStyle = saveRefComputedStyle;

	}

	@Override
	public SvgStyle getStyle()
	{
        SvgNode referenced = document.getElementById(style.href.substring(1));
        SvgStyle refStyleCopy = referenced.style.copy();
        refStyleCopy.applyAttributesOf(style);

        refStyleCopy.href="";

		return refStyleCopy;
	}

	@Override
	public Path getPath()
	{
		SvgNode referenced =  document.getElementById(style.href.substring(1));

		SvgStyle savedStyle  = getStyle();

		SvgStyle saveRefStyle = referenced.style;
		referenced.style = savedStyle;

		Path p = referenced.getPath();

		referenced.style = saveRefStyle;

		return p;
	}

}
