/*
 * Builds the ellipse outline as an oval inscribed in the box centred on (cx, cy) with half-widths
 * rx and ry, and paints it through the shared fill-and-stroke routine.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.w3c.dom.Element;

public class SvgEllipse extends SvgNode {
    public SvgEllipse(ElementRegistry document, Element element, SvgNode parent, int depth) {
        super(document, element, parent, depth);
        this.tagName = "ellipse";
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        drawShape(canvas, paint);
    }

    @Override
    public Path getPath() {
        Path path = new Path();

		/* Compute parameters */
        float x = style.cx;
        float rx = style.rx;

        // This moves x to the box's left edge: cx 10 with rx 4 gives x 6, and w 8 puts the right
        // edge at 14.
        x = x - rx;

        float y = style.cy;
        float ry = style.ry;

        y = y - ry;

        float w = 2 * rx;
        float h = 2 * ry;
		
		/* Construct path */
        RectF frame = new RectF(x, y, x + w, y + h);
        path.addOval(frame, Path.Direction.CCW);

        return path;
    }
}
