/*
 * Draws a rectangle, optionally with rounded corners, outlined from the x, y, width, height, rx
 * and ry style values.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.w3c.dom.Element;

public class RectElement extends SvgNode {
    public RectElement(ElementRegistry registry, Element element, SvgNode parent, int zIndex) {
        super(registry, element, parent, zIndex);
        tagName = "rect";
    }

    @Override
    public Path getPath() {
        Path path = new Path();
        RectF r = getRect();
        // rx and ry are the corner radii; the outline is added counter-clockwise.
        path.addRoundRect(r.left, r.top, r.right, r.bottom, style.rx, style.ry, Path.Direction.CCW);
        return path;
    }

    public RectF getRect() {
        return new RectF(style.x, style.y, style.x + style.width, style.y + style.height);
    }

    @Override
    public void drawContent(Canvas canvas, Paint parentPaint) {
        drawShape(canvas, parentPaint);
    }
}
