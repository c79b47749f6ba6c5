/*
 * A tspan node that outlines and draws its own text content at the x and y of its own style. Each
 * style pass merges its style over the parent's computed style and resets its private Paint to the
 * resulting typeface before any outline is built.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;

import org.w3c.dom.Element;

public class SvgTspan extends SvgNode {

    public String text;
    private Paint paint;

    public SvgTspan(ElementRegistry registry, Element node, SvgNode parentNode, int index) {
        super(registry, node, parentNode, index);
        tagName = "tspan";
        // Requires a non-null node, since its text content is read directly.
        text = node.getTextContent();
        paint = new Paint();
    }

    @Override
    public void updateStyles() {
        computedStyle = style.merge(parent.computedStyle);
        initPaint();
        for (SvgNode child : children) {
            child.updateStyles();
        }
    }

    @Override
    public void resolveStyle() {
        computedStyle = style.merge(parent.computedStyle);
        initPaint();
    }

    @Override
    public void drawContent(Canvas canvas, Paint fillPaint) {
        drawShape(canvas, fillPaint);
    }

    public Typeface getTypeface() {
        // Falls back to the node's own style when called before any style pass has set
        // computedStyle.
        SvgStyle style = computedStyle != null ? computedStyle : this.style;
        return style.getTypeface();
    }

    public PointF getCurrentPoint() {
        return new PointF(style.x, style.y);
    }

    public void initPaint() {
        paint.reset();
        paint.setTypeface(getTypeface());
    }

    @Override
    public Path getPath() {
        Path path = new Path();
        if (SvgUtils.isEmpty(text)) {
            return path;
        }
        PointF point = getCurrentPoint();
        paint.getTextPath(text, 0, text.length(), point.x, point.y, path);
        return path;
    }
}
