/*
 * Draws a text element either from its own text content or, when it has child nodes, by delegating
 * to them. updateStyles and resolveStyle merge the node's own style over the parent's computed
 * style and reconfigure a private Paint; getPath uses that Paint's typeface and size to turn the
 * text into an outline.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;

import org.w3c.dom.Element;

public class SvgText extends SvgNode {

    private Paint paint;
    public String text = "";

    public SvgText(ElementRegistry registry, Element node, SvgNode parentNode, int index) {
        super(registry, node, parentNode, index);
        tagName = "text";
        // Text content is read only for a node without children; otherwise text stays empty and
        // the children supply it.
        if (children.size() == 0 && node != null) {
            text = node.getTextContent();
        }
        paint = new Paint();
    }

    @Override
    public void updateStyles() {
        // Needs the parent's computedStyle already set, so styles must be resolved from the root
        // downward before children are updated.
        computedStyle = style.merge(parent.computedStyle);
        initPaint();
        for (SvgNode child : children) {
            if (child == null) {
                continue;
            }
            child.updateStyles();
        }
    }

    @Override
    public void resolveStyle() {
        computedStyle = style.merge(parent.computedStyle);
        initPaint();
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        if (children.size() > 0) {
            for (SvgNode child : children) {
                child.draw(canvas, paint);
            }
        } else {
            if (SvgUtils.isEmpty(text)) {
                return;
            }
            try {
                drawShape(canvas, paint);
            } catch (Exception ex) {
            }
        }
    }

    public Typeface getTypeface() {
        return computedStyle.getTypeface();
    }

    public PointF getCurrentPoint() {
        return new PointF(style.x, style.y);
    }

    public void initPaint() {
        paint.reset();
        paint.setTypeface(getTypeface());
        paint.setTextSize(computedStyle.fontSize);
    }

    @Override
    public Path getPath() {
        Path path = new Path();
        if (children.size() == 0) {
            if (SvgUtils.isEmpty(text)) {
                return path;
            }
            PointF point = getCurrentPoint();
            // The outline uses the typeface and size set by initPaint, so it depends on a prior
            // style pass; the position comes from the node's own style, not the merged one.
            paint.getTextPath(text, 0, text.length(), point.x, point.y, path);
        } else {
            for (SvgNode child : children) {
                path.addPath(child.getPath());
            }
        }
        return path;
    }
}
