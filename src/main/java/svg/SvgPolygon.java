/*
 * Represents a polygon element: getPath reads style.points as x, y pairs and joins them with
 * straight lines into a closed Path, and drawContent delegates drawing to drawShape.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import org.w3c.dom.Element;

public class SvgPolygon extends SvgNode {

    public SvgPolygon(ElementRegistry svg, Element element, SvgNode parent, int index) {
        super(svg, element, parent, index);
        tagName = "polygon";
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        drawShape(canvas, paint);
    }

    /**
     * A trailing odd coordinate is ignored: five values give two points.
     */
    public PointF[] getPoints() {
        int count = style.points.length / 2;
        PointF[] ret = new PointF[count];
        for (int i = 0, j = 0; i < count * 2; i += 2, j++) {
            ret[j] = new PointF(style.points[i], style.points[i + 1]);
        }
        return ret;
    }

    @Override
    public Path getPath() {
        Path p = new Path();
        PointF[] points = getPoints();
        // No points yield an empty path rather than a lone moveTo.
        if (points.length == 0) {
            return p;
        }
        p.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            p.lineTo(points[i].x, points[i].y);
        }
        // Closing adds the edge from the last point back to the first.
        p.close();
        return p;
    }

}
