/*
 * A hidden gradient stop that draws nothing and has no outline; it only supplies its colour, with
 * alpha taken from the parent's opacities.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;

public class StopElement extends SvgNode {

    public StopElement(ElementRegistry registry, Element element, SvgNode parent, int zIndex) {
        super(registry, element, parent, zIndex);
        tagName = "stop";
        visible = false;
    }

    @Override
    public void drawContent(Canvas canvas, Paint parentPaint) {

    }

    @Override
    public Path getPath() {
        return new Path();
    }

    public int getStopColor(SvgStyle parentStyle) {
        int color = style.getStopColor();
        if (parentStyle == null) {
            return color;
        }
        int pa = (int) (parentStyle.fillOpacity * 255);
        int ca = (int) (parentStyle.opacity * 255);
        // Alpha is the average of parent fill opacity and opacity as 0-255, or whichever is
        // non-negative: 1.0 and 0.5 give 255 and 127, then 191. If both are negative the colour
        // keeps its own alpha.
        int a = (pa >= 0 && ca >= 0) ? (pa + ca) / 2 : (pa >= 0 ? pa : ca);
        if (a >= 0) {
            color = Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
        }
        return color;
    }

}
