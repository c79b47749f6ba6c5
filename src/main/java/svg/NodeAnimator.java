/*
 * Animates one node's transform with an optional scale segment and an optional rotation segment,
 * each with its own start time, duration and easing. prepare must run before any frame: it
 * captures the node's clipped bounds, its own style transform, and its parent's computed transform
 * with that transform's inverse. applyFrame builds a scale-then-rotate matrix for the elapsed
 * time, applies it in the parent's space and writes the result into the node's style and computed
 * transforms. The listener hears start, progress, end and stop; the run lasts until the latest
 * segment end, at least 400 milliseconds.
 */
package svg;

import app.timing.Easing;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * 节点动画
 */
public class NodeAnimator {
    private static int defaultDuration = 400;
    private SvgNode node;
    private ScaleAnimation scaleAnim = null;
    private RotateAnimation rotateAnim = null;
    private RectF startBounds;
    private PointF pivot = null;
    private Matrix transform, inverseTransform, viewMatrix;
    private AnimationListener listener;
    private int updateInterval = 50;
    private int totalDuration;
    /**
     * Starts true, so applyFrame does nothing until prepare has captured the state.
     */
    private boolean finished = true;

    public NodeAnimator(SvgNode node, AnimationListener listener) {
        this.node = node;
        this.listener = listener;
        this.totalDuration = defaultDuration;
    }

    public boolean isIdle() {
        return !hasTranslate() && !hasScale() && !hasRotation();
    }

    public boolean hasRotation() {
        return rotateAnim != null;
    }

    public boolean hasScale() {
        return scaleAnim != null;
    }

    public boolean hasTranslate() {
        return false;
    }

