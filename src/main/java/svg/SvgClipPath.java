/*
 * A clipPath node that never paints: it is marked invisible and its drawContent is empty. Its path
 * is the union of its children's paths, with empty child paths skipped, so it supplies geometry
 * but no pixels.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;

public class SvgClipPath extends SvgNode {
    public SvgClipPath(ElementRegistry registry, Element node, SvgNode parentNode, int index) {
        super(registry, node, parentNode, index);
        tagName = "clipPath";
        visible = false;
    }

    @Override
    public void drawContent(Canvas canvas, Paint fillPaint) {

    }

    @Override
    public Path getPath() {
        Path path = new Path();
        for (SvgNode child : children) {
            Path childPath = child.getPath();
            if (!childPath.isEmpty()) {
                path.addPath(childPath);
            }
        }
        return path;
    }
}
