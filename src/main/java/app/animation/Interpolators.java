/*
 * Shared Android time interpolators plus float and int interpolation helpers; mapRange rescales an
 * input window onto an output range through lerp.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

public class Interpolators {
    public static final TimeInterpolator LINEAR = new LinearInterpolator();
    public static final TimeInterpolator OVERSHOOT = new OvershootInterpolator();
    public static final TimeInterpolator ACCELERATE = new AccelerateInterpolator();
    public static final TimeInterpolator ANTICIPATE = new AnticipateInterpolator();
    public static final TimeInterpolator DECELERATE = new DecelerateInterpolator();

    /**
     * Linear blend with no clamping, so an amount outside 0..1 extrapolates; lerp(10, 20, 0.25)
     * gives 12.5.
     */
    public static float lerp(float start, float stop, float amount)
    {
        return start + (stop - start) * amount;
    }

    /**
     * Clamps t to the window a..b, then maps it onto rangeMin..rangeMax; with a=0, b=4, t=1 and
     * range 10..30 the result is 15.
     */
    public static float mapRange(float rangeMin, float rangeMax, float a, float b, float t)
    {
        if (t < a) {
            return rangeMin;
        }
        if (t > b) {
            return rangeMax;
        }

        float t2 = (t-a)/(b-a);
        return lerp(rangeMin, rangeMax, t2);
    }

    /**
     * The offset is rounded, so lerpInt(0, 10, 0.26) gives 3.
     */
    public static int lerpInt(int rangeMin, int rangeMax,  float t)
    {
        return rangeMin + Math.round(t * (rangeMax - rangeMin));
    }
}
