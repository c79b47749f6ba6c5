package app.timing;

public class CubicBezierCurve extends Easing {

    public CubicBezierCurve(float[] controlPoints) {
        super(controlPoints);
    }

    /*
        Cubic Bezier curve from (0, 0) to (1, 1), with the two inner control points
        given in controlPoints as {x1, y1, x2, y2}.
        Returns the curve point {x, y} at the parameter progress.
     */

    @Override
    public float[] computeCurve(float progress) {

        // The endpoints are fixed at (0,0) and (1,1), so the start term drops out and the end term
        // is just progress cubed.
        float oneMinusProgress = (1 - progress);

        float[] p0 = new float[2];
        p0[0] = controlPoints[0];
        p0[1] = controlPoints[1];
        float p2X = controlPoints[2];
        float p2Y = controlPoints[3];

        float progressTime = progress;

        float oneProgressSquared = 3.0f * oneMinusProgress * oneMinusProgress * progressTime;
        float twoProgressSquared = 3.0f * oneMinusProgress * progressTime * progressTime;
        float cubedTime = progressTime * progressTime * progressTime;

        // Example, ease-in {0.42, 0, 1, 1} at progress 0.5: the weights 0.375, 0.375 and 0.125
        // give x = 0.6575 and y = 0.5.
        float x = (oneProgressSquared * p0[0]) + (twoProgressSquared * p2X) + cubedTime;
        float y = (oneProgressSquared * p0[1]) + (twoProgressSquared * p2Y) + cubedTime;

        return new float[]{x, y};
    }
}
