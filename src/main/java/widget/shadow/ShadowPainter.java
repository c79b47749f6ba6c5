/*
 * Paints soft shadow pieces on a canvas: corner arcs with a radial gradient and straight edges
 * with a linear gradient, both fading across three alpha levels of one base color. Each draw call
 * applies the given matrix between save and restore and rewrites gradient arrays that are static,
 * so every painter shares them.
 */
package widget.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {

    private static final float[] linearPositions = new float[]{0f, .5f, 1f};
    /**
     * Static arrays rewritten by each draw call and shared by all instances.
     */
    private static final int[] linearColors = new int[3];
    private static final float[] radialPositions = new float[]{0f, 0f, .5f, 1f};
    private static final int[] radialColors = new int[4];
    private final Path arcPath = new Path();
    private Paint clipPaint = new Paint();
    private int startColor;
    private int midColor;
    private int endColor;
    private final Paint paint = new Paint();
    private final Paint radialPaint;
    private final Paint linearPaint;

    public ShadowPainter() {
        this(0xff000000);
    }

    public ShadowPainter(int baseColor) {
        setBaseColor(baseColor);

        clipPaint.setColor(0);

        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);

        linearPaint = new Paint(radialPaint);
    }

    public void drawCorner(Canvas canvas, Matrix matrix, RectF rectF,
                           int inset, float startAngle, float sweepAngle) {
        // A negative sweep keeps the rect as given and puts the darkest color at the outer rim; a
        // positive sweep grows the rect by inset, clips out the original wedge, and fades from
        // darkest at the inner edge to transparent outside.
        boolean clockwise = sweepAngle < 0f;
        Path arcPath = this.arcPath;

        if (clockwise) {
            radialColors[0] = 0;
            radialColors[1] = endColor;
            radialColors[2] = midColor;
            radialColors[3] = startColor;
        } else {
            arcPath.rewind();
            arcPath.moveTo(rectF.centerX(), rectF.centerY());
            arcPath.arcTo(rectF, startAngle, sweepAngle);
            arcPath.close();

            float edgeShadowTop = -inset;
            // A negative inset grows the rect outward by inset on every side, which changes the
            // caller's RectF.
            rectF.inset(edgeShadowTop, edgeShadowTop);

            radialColors[0] = 0;
            radialColors[1] = startColor;
            radialColors[2] = midColor;
            radialColors[3] = endColor;
        }

        float radius = rectF.width() / 2f;
        // A zero-width rect draws nothing, and returning here also avoids dividing by zero below.
        if (radius <= 0f) {
            return;
        }
        // Stops are fractions of the radius: width 40 after growth with inset 10 gives radius 20,
        // stop0 0.5 and stop1 0.75.
        float stop0 = 1f - (inset / radius);
        float stop1 = stop0 + (1f - stop0) / 2f;

        radialPositions[1] = stop0;
        radialPositions[2] = stop1;

        RadialGradient radialGradient = new RadialGradient(rectF.centerX(), rectF.centerY(),
                radius, radialColors, radialPositions, Shader.TileMode.CLAMP);
        radialPaint.setShader(radialGradient);
        canvas.save();
        canvas.concat(matrix);
        // y is scaled by the height-to-width ratio, e.g. 0.5 for a 40 by 20 rect.
        float scaleRatioY = rectF.height() / rectF.width();
        canvas.scale(1f, scaleRatioY);
        if (!clockwise) {
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
            canvas.drawPath(arcPath, clipPaint);
        }
        canvas.drawArc(rectF, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF bounds, int inset) {
        // Moves the top up by inset and keeps the bottom, changing the caller's RectF: top 0,
        // bottom 10 and inset 4 become -4 to 10. The gradient then runs from transparent at the
        // top to the darkest color at the bottom.
        bounds.bottom += (float) inset;
        bounds.offset(0f, -((float) inset));
        linearColors[0] = endColor;
        linearColors[1] = midColor;
        linearColors[2] = startColor;

        LinearGradient linearGradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, linearColors, linearPositions, Shader.TileMode.CLAMP);
        linearPaint.setShader(linearGradient);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, linearPaint);
        canvas.restore();
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Alphas 68, 20 and 0 out of 255 replace the base color's alpha, and paint takes the darkest
     * of them.
     */
    public void setBaseColor(int baseColor) {
        startColor = ColorUtils.setAlphaComponent(baseColor, 68);
        midColor = ColorUtils.setAlphaComponent(baseColor, 20);
        endColor = ColorUtils.setAlphaComponent(baseColor, 0);

        paint.setColor(startColor);
    }
}
