/*
 * A straight segment from (x1, y1) to (x2, y2), drawn through the shared shape routine; isFillable
 * rejects the line tag, so only a stroke is ever painted.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;

public class SvgLine extends SvgNode {
    public SvgLine(ElementRegistry document, Element element, SvgNode parent, int depth) {
        super(document, element, parent, depth);
        this.tagName = "line";
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        drawShape(canvas, paint);
    }

    @Override
    public Path getPath() {
		/* Create path */
        Path p = new Path();
        p.moveTo(style.x1, style.y1);
        p.lineTo(style.x2, style.y2);
        return p;
    }
}
