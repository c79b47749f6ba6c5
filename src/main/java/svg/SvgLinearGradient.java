/*
 * Turns a linear gradient node into an Android LinearGradient shader for the node that references
 * it. Stops come from an href-referenced gradient, followed by this node's own stops. End points
 * are resolved against the referencing node's path bounds unless gradientUnits is userSpaceOnUse.
 * The shader's local matrix combines that node's computed transform with the gradient transform.
 */
package svg;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class SvgLinearGradient extends SvgPaintServer {
    public SvgLinearGradient(ElementRegistry document, Element element, SvgNode parent, int depth) {
        super(document, element, parent, depth);
        tagName = "linearGradient";
    }

    @Override
    public Shader createShader(RectF baseBounds, SvgNode node) {
		
		/* Determine bounds of referencing object */
        RectF srBounds = node.getPathBounds();

        List<SvgNode> stops = new ArrayList<>();
        // The first character of href is dropped and the rest is looked up as an id, so the
        // referenced node's stops come before this node's own.
        if (!SvgUtils.isEmpty(style.href)) {
            SvgNode referree = document.getElementById(style.href.substring(1));
            stops.addAll(referree.children);
            stops.addAll(children);

            // The referenced style is copied and then overlaid with this node's attributes. The
            // merged copy is stored back into style, so it stays after this call.
            SvgStyle attributes = referree.style.copy();
            attributes.applyAttributesOf(style);
            style = attributes;
        } else {
            stops = children;
        }

        // Any value other than userSpaceOnUse, including none, swaps in the referencing node's own
        // path bounds for the bounds passed in.
        if (SvgUtils.isEmpty(style.gradientUnits) || !style.gradientUnits.equals("userSpaceOnUse")) {
            baseBounds = srBounds;
        }

        // Each end point is offset from the bounds' top-left corner. With left 10 and width 200,
        // an x1 of 25% becomes 10 + 50 = 60, while a plain x1 of 25 gives 35.
        float offsetX = baseBounds.left, offsetY = baseBounds.top;
        float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
        /* x1,y1 */
        x1 += offsetX;
        if (style.isPercent("x1")) {
            x1 += baseBounds.width() * style.x1 / 100f;
        } else {
            x1 += style.x1;
        }
        y1 += offsetY;
        if (style.isPercent("y1")) {
            y1 += baseBounds.height() * style.y1 / 100f;
        } else {
            y1 += style.y1;
        }
		/* x2,y2 */
        x2 += offsetX;
        if (style.isPercent("x2")) {
            x2 += baseBounds.width() * style.x2 / 100f;
        } else {
            x2 += style.x2;
        }
        y2 += offsetY;
        if (style.isPercent("y2")) {
            y2 += baseBounds.height() * style.y2 / 100f;
        } else {
            y2 += style.y2;
        }

        int stopCount = stops.size();

        // LinearGradient needs at least two colours, so a single stop gets a second slot that is
        // filled below.
        int[] colors = new int[stopCount == 1 ? 2 : stopCount];
        float[] positions = new float[stopCount == 1 ? 2 : stopCount];
        int i = 0;
        for (SvgNode stop : stops) {
            StopElement sr = (StopElement) stop;
            colors[i] = sr.getStopColor(node.computedStyle);
            // Every stop keeps its declared offset, a percentage as a fraction. The cast throws if
            // any child is not a StopElement, and no stops make LinearGradient throw.
            positions[i] = sr.style.isPercent("offset") ? sr.style.offset / 100f : sr.style.offset;
            ++i;
        }
        if (stopCount == 1) {
            // A single stop is drawn as a flat fill of its colour.
            colors[1] = colors[0];
            positions[0] = 0;
            positions[1] = 1f;
        }

        Shader shader = new LinearGradient(x1, y1, x2, y2, colors, positions, style.getSpreadMethod());

		/* Apply transformations */
        Matrix m = new Matrix();
        if (node.computedStyle.transform != null) m.postConcat(node.computedStyle.transform);
        // preConcat makes the gradient transform apply first, in gradient space, with the node's
        // computed transform after it.
        if (style.gradientTransform != null) m.preConcat(style.gradientTransform);
        shader.setLocalMatrix(m);

        return shader;
    }
}
