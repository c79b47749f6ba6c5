/*
 * Turns the curve from computeCurve into a lookup table from integer time keys to values between
 * startValue and endValue. build samples the curve at sampleCount + 1 evenly spaced parameters,
 * keys each sample by its x coordinate scaled and snapped to sampleStep, and records the key
 * range. getValue then snaps and clamps a time and walks down to the nearest stored key. The
 * constructor calls reset, so a new instance already holds a 1000-sample table over 0 to 1.
 */
package app.timing;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Easing {
    protected float[] controlPoints;
    protected Map<Integer, Float> cache;

    protected int precision = 1000;
    protected int sampleCount = 1;
    protected int sampleStep = 1;
    protected int maxValue = 1000;
    protected int minValue = 10000000;
    protected float startValue = 0.0f;
    protected float endValue = 0.0f;

    public Easing(float[] controlPoints) {
        this.controlPoints = controlPoints;
        this.cache = new HashMap<>();
        this.reset();
    }

    public static Easing createEaseIn() {
        return new CubicBezierCurve(new float[]{0.42f, 0f, 1.0f, 1f});
    }

    public static Easing createEaseInOut() {
        return new CubicBezierCurve(new float[]{0.76f, 0f, 0.24f, 1f});
    }

    public abstract float[] computeCurve(float progress);

    public float getEndValue() {
        return endValue;
    }

    public float getStartValue() {
        return startValue;
    }

    // The time is snapped to the sample step and clamped to the sampled range.
    public float getValue(int time) {

        // If the keys run from 0 to 1000 with step 1, getValue(1500) clamps to 1000. The loop
        // stops at minValue at the latest, since that is a stored key.
        time = sampleStep * (time / sampleStep);
        int t = Math.max(minValue, Math.min(time, maxValue));

        while (!cache.containsKey(t)) {
            t -= sampleStep;
        }
        float value = cache.get(t);

        return value;
    }

    public void reset() {
        this.sampleStep = 1;
        this.build(precision, sampleStep, 0.0f, 1.0f);
    }

    public void build(int sampleCount, int sampleStep, float value0, float value1) {
        this.startValue = value0;
        this.endValue = value1;
        this.sampleCount = sampleCount;
        this.sampleStep = sampleStep;

        cache = new LinkedHashMap<Integer, Float>();

        maxValue = 0;
        minValue = Integer.MAX_VALUE;

        for (int i = 0; i <= sampleCount; i++) {

            float progress = (float) i / sampleCount;

            float[] point = computeCurve(progress);

            // An x of 0.4567 with 1000 samples and step 1 gives key 456, and the first sample to
            // reach a key keeps it.
            int time = sampleStep * ((int) (point[0] * sampleCount) / sampleStep);
            if (cache.containsKey(time)) {
                // already computed
                continue;
            }
            float valueProgress = point[1];
            float value = (1 - valueProgress) * value0 + valueProgress * value1;

            cache.put(time, value);

            maxValue = Math.max(maxValue, time);
            minValue = Math.min(minValue, time);

        }
    }
}
