/*
 * Turns SVG path data into an Android Path in two stages. parse, called by the constructor,
 * rewrites exponent numbers, splits the text into command letters with their numbers, and stores
 * one (command, arguments) pair per drawing step in segments. toPath then replays those pairs onto
 * a new Path, tracking the absolute current point, the subpath start and the last curve control
 * point. Arcs go through arcTo and computeArc, which turn endpoint parameters into the oval, start
 * and sweep that Path.arcTo takes. Calling parse again replaces the stored segments.
 */
package svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.lang.Math.PI;
import static java.lang.Math.acos;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.signum;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class PathParser {

    /**
     * Set by toPath to the position before the segment being replayed; after a full run it holds
     * the final point unless the last command was a close.
     */
    private PointF currentPoint = new PointF();
    /**
     * One entry per drawing step in document order, each drawing command holding argCount numbers
     * and z an empty array; rebuilt by every parse call.
     */
    private List<Pair<String, Float[]>> segments = new ArrayList<>();

    public PathParser(String data) {
        parse(data);
    }

    /**
     * Cuts one command's numbers into groups of argCount, one segment per group, so repeated
     * argument sets become repeated commands; numbers left over after the last full group are
     * dropped. Extra pairs after a moveto become lineto segments of the same case: "M 10 20 30 40"
     * gives M(10,20) then L(30,40).
     */
    private List<Pair<String, Float[]>> toSegments(String command, List<Float> dataset) {
        List<Pair<String, Float[]>> ret = new ArrayList<>();
        int count = argCount(command);
        int size = dataset.size();
        // Case only matters here for choosing L or l for the implicit lines after a moveto.
        boolean absolute = !Character.isLowerCase(command.charAt(0));
        if (command.equalsIgnoreCase("m") && size > count) {
            ret.add(new Pair(command, dataset.subList(0, count).toArray(new Float[0])));
            command = absolute ? "L" : "l";
            dataset = dataset.subList(count, size);
            size = dataset.size();
        }
        // argCount returns 0 for z and unknown letters, which then yield no segments here; z
        // normally arrives with an empty list through the other branch of parse.
        for (int i = 0; count > 0 && i < size / count; i++) {
            // toArray copies the group, so segments does not share storage with dataset.
            List<Float> set = dataset.subList(i * count, i * count + count);
            ret.add(new Pair(command, set.toArray(new Float[0])));
        }
        return ret;
    }

    /**
     * Signed angle in radians from v1 to v2: acos of the normalized dot product gives its size and
     * the sign of the cross product gives its direction.
     */
    private static double angleBetween(double[] v1, double[] v2) {
        double len1 = sqrt(v1[0] * v1[0] + v1[1] * v1[1]);
        double len2 = sqrt(v2[0] * v2[0] + v2[1] * v2[1]);
        double ta = v1[0] * v2[0] + v1[1] * v2[1];
        double tb = v1[0] * v2[1] - v1[1] * v2[0];
        double cos = ta / (len1 * len2);
        // Rounding can push the ratio just outside [-1, 1], where acos returns NaN; clamping keeps
        // it in range.
        cos = max(-1.0, min(1.0, cos));

        return signum(tb) * acos(cos);
    }

    // Converts an endpoint arc into center, start angle, sweep angle and (possibly enlarged) radii.
    private static float[] computeArc(float x1, float y1, float x2, float y2, float rx, float ry,
                                      float angle, float largeArcFlag, float sweepFlag) {
        // Moves the chord midpoint to the origin and undoes the ellipse rotation, giving the start
        // point (x1p, y1p) in the ellipse's own axes.
        double radAngle = angle * PI / 180.0;
        double x1p = (x1 - x2) * 0.5f * cos(radAngle) + (y1 - y2) * 0.5 * sin(radAngle);
        double y1p = -(x1 - x2) * 0.5 * sin(radAngle) + (y1 - y2) * 0.5 * cos(radAngle);

        // Above 1 the radii are too small to reach both endpoints, so both grow by its square
        // root. Example: endpoints (0,0) and (10,0) with rx = ry = 2 give x1p = -5, y1p = 0,
        // isPoint = 6.25, so both radii become 5, a half circle over the chord.
        double isPoint = x1p * x1p / (rx * rx) + y1p * y1p / (ry * ry);
        if (isPoint > 1) {
            rx *= sqrt(isPoint);
            ry *= sqrt(isPoint);
        }

        float rxSq = rx * rx;
        double rxY = rxSq * y1p * y1p;
        double ryX = ry * ry * x1p * x1p;
        // Scale from the chord to the center; the floor at 0.0000001 keeps sqrt off negative
        // rounding results, and in the enlarged example above the numerator is exactly 0.
        double coef = sqrt(max(0.0000001, (rxSq * ry * ry - rxY - ryX) / (rxY + ryX)));

        double cxp = coef * rx * y1p / ry;
        double cyp = -coef * ry * x1p / rx;

        // Equal flags pick the other of the two possible centers, on the opposite side of the
        // chord.
        if (largeArcFlag == sweepFlag) {
            cxp = -cxp;
            cyp = -cyp;
        }

        // Rotates the center back and shifts it by the chord midpoint to get user coordinates.
        double cx = cxp * cos(radAngle) - cyp * sin(radAngle) + (x1 + x2) * 0.5;
        double cy = cxp * sin(radAngle) + cyp * cos(radAngle) + (y1 + y2) * 0.5;
        double[] v1 = new double[]{1, 0};
        double[] v2 = new double[]{(x1p - cxp) / rx, (y1p - cyp) / ry};

        // Start angle and signed extent are measured on the unit circle after dividing by the
        // radii.
        double angleStart = angleBetween(v1, v2);
        double angleExtend = angleBetween(v2, new double[]{(-x1p - cxp) / rx, (-y1p - cyp) / ry});
        // atan2 with the radii turns each parametric angle t into the polar angle of the ellipse
        // point (rx cos t, ry sin t).
        double fa = atan2(sin(angleStart) * ry, cos(angleStart) * rx);
        double fb = atan2(sin(angleStart + angleExtend) * ry, cos(angleStart + angleExtend) * rx);
        double sweepAngle = fb - fa;
        // Forces the sweep sign to match sweepFlag, 0 negative and 1 positive, adding or removing
        // a full turn when it does not.
        if (sweepFlag == 0 && sweepAngle > 0) {
            sweepAngle -= PI * 2;
        } else if (sweepFlag == 1 && sweepAngle < 0) {
            sweepAngle += PI * 2;
        }
        // Layout: center x, center y, start and sweep in degrees, then the possibly enlarged rx
        // and ry.
        return new float[]{(float) cx, (float) cy, (float) (fa * 180 / PI), (float) (sweepAngle * 180 / PI), rx, ry};
    }

    /**
     * Numbers per repetition of each command; z and any non-command letter get 0, which makes
     * toSegments produce nothing for them.
     */
    private int argCount(String command) {
        int count;
        switch (command.toLowerCase()) {
            case "m":
            case "l":
            case "t":
                count = 2;
                break;
            case "h":
            case "v":
                count = 1;
                break;
            case "s":
            case "q":
                count = 4;
                break;
            case "c":
                count = 6;
                break;
            case "a":
                count = 7;
                break;
            default:
                count = 0;
        }
        return count;
    }

    /**
     * Draws an arc from (x1, y1) to (x2, y2) into p using the radii returned by computeArc, which
     * may be larger than requested.
     */
    private void arcTo(Path p, float x1, float y1, float x2, float y2, float rx, float ry, float angle, float largeArcFlag, float sweepFlag) {
        float[] res = computeArc(x1, y1, x2, y2, rx, ry, angle, largeArcFlag, sweepFlag);
        float cx = res[0], cy = res[1], start = res[2], extend = res[3];

        rx = res[4];
        ry = res[5];
        RectF oval = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
        if (angle == 0) {
            p.arcTo(oval, start, extend);
        } else {
            // A rotated ellipse is drawn unrotated into its own path and turned about the oval
            // center, so the rotation does not touch earlier segments of p.
            Path sub = new Path();
            sub.arcTo(oval, start, extend);
            Matrix mtx = new Matrix();
            mtx.postRotate(angle, oval.left + oval.width() / 2, oval.top + oval.height() / 2);
            sub.transform(mtx);
            p.addPath(sub);
        }
    }

    /**
     * Splits on commas and whitespace, then breaks items where a second dot starts a new number:
     * "1.5.5" becomes "1.5" and ".5", and ".5.5" becomes ".5" and ".5".
     */
    private String[] splitNumbers(String svg) {
        String[] split0 = svg.split("[,\\s]+");
        List<String> split = new ArrayList<>();
        Pattern pattern = Pattern.compile("\\.\\d+\\.\\d+");
        for (String item : split0) {
            // A leading separator leaves an empty first item from split, which is skipped.
            if (item.length() == 0) {
                continue;
            }
            if (pattern.matcher(item).find()) {
                String[] items = item.split("\\.");
                for (int i = 1; i < items.length; i++) {
                    split.add(i == 1 ? items[0] + "." + items[1] : "." + items[i]);
                }
            } else {
                split.add(item);
            }
        }
        return split.toArray(new String[0]);
    }

    /**
     * Replays segments onto a fresh Path on each call. prevX and prevY hold the absolute current
     * point for relative commands and reflections; reflectX and reflectY hold the last curve
     * control point in absolute coordinates.
     */
    public Path toPath() {
        Path p = new Path();
        String prev = "";
        float prevX = 0f;
        float prevY = 0f;
        float subpathStartX = 0f;
        float subpathStartY = 0f;
        float reflectX = 0f, reflectY = 0f;
        for (Pair<String, Float[]> segment : segments) {
            // Read before prev is overwritten, so the previous command decides whether S or T may
            // reflect the stored control point; on the first segment prev is empty and neither
            // flag is set.
            boolean afterCubic = prev.matches("[CcSs]");
            boolean afterQuad = prev.matches("[QqTt]");
            prev = segment.first;
            Float[] ps = segment.second;
            currentPoint = new PointF(prevX, prevY);
            switch (prev) {
                case "M":
                    // subpathStartX and subpathStartY keep the latest subpath start, where a close
                    // puts the current point back.
                    subpathStartX = ps[0];
                    subpathStartY = ps[1];
                    p.moveTo(ps[0], ps[1]);
                    prevX = subpathStartX;
                    prevY = subpathStartY;
                    break;
                case "m":
                    subpathStartX = prevX + ps[0];
                    subpathStartY = prevY + ps[1];
                    p.rMoveTo(ps[0], ps[1]);
                    prevX = subpathStartX;
                    prevY = subpathStartY;
                    break;
                case "L":
                    p.lineTo(ps[0], ps[1]);
                    prevX = ps[0];
                    prevY = ps[1];
                    break;
                case "l":
                    p.rLineTo(ps[0], ps[1]);
                    prevX += ps[0];
                    prevY += ps[1];
                    break;
                case "C":
                    p.cubicTo(ps[0], ps[1], ps[2], ps[3], ps[4], ps[5]);
                    prevX = ps[4];
                    prevY = ps[5];
                    reflectX = ps[2];
                    reflectY = ps[3];
                    break;
                case "c":
                    p.rCubicTo(ps[0], ps[1], ps[2], ps[3], ps[4], ps[5]);
                    reflectX = prevX + ps[2];
                    reflectY = prevY + ps[3];
                    prevX += ps[4];
                    prevY += ps[5];
                    break;
                case "S":
                    // Without a preceding cubic the first control point is the current point.
                    // Example: a C ending at (10,10) with second control (8,6) makes S reflect it
                    // to (12,14).
                    if (!afterCubic) { reflectX = prevX; reflectY = prevY; }
                    reflectX = prevX * 2 - reflectX;
                    reflectY = prevY * 2 - reflectY;
                    p.cubicTo(reflectX, reflectY, ps[0], ps[1], ps[2], ps[3]);
                    reflectX = ps[0];
                    reflectY = ps[1];
                    prevX = ps[2];
                    prevY = ps[3];
                    break;
                case "s":
                    if (!afterCubic) { reflectX = prevX; reflectY = prevY; }
                    reflectX = prevX * 2 - reflectX;
                    reflectY = prevY * 2 - reflectY;
                    // The new control and end points are saved in absolute form before prevX and
                    // prevY move, because rCubicTo takes them relative to the old point.
                    float reflectX1 = prevX + ps[0], reflectY1 = prevY + ps[1];
                    float x = prevX + ps[2], y = prevY + ps[3];
                    p.rCubicTo(reflectX - prevX, reflectY - prevY, ps[0], ps[1], ps[2], ps[3]);
                    prevX = x;
                    prevY = y;
                    reflectX = reflectX1;
                    reflectY = reflectY1;
                    break;
                case "H":
                    p.lineTo(ps[0], prevY);
                    prevX = ps[0];
                    break;
                case "h":
                    p.rLineTo(ps[0], 0);
                    prevX += ps[0];
                    break;
                case "V":
                    p.lineTo(prevX, ps[0]);
                    prevY = ps[0];
                    break;
                case "v":
                    p.rLineTo(0, ps[0]);
                    prevY += ps[0];
                    break;
                case "Q":
                    // Q and q store their control point as the reflection point, so a following T
                    // or t reflects it.
                    p.quadTo(ps[0], ps[1], ps[2], ps[3]);
                    reflectX = ps[0];
                    reflectY = ps[1];
                    prevX = ps[2];
                    prevY = ps[3];
                    break;
                case "q":
                    p.rQuadTo(ps[0], ps[1], ps[2], ps[3]);
                    reflectX = prevX + ps[0];
                    reflectY = prevY + ps[1];
                    prevX += ps[2];
                    prevY += ps[3];
                    break;
                case "T":
                    // The reflected point stays in reflectX and reflectY, so each following T
                    // mirrors it again about the new current point.
                    if (!afterQuad) { reflectX = prevX; reflectY = prevY; }
                    reflectX = prevX * 2 - reflectX;
                    reflectY = prevY * 2 - reflectY;
                    p.quadTo(reflectX, reflectY, ps[0], ps[1]);
                    prevX = ps[0];
                    prevY = ps[1];
                    break;
                case "t":
                    if (!afterQuad) { reflectX = prevX; reflectY = prevY; }
                    reflectX = prevX * 2 - reflectX;
                    reflectY = prevY * 2 - reflectY;
                    p.rQuadTo(reflectX - prevX, reflectY - prevY, ps[0], ps[1]);
                    prevX += ps[0];
                    prevY += ps[1];
                    break;
                case "A":
                    // Argument order from the data: rx, ry, rotation, large-arc flag, sweep flag,
                    // end x, end y.
                    arcTo(p, prevX, prevY, ps[5], ps[6], ps[0], ps[1], ps[2], ps[3], ps[4]);
                    prevX = ps[5];
                    prevY = ps[6];
                    break;
                case "a":
                    arcTo(p, prevX, prevY, ps[5] + prevX, ps[6] + prevY, ps[0], ps[1], ps[2], ps[3], ps[4]);
                    prevX += ps[5];
                    prevY += ps[6];
                    break;
                case "Z":
                case "z":
                    // After a close the current point returns to the start of the subpath.
                    p.close();
                    prevX = subpathStartX;
                    prevY = subpathStartY;
                    break;
            }

        }
        // When the last command is a close, currentPoint keeps the position from before that
        // close.
        if (!prev.equalsIgnoreCase("z")) {
            currentPoint = new PointF(prevX, prevY);
        }
        return p;
    }

    /**
     * Rebuilds segments from path data text; numbers that fail to parse drop that command's
     * segments instead of throwing.
     */
    public void parse(String data) {
        // Exponent numbers are rewritten as plain decimals first, for example "2E-3" to "0.00200",
        // since the sign split below would otherwise cut off the exponent sign. Locale.US keeps
        // the dot as decimal separator.
        data = new SvgUtils.RegexReplacer("[\\d\\.]+E[\\-\\+]?\\d+", Pattern.CASE_INSENSITIVE) {
            @Override
            public String replacement() {
                return String.format(Locale.US, "%.5f", Float.valueOf(group(0)));
            }
        }.replaceAll(data);
        segments = new ArrayList<>();
        // Each match is one command letter and the run of number characters after it.
        Pattern p = Pattern.compile("([a-z])([\\d\\.\\-,\\+\\s]*)", Pattern.CASE_INSENSITIVE);
        // A space before every sign splits joined numbers such as "10-5" into "10" and "-5".
        Matcher m = p.matcher(data.replace("-", " -").replace("+"," +"));
        while (m.find()) {
            String s = m.group(1);
            String s2 = m.group(2).trim();
            // Commands without numbers, such as z, become a segment with an empty array.
            if (s2.length() == 0) {
                segments.add(new Pair<String, Float[]>(s, new Float[0]));
            } else {
                List<Float> fs = new ArrayList<>();
                try {
                    fs = SvgUtils.toFloatList(splitNumbers(s2));
                } catch (Exception e) {
                    // unparsable numbers leave the list empty
                }
                segments.addAll(toSegments(s, fs));
            }
        }
    }
}
