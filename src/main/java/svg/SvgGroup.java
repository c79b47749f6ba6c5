/*
 * Treats a group as the combination of its children. The three path methods merge the children's
 * untransformed, transformed or clipped paths into one, skipping definition, style, clip-path and
 * paint-server children. Drawing hands each child the same canvas and paint in z-index order, so
 * every child sets up the paint it needs.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Implementation of SVG <code>&lt;g&gt;</code> node.
 */
public class SvgGroup extends SvgNode {
    public SvgGroup(ElementRegistry document, Element element, SvgNode parent, int depth) {
        super(document, element, parent, depth);
        tagName = "g";
    }

    @Override
    public Path getTransformedPath() {
        Path fullPath = new Path();
        for (SvgNode child : children) {
            // These children hold no geometry of their own to show, so they are left out, and
            // empty child paths are not added.
            if (child == null || child.isDefs() || child.isStyleElement() || child.isClipPath() || child.isPaintServerNode())
                continue;
            Path childPath = child.getTransformedPath();
            if (!childPath.isEmpty())
                fullPath.addPath(childPath);
        }
        return fullPath;
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
		/* Sort by z-index */
        List<SvgNode> sortedChildren = new ArrayList<>(children);
        // A copy is sorted so the children list keeps its document order. Collections.sort is
        // stable, so equal z-indexes keep that order, and lower values are drawn first and end up
        // beneath higher ones.
        Collections.sort(sortedChildren, new Comparator<SvgNode>() {
            @Override
            public int compare(SvgNode child1, SvgNode child2) {
                int z1 = child1.style.zIndex;
                int z2 = child2.style.zIndex;
                return z1 - z2;
            }
        });
		
		/* Draw child elements */
        for (SvgNode child : sortedChildren) {
            child.draw(canvas, paint);
        }
    }

    @Override
    public Path getClippedPath() {
        Path fullPath = new Path();
        for (SvgNode child : children) {
            if (child == null || child.isDefs() || child.isStyleElement() || child.isClipPath() || child.isPaintServerNode())
                continue;

            Path childPath = child.getTransformedPath();
            if (!childPath.isEmpty()) {
                // The group's own clip, from its clip-path references and the inherited cache, is
                // recomputed for each non-empty child and intersected with that child's
                // transformed path before it is merged.
                Path clip = getClipPath(computedStyle.transform);
                if (clip != null) {
                    childPath.op(clip, Path.Op.INTERSECT);
                }

                fullPath.addPath(childPath);
            }

        }
        return fullPath;
    }

    @Override
    public Path getPath() {
        Path fullPath = new Path();
        for (SvgNode child : children) {
            if (child == null || child.isDefs() || child.isStyleElement() || child.isClipPath() || child.isPaintServerNode())
                continue;
            // Each child adds getPath rather than getTransformedPath, so no computed transform is
            // applied to the merged result.
            Path childPath = child.getPath();
            if (!childPath.isEmpty())
                fullPath.addPath(childPath);
        }
        return fullPath;
    }
}