    /**
     * 重置
     */
    public void reset() {
        finished = true;
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * 动画帧刷新
     *
     * @param elapsedMillis 流逝的毫秒数
     */
    public void applyFrame(int elapsedMillis) {
        // Ignore ticks once the animator is finished.
        if (finished) {
            return;
        }

        Matrix animMatrix = new Matrix();
        // Scale is anchored at the top-left of the start bounds, and animBounds tracks the scaled
        // box so an unpivoted rotation turns about its centre: (0,0)-(100,50) scaled by (2,1)
        // becomes (0,0)-(200,50), centre (100,25).
        PointF startPivot = new PointF(startBounds.left, startBounds.top);
        RectF animBounds = new RectF(startBounds);

        // 先通过动画得到缩放(scale)、移动(translate)、旋转(rotate)矩阵
        // 然后通过逆转换让节点回到“原点”，再从原点变换到当前节点坐标系，并接着应用缩放、移动、旋转矩阵
        if (hasScale() && scaleAnim.isStarted(elapsedMillis)) {
            PointF ps = scaleAnim.applyScale(animMatrix, elapsedMillis, new PointF(startPivot.x, startPivot.y));
            animBounds = new RectF(animBounds.left, animBounds.top,
                    animBounds.left + animBounds.width() * ps.x,
                    animBounds.top + animBounds.height() * ps.y);
        }

        if (hasTranslate()) {
            throw new NullPointerException();
        }

        if (hasRotation() && rotateAnim.isStarted(elapsedMillis)) {
            rotateAnim.applyRotation(animMatrix, elapsedMillis,
                    pivot == null ? new PointF(animBounds.centerX(), animBounds.centerY()) : pivot);
        }

        // With preConcat the argument applies first, so matrix is inverse(parent) * anim * parent:
        // the animation acts in the parent's space but stays expressed locally; the style
        // transform is that matrix after the node's starting transform.
        Matrix matrix = new Matrix(inverseTransform);
        matrix.preConcat(animMatrix);
        matrix.preConcat(transform);
        Matrix styleMatrix = new Matrix(viewMatrix);
        styleMatrix.postConcat(matrix);

        node.style.transform = styleMatrix;
        Matrix tm = new Matrix(transform);
        tm.preConcat(node.style.transform);
        node.computedStyle.transform = tm;

        if (this.listener != null) {
            this.listener.onProgress(elapsedMillis, totalDuration);
        }
        // onEnd fires once here; the scheduler then drops this animator because isFinished is
        // true.
        if (elapsedMillis >= totalDuration) {
            markFinished();
        }
    }

    private void markFinished() {
        if (listener != null) {
            listener.onEnd();
        }
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void prepare() {
        // With no segments and no listener the animator stays finished and captures nothing.
        if (isIdle() && listener == null) {
            return;
        }

        finished = false;
        startBounds = node.getClippedBounds(); // 动画起始时的边界框

        // 保存起始矩阵
        viewMatrix = node.style.getTransform();
        inverseTransform = new Matrix();
        // Without a parent the identity is used, so its inverse is the identity too.
        transform = node.hasParent() ? node.parent.computedStyle.getTransform() : new Matrix();
        transform.invert(inverseTransform); // 逆转换

        if (scaleAnim != null) {
            // Segments rebuild their easing with the frame interval, which the scheduler sets
            // before it calls prepare.
            scaleAnim.update(updateInterval);
        }
        if (rotateAnim != null) {
            rotateAnim.update(updateInterval);
        }
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * 创建或修改缩放动画。
     * 多次调用时后一次覆盖前一次。
     *
     * @param toScaleX     结束时缩放系数(X)
     * @param toScaleY     结束时缩放系数(Y)
     * @param startFrame   开始时间（毫秒）
     * @param duration     持续时间（毫秒数）
     * @param timing       舒缓函数
     * @return 返回当前动画以方便链式调用。
     */
    public NodeAnimator scale(float toScaleX, float toScaleY, int startFrame, int duration, Easing timing) {
        ScaleAnimation anim = new ScaleAnimation(startFrame, duration, timing,
                new PointF(1, 1),
                new PointF(toScaleX, toScaleY));
        scaleAnim = anim;
        // totalDuration only grows, so replacing a segment with a shorter one keeps the earlier,
        // longer end.
        totalDuration = Math.max(totalDuration, anim.endFrame);
        return this;
    }

    /**
     * 创建或修改旋转动画。
     * 多次调用时后一次覆盖前一次。
     *
     * @param toAngle    结束时旋转角度。
     * @param startFrame 开始时间（毫秒）。
     * @param duration   持续时间（毫秒数）。
     * @return 返回当前动画以方便链式调用。
     * @param pivot      旋转中心点坐标。null时使用节点边界的中心
     * @param timing     舒缓函数
     */
    public NodeAnimator rotate(float toAngle, int startFrame, int duration, PointF pivot, Easing timing) {
        // The pivot lives on the animator; null makes applyFrame use the centre of the current,
        // possibly scaled, bounds.
        this.pivot = pivot;
        RotateAnimation anim = new RotateAnimation(startFrame, duration, timing, 0, toAngle);
        rotateAnim = anim;
        totalDuration = Math.max(totalDuration, anim.endFrame);
        return this;
    }

    /**
     * 设置动画时间间隔
     *
     * @param interval 间隔毫秒数
     * @return 当前动画对象
     */
    public NodeAnimator setUpdateInterval(int interval) {
        updateInterval = interval;
        return this;
    }


    private static abstract class AnimationSegment {
        public int startFrame, duration, endFrame;
        public Easing interpolator;

        public AnimationSegment(int startFrame, int duration, Easing interpolator) {
            this.startFrame = startFrame;
            this.duration = duration;
            this.interpolator = interpolator;
            // endFrame is an absolute time measured from the animator's start.
            endFrame = startFrame + duration;
        }

        public boolean isStarted(int elapsedMillis) {
            return elapsedMillis >= startFrame;
        }

        public float progressAt(int elapsedMillis) {
            // The easing is queried with time relative to the segment start, and its value is the
            // blend factor used by scaleAt and angleAt.
            return interpolator.getValue(elapsedMillis - startFrame);
        }

        public void update(int frameInterval) {
            interpolator.build(duration, frameInterval, interpolator.getStartValue(), interpolator.getEndValue());
        }
    }

    /**
     * 缩放动画
     */
    private static class ScaleAnimation extends AnimationSegment {
        private PointF fromScale, toScale;

        public ScaleAnimation(int startFrame, int duration, Easing interpolator,
                              PointF fromScale, PointF toScale) {
            super(startFrame, duration, interpolator);
            this.fromScale = fromScale;
            this.toScale = toScale;
        }

        public PointF scaleAt(int elapsedMillis) {
            if (elapsedMillis < startFrame) {
                return new PointF(1, 1);
            }
            float f = progressAt(elapsedMillis);
            float nf = 1 - f;
            // Blends start and end scale by the eased factor: from (1,1) to (2,2) at 0.5 gives
            // (1.5,1.5).
            return new PointF(nf * fromScale.x + f * toScale.x,
                    nf * fromScale.y + f * toScale.y);
        }

        public PointF applyScale(Matrix matrix, int elapsedMillis, PointF pivot) {
            PointF scale = scaleAt(elapsedMillis);
            matrix.postScale(scale.x, scale.y, pivot.x, pivot.y);
            return scale;
        }
    }

    /**
     * 旋转动画
     */
    private static class RotateAnimation extends AnimationSegment {
        private float fromAngle, toAngle;

        public RotateAnimation(int startFrame, int duration, Easing interpolator,
                               float fromAngle, float toAngle) {
            super(startFrame, duration, interpolator);
            this.fromAngle = fromAngle;
            this.toAngle = toAngle;
        }

        public float angleAt(int elapsedMillis) {
            if (elapsedMillis < startFrame) {
                return 0;
            }
            float f = progressAt(elapsedMillis);
            // From 0 to 90 degrees at factor 0.25 gives 22.5 degrees.
            return (1 - f) * fromAngle + f * toAngle;
        }

        public float applyRotation(Matrix matrix, int elapsedMillis, PointF pivot) {
            float angle = angleAt(elapsedMillis);
            // postRotate follows any scale already in the matrix, so the node is scaled first and
            // rotated second.
            matrix.postRotate(angle, pivot.x, pivot.y);
            return angle;
        }
    }
}
