/*
 * Builds an Android RadialGradient shader for a radialGradient element painting a given node.
 * createShader collects stop colors and offsets, resolves center, focus and radius against either
 * the pile bounds or the node's path bounds, and sets a local matrix from the node and gradient
 * transforms.
 */
package svg;

import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class SvgRadialGradient extends SvgPaintServer {

    public SvgRadialGradient(ElementRegistry svg, Element element, SvgNode parent, int index) {
        super(svg, element, parent, index);
        tagName = "radialGradient";
    }

    @Override
    public Shader createShader(RectF pileBounds, SvgNode node) {
        RectF nodeBounds = node.getPathBounds();
        List<SvgNode> stops = new ArrayList<>();

        // With an href, the referenced gradient's stops come first, then this element's own, and
        // this node's style becomes a copy of the referenced style with this element's style
        // applied to it.
        if (!SvgUtils.isEmpty(style.href)) {
            String refId = style.href.substring(1);
            SvgNode ref = document.getElementById(refId);
            stops.addAll(ref.children);
            stops.addAll(children);
            SvgStyle stl = ref.style.copy();
            stl.applyAttributesOf(style);
            style = stl;
        } else {
            stops = children;
        }
        RectF pb = pileBounds;
        // Only userSpaceOnUse selects pileBounds; any other or missing value uses the node's
        // bounds.
        if (SvgUtils.isEmpty(style.gradientUnits) || !style.gradientUnits.equals("userSpaceOnUse")) {
            pb = nodeBounds;
        }
        // Percentages scale by the bounds size, and each result is shifted by minus the bounds
        // origin.
        float cx = -pb.left + (style.isPercent("cx") ? pb.width() * style.cx / 100f : style.cx);
        float cy = -pb.top + (style.isPercent("cy") ? pb.height() * style.cy / 100f : style.cy);
        float fx = -pb.left + (style.isPercent("fx") ? pb.width() * style.fx / 100f : style.fx);
        float fy = -pb.top + (style.isPercent("fy") ? pb.height() * style.fy / 100f : style.fy);
        // A percentage radius is taken from the normalized diagonal of the bounds; the radius is
        // not shifted like the center.
        float r = style.isPercent("r")
                ? (float) Math.sqrt((pb.width() * pb.width() + pb.height() * pb.height()) / 2f) * style.radius / 100f
                : style.radius;

        int[] cols = new int[stops.size()];
        float[] poses = new float[stops.size()];

        for (int i = 0; i < stops.size(); i++) {
            // Every stop must be a StopElement, or this cast throws ClassCastException.
            StopElement n = (StopElement) stops.get(i);
            cols[i] = n.getStopColor(node.computedStyle);
            if (n.style.isPercent("offset")) {
                poses[i] = n.style.offset / 100f;
            } else {
                poses[i] = n.style.offset;
            }
        }
        // RadialGradient needs at least two colors, so a single stop becomes a flat gradient of
        // its color, and no stops become a flat gradient of color 0.
        if (cols.length < 2) {
            int c = cols.length == 0 ? 0 : cols[0];
            cols = new int[] {c, c};
            poses = new float[] {0f, 1f};
        }
        Shader sd = new RadialGradient(cx, cy, r, cols, poses, style.getSpreadMethod());
        Matrix mtx = new Matrix();
        // postConcat on the identity followed by preConcat maps points through gradientTransform
        // first, then through the node's transform.
        if (node.computedStyle.transform != null) {
            mtx.postConcat(node.computedStyle.transform);
        }
        if (style.gradientTransform != null) {
            mtx.preConcat(style.gradientTransform);
        }
        sd.setLocalMatrix(mtx);

        return sd;
    }

}
