/*
 * A hidden container that, when asked to draw, draws every child and reports an empty outline.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;

public class SymbolElement extends SvgNode {
    public SymbolElement(ElementRegistry registry, Element element, SvgNode parent, int zIndex) {
        super(registry, element, parent, zIndex);
        tagName = "symbol";
        visible = false;
    }

    @Override
    public void drawContent(Canvas canvas, Paint parentPaint) {
        // Unlike GroupElement, children are drawn in document order without zIndex sorting.
        for (SvgNode child : children) {
            child.draw(canvas, parentPaint);
        }
    }

    @Override
    public Path getPath() {
        return new Path();
    }
}
