/*
 * Gives a circle element its outline, built from the cx, cy and r values in its own style, and
 * draws it with the shape drawing it inherits.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;

public class SvgCircle extends SvgNode {

    public SvgCircle(ElementRegistry registry, Element node, SvgNode parentNode, int index) {
        super(registry, node, parentNode, index);
        tagName = "circle";
    }

    @Override
    public void drawContent(Canvas canvas, Paint fillPaint) {
        drawShape(canvas, fillPaint);
    }

    @Override
    public Path getPath() {
        Path path = new Path();
        path.addCircle(style.cx, style.cy, style.radius, Path.Direction.CCW);
        return path;
    }
}
