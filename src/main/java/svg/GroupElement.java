/*
 * Holds child nodes, draws them in zIndex order and reports the union of their outlines as its
 * own. Construction fills any position or size left at zero from the viewBox, if one is set.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class GroupElement extends SvgNode {
    public GroupElement(ElementRegistry registry, Element element, SvgNode parent, int index) {
        super(registry, element, parent, index);
        inheritFromRef();
    }

    /**
     * 未设置（为 0）的位置和尺寸取自 viewBox。
     */
    private void inheritFromRef() {
        if (style.viewBox == null) {
            return;
        }
        // Zero counts as unset, so an explicit zero is also replaced by the viewBox value.
        if (style.width == 0) {
            style.width = style.viewBox.width;
        }
        if (style.height == 0) {
            style.height = style.viewBox.height;
        }
        if (style.x == 0) {
            style.x = style.viewBox.minX;
        }
        if (style.y == 0) {
            style.y = style.viewBox.minY;
        }
    }

    @Override
    public void drawContent(Canvas canvas, Paint parentPaint) {
        // Sorting a copy keeps children in document order; Collections.sort is stable, so equal
        // zIndex keeps that order and lower zIndex draws first, underneath.
        List<SvgNode> nodes = new ArrayList<>(children);
        Collections.sort(nodes, GroupElement::compareZIndex);
        for (SvgNode child : nodes) {
            if (child == null) {
                continue;
            }
            child.draw(canvas, parentPaint);
        }
    }

    private static int compareZIndex(SvgNode a, SvgNode b) {
        return a.style.zIndex - b.style.zIndex;
    }

    @Override
    public RectF getPathBounds() {
        // Bounds start at the origin and use only width and height, not x and y.
        return new RectF(0, 0, style.width, style.height);
    }

    @Override
    public Path getPath() {
        Path path = new Path();
        for (SvgNode node : children) {
            // Definitions, style sheets, clip paths and paint servers add no outline; empty child
            // paths are skipped.
            if (node == null || node.isDefs() || node.isStyleElement() || node.isClipPath()
                    || node.isPaintServerNode()) {
                continue;
            }
            Path nodePath = node.getPath();
            if (nodePath.isEmpty()) {
                continue;
            }
            path.addPath(nodePath);
        }
        return path;
    }

    @Override
    public Path getTransformedPath() {
        // Same union as getPath, built from each child's transformed path.
        Path path = new Path();
        for (SvgNode node : children) {
            if (node == null || node.isDefs() || node.isStyleElement()
                    || node.isClipPath() || node.isPaintServerNode()) {
                continue;
            }
            Path nodePath = node.getTransformedPath();
            if (nodePath.isEmpty()) {
                continue;
            }
            path.addPath(nodePath);
        }
        return path;
    }
}
