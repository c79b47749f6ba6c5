/*
 * A frame node that paints nothing itself: drawing only resets the shared paint to a plain
 * anti-aliased state, while its outline and bounds come from the rectangle at style x, y with the
 * style width and height.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.w3c.dom.Element;

public class SvgFrame extends SvgNode {
    public SvgFrame(ElementRegistry document, Element element, SvgNode parent, int depth) {
        super(document, element, parent, depth);
        tagName = "frame";
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    public RectF getFrameBounds() {
        float x = style.x;
        float y = style.y;
        float w = style.width;
        float h = style.height;

        // The width and height are added to the corner: x 5 with width 20 gives left 5 and right
        // 25.
        return new RectF(x, y, x + w, y + h);
    }

    @Override
    public Path getPath() {
		/* Create path */
        Path p = new Path();
        RectF frame = getFrameBounds();
        p.addRect(frame, Path.Direction.CCW);
        return p;
    }
}
