/*
 * Parses an SVG transform attribute string into an Android Matrix. A matrix(...) function is read
 * directly into the six affine values and ends parsing. Otherwise translate, rotate, scale, skewX
 * and skewY are each read from their first occurrence into fields, and buildMatrix composes them
 * in the order they appear in the string. toValues turns the result back into SVG's a, b, c, d, e,
 * f order so SvgStyle can store it as a matrix(...) string.
 */
package svg;

import android.graphics.Matrix;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SvgTransform {
    public Matrix matrix;
    public float translateX;
    public float translateY;
    public float rotateAngle;
    public float rotateCenterX;
    public float rotateCenterY;
    public float scaleX;
    public float scaleY;
    /**
     * Skews are stored as tangents of the angle in degrees, for example skewX(45) gives 1.0.
     */
    public float skewXTan;
    public float skewYTan;
    // 变换的应用顺序
    List<Pair<String, Integer>> ops;

    public SvgTransform(String transforms) {
        // 保证append的顺序和源定义的顺序是一致的
        ops = new ArrayList<>();
        // Holds each function's first index in the string, or -1 when absent; sorting by it puts
        // absent functions first, where buildMatrix skips them, and each function kind appears at
        // most once.
        ops.add(new Pair<>("translate", transforms.indexOf("translate")));
        ops.add(new Pair<>("rotate", transforms.indexOf("rotate")));
        ops.add(new Pair<>("scale", transforms.indexOf("scale")));
        ops.add(new Pair<>("skewx", transforms.indexOf("skewX")));
        ops.add(new Pair<>("skewy", transforms.indexOf("skewY")));
        Collections.sort(ops, (a, b) -> a.second.compareTo(b.second));
        if (transforms.contains("matrix")) {
            Pattern regExp = Pattern.compile("matrix\\s*\\(([\\d\\.\\-,\\se]+)\\)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = regExp.matcher(transforms);
            matcher.find();
            float[] vals = SvgUtils.toFloatArray(matcher.group(1).trim().split("[\\s,]+"));
            matrix = new Matrix();
            // SVG lists the matrix as a, b, c, d, e, f column by column while Android's values are
            // row-major, so matrix(1,0,0,1,10,20) becomes a pure translation by 10 and 20. Any
            // other functions in the string are ignored.
            matrix.setValues(new float[]{
                    vals[0], vals[2], vals[4],
                    vals[1], vals[3], vals[5],
                    0, 0, 1
            });
            return;
        }
        if (transforms.contains("translate")) {
            // Translate takes one or two numbers; when the second is absent, ty is 0.
            Pattern regExp = Pattern.compile("translate\\s*\\(\\s*([\\d\\.\\-]+)(?:[,\\s]+([\\d\\.\\-]+))?\\s*\\)");
            Matcher matcher = regExp.matcher(transforms);
            matcher.find();
            translateX = Float.valueOf(matcher.group(1));
            translateY = matcher.group(2) != null ? Float.valueOf(matcher.group(2)) : 0f;
        }
        if (transforms.contains("rotate")) {
            Pattern regExp = Pattern.compile("rotate\\s*\\(([\\d\\.\\-,\\s]+)\\s*\\)");
            Matcher matcher = regExp.matcher(transforms);
            matcher.find();
            String[] vals = matcher.group(1).trim().split("[\\s,]+");
            rotateAngle = Float.valueOf(vals[0]);
            if (vals.length > 1) {
                rotateCenterX = Float.valueOf(vals[1]);
                // With only an angle the centre fields stay 0, so the rotation is about the
                // origin.
                rotateCenterY = Float.valueOf(vals[2]);
            }
        }
        if (transforms.contains("scale")) {
            Pattern regExp = Pattern.compile("scale\\s*\\(([\\d\\.\\-,\\s]+)\\)");
            Matcher matcher = regExp.matcher(transforms);
            matcher.find();
            String[] vals = matcher.group(1).trim().split("[\\s,]+");
            scaleX = Float.valueOf(vals[0]);
            // A single value scales uniformly: scale(2) sets both factors to 2.
            scaleY = scaleX;
            if (vals.length > 1) {
                scaleY = Float.valueOf(vals[1]);
            }
        }
        if (transforms.contains("skewX")) {
            Pattern regExp = Pattern.compile("skewX\\s*\\(\\s*([\\d\\.\\-]+)\\s*\\)");
            Matcher matcher = regExp.matcher(transforms);
            matcher.find();
            float angle = Float.valueOf(matcher.group(1).split("[\\s,]+")[0]);
            skewXTan = (float) Math.tan(Math.toRadians(angle));
        }
        if (transforms.contains("skewY")) {
            Pattern regExp = Pattern.compile("skewY\\s*\\(\\s*([\\d\\.\\-]+)\\s*\\)");
            Matcher matcher = regExp.matcher(transforms);
            matcher.find();
            float angle = Float.valueOf(matcher.group(1).split("[\\s,]+")[0]);
            skewYTan = (float) Math.tan(Math.toRadians(angle));
        }
        matrix = buildMatrix();
    }

    public Matrix buildMatrix() {
        Matrix matrix = new Matrix();
        boolean sawSkew = false;
        // 保证append的顺序和源定义的顺序是一致的
        for (Pair<String, Integer> op : ops) {
            if (op.second < 0) {
                continue;
            }
            if (op.first.equals("translate")) {
                // Pre-multiplying in source order makes the last-listed function act on points
                // first, so translate(10,0) rotate(90) rotates and then moves by 10.
                matrix.preTranslate(this.translateX, this.translateY);
            } else if (op.first.equals("rotate")) {
                matrix.preRotate(this.rotateAngle, this.rotateCenterX, this.rotateCenterY);
            } else if (op.first.equals("scale")) {
                matrix.preScale(this.scaleX, this.scaleY);
            } else if ((op.first.equals("skewx") || op.first.equals("skewy")) && sawSkew == false) {
                matrix.preSkew(this.skewXTan, this.skewYTan);
                sawSkew = true;
            }
        }
        this.matrix = matrix;
        return matrix;
    }

    public float[] toValues() {
        // Android stores MSCALE_X, MSKEW_X, MTRANS_X, MSKEW_Y, MSCALE_Y, MTRANS_Y in that order,
        // so picking indices 0, 3, 1, 4, 2, 5 yields SVG order and inverts the mapping used for
        // matrix(...) input.
        float[] vals = new float[9];
        matrix.getValues(vals);
        return new float[]{
                vals[0], vals[3], vals[1],
                vals[4], vals[2], vals[5]
        };
    }
}
