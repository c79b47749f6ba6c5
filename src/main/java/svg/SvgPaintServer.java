/*
 * Base for paint servers, which are referenced by url and turn into shaders instead of drawing:
 * each is flagged as a resource so group path merges skip it, made invisible so draw returns
 * early, and given an empty path.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import org.w3c.dom.Element;

abstract public class SvgPaintServer extends SvgNode {
    public SvgPaintServer(ElementRegistry document, Element element, SvgNode parent, int depth) {
        super(document, element, parent, depth);
        isResource = true;
        visible = false;
    }

    abstract public Shader createShader(RectF bounds, SvgNode node);

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
    }

    @Override
    public Path getPath() {
        return new Path();
    }
}
