/*
 * Renders an SvgDocument into a bitmap sized to the view and draws that bitmap in onDraw. The
 * document's own view matrix, chosen from view size and alignment, is followed by the user matrix.
 * Pans, pinches and zoom calls change that matrix and then call refresh to render again.
 * ZoomAnimation moves the user matrix in steps posted on a Handler every 50 ms; while it runs,
 * touches are consumed and size changes skip their redraw. loadSvg has to come first: redraw does
 * nothing without a document, and zoomToShapes and hitTest read it.
 */
package com.zenvotro.svggraphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import svg.Alignment;
import svg.AnimationListener;
import svg.PathCallbacks;
import svg.SvgDocument;
import svg.SvgNode;

import java.util.List;

public class SVGView extends View {
    protected Alignment alignment = Alignment.MiddleCenter;
    /**
     * The user transform, applied after the document's fit-to-view matrix; setMatrix replaces it
     * rather than copying into it.
     */
    protected Matrix matrix = new Matrix();
    protected ZoomPanTouchHandler gestureController = null;
    protected boolean scrollEnabled = true;
    protected boolean zoomEnabled = true;
    Bitmap bitmap = null;
    /**
     * Scaling is unlimited only while both limits keep these defaults; changing either one turns
     * on the checks in isScaleAllowed and clampScale.
     */
    protected float minScale = 0;
    protected float maxScale = Float.MAX_VALUE;
    protected PointerListener pointerListener = null;
    protected boolean defaultTouchHandling = true;
    protected boolean doubleTapZoom = true;
    protected SvgDocument document = null;
    /**
     * drawing, pendingRedraw and pendingInvalidate let redraw collapse requests made during a
     * render into one replay.
     */
    private boolean drawing = false;
    private boolean pendingRedraw = false;
    private boolean pendingInvalidate = true;
    private ZoomAnimation animation = null;

    public SVGView(Context context) {
        super(context);
        init();
    }

    public SVGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Allows a step only away from a reached limit. With scale 3 and maxScale 3, factor 1.1 is
     * refused but 0.9 passes; a factor of exactly 1 is refused whenever limits are set.
     */
    private boolean isScaleAllowed(float factor) {
        if (minScale == 0 && maxScale == Float.MAX_VALUE) {
            return true;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        boolean enlarge = factor > 1 && (scale < maxScale);
        boolean shrink = factor < 1 && (scale > minScale);
        return enlarge || shrink;
    }

    /**
     * Rewrites only the diagonal scale entries and leaves translation untouched. With min 0.5, max
     * 4 and a current scale of 5, the scale is set to 4.
     */
    private void clampScale() {
        if (minScale == 0 && maxScale == Float.MAX_VALUE) {
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        scale = Math.min(maxScale, Math.max(minScale, scale));
        values[Matrix.MSCALE_X] = scale;
        values[Matrix.MSCALE_Y] = scale;
        matrix.setValues(values);
    }

    /**
     * Centres bounds, given in view pixels, and scales them to fit the shorter view side times
     * margin. For a 1080x1920 view, a 200x100 rect and margin 0.8, zoom is 1080 / 200 * 0.8 =
     * 4.32. A running animation is cancelled first so that only one writer moves matrix.
     */
    public void zoomToRect(RectF bounds, int duration, float margin, AnimationListener callback) {
        cancelAnimation();
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        float w = bounds.width();
        float h = bounds.height();
        // getWidth() / 2 is integer division, so a 1081 px view centres at 540.
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        float translateX = centerX - cx;
        float translateY = centerY - cy;
        float zoom = Math.min(getWidth(), getHeight()) / Math.max(w, h) * margin;
        // With a positive duration the move is spread over frames. Otherwise it is applied at
        // once, translating first and then scaling about the view centre.
        if (duration > 0) {
            PointF src = new PointF(cx, cy);
            PointF dest = new PointF(centerX, centerY);
            animation = new ZoomAnimation(this, src, dest, zoom, duration, callback);
            animation.start();
        } else {
            matrix.postTranslate(translateX, translateY);
            matrix.postScale(zoom, zoom, centerX, centerY);
            refresh();
        }
    }

    public void zoomToShapes(List<SvgNode> shapes, int duration, float margin) {
        zoomToShapesCallback(shapes, duration, margin, null);
    }

    /**
     * Returns at once for an empty list, without calling the callback. Shape paths are mapped by
     * the document matrix and then the user matrix, so their combined bounds are in view pixels,
     * as zoomToRect expects.
     */
    public void zoomToShapesCallback(List<SvgNode> shapes, int duration, float margin, AnimationListener callback) {
        if (shapes.size() == 0) {
            return;
        }
        Matrix localMatrix = document.getViewMatrix(getWidth(), getHeight(), alignment);
        localMatrix.postConcat(matrix);
        Path path = shapes.get(0).getClippedPath();
        for (int i = 1; i < shapes.size(); i++) {
            path.addPath(shapes.get(i).getClippedPath());
        }
        path.transform(localMatrix);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        zoomToRect(bounds, duration, margin, callback);
    }

    /**
     * With zoom, scroll and the pointer listener all cleared, onTouchEvent stops passing events to
     * the gesture handler.
     */
    public void disableTouch() {
        scrollEnabled = false;
        zoomEnabled = false;
        doubleTapZoom = false;
        pointerListener = null;
    }

    /**
     * Eases matrix from its state at construction toward a target. The centre point slows evenly
     * to a stop at duration, while the scale grows by a fixed factor each frame.
     */
    public static class ZoomAnimation {
        SVGView owner;
        PointF startPoint;
        PointF endPoint;
        float targetScale;
        private AnimationListener callback;
        Matrix startMatrix;
        float distance;
        float acceleration;
        float initialSpeed;
        int duration = 0;
        private boolean finished = false;
        private int frameDelay = 50;
        private int elapsed = 0;
        private Handler handler;
        private Runnable frameRunnable;
        private int frameIndex = 0;
        private int frameCount = 1;
        private float scalePerFrame = 1f;

        public ZoomAnimation(SVGView owner, PointF startPoint, PointF endPoint,
                             float scale, int duration, AnimationListener callback) {
            this.owner = owner;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.targetScale = scale;
            this.callback = callback;
            // Refers to the matrix in place when the animation starts. Each frame builds a new
            // matrix from it and installs that through setMatrix, so the frames never change this
            // object.
            this.startMatrix = owner.matrix;
            distance = (float) Math.sqrt(Math.pow(startPoint.x - endPoint.x, 2) + Math.pow(startPoint.y - endPoint.y, 2));
            this.duration = duration;
            this.acceleration = accelerationFor(distance, duration);
            this.initialSpeed = initialSpeedFor(distance, duration);
            // Frames are 50 ms apart, so 500 ms gives 10 frames. scalePerFrame is the frame-count
            // root of the target, so after the last frame the scale reaches the target.
            frameCount = (int) Math.ceil(duration / (float) frameDelay);
            scalePerFrame = (float) Math.pow(scale, 1 / (float) frameCount);
            // Handler() binds to the calling thread's Looper, so the animation has to be created
            // on a thread that has one; every frame runs on that thread.
            handler = new Handler();
        }

        /**
         * A constant deceleration that brings the speed to zero at duration; duration is in ms and
         * is converted to seconds here.
         */
        public static float accelerationFor(float distance, float duration) {
            return -2 * distance / (float) Math.pow(duration / 1000.0f, 2);
        }

        /**
         * Twice the average speed, so with accelerationFor the point covers exactly distance in
         * duration. 300 px over 500 ms gives 1200 px/s and -2400 px/s², reaching 225 px (75%) at
         * 250 ms.
         */
        public static float initialSpeedFor(float distance, float duration) {
            return 2 * distance / (duration / 1000.0f);
        }

        public static float positionAt(float v0, float a, float t) {
            t = t / 1000.0f;
            // Clamped at 0 so the position never falls behind the start.
            return Math.max(0, v0 * t + a * 0.5f * t * t);
        }

        /**
         * Runs one frame. Progress along the line comes from the motion curve and the scale from
         * the frame index, and both are applied to a fresh copy of startMatrix so errors do not
         * build up. At the last frame the result matches the immediate path in zoomToRect, up to
         * rounding.
         */
        private void advance() {
            frameIndex++;
            elapsed += frameDelay;
            // Clamped so that a duration not divisible by 50 still ends exactly at duration; for
            // example, 120 ms runs frames at 50, 100 and 120.
            elapsed = Math.min(elapsed, duration);
            float dist = positionAt(initialSpeed, acceleration, elapsed);
            // no movement when start and end coincide
            float lerp = this.distance > 0 ? dist / this.distance : 0;
            float translatedX = startPoint.x + (endPoint.x - startPoint.x) * lerp;
            float translatedY = startPoint.y + (endPoint.y - startPoint.y) * lerp;
            float scale = (float) Math.pow(scalePerFrame, frameIndex);
            Matrix deep = new Matrix(startMatrix);
            deep.postTranslate((translatedX - startPoint.x), translatedY - startPoint.y);
            deep.postScale(scale, scale, translatedX, translatedY);
            owner.setMatrix(deep);
            if (callback != null) {
                callback.onProgress(elapsed, duration);
            }
            // Queues the next frame before rendering. The last frame is marked finished only after
            // its render, and then onEnd is reported.
            if (elapsed < duration) {
                scheduleNext();
                owner.refresh();
            } else {
                owner.refresh();
                finished = true;
                if (null != callback) {
                    callback.onEnd();
                }
            }
        }

        /**
         * Does nothing once finished, which is how cancel stops the chain.
         */
        private void scheduleNext() {
            if (finished) {
                return;
            }
            frameRunnable = new Runnable() {
                @Override
                public void run() {
                    advance();
                }
            };
            handler.postDelayed(frameRunnable, frameDelay);
        }

        public void start() {
            if (callback != null) {
                callback.onStart();
            }
            scheduleNext();
        }

        public boolean isFinished() {
            return finished;
        }

        /**
         * Leaves the matrix at the last frame applied and reports onStop, not onEnd.
         */
        public void cancel() {
            finished = true;
            if (callback != null) {
                callback.onStop();
            }
            if (frameRunnable != null) {
                handler.removeCallbacks(frameRunnable);
            }
        }
    }

    public interface PointerListener {
        void onTap(View source, float x, float y);

        void onDoubleTap(View source, float x, float y);
    }

    public void refresh() {
        redraw(true);
    }

    /**
     * Renders synchronously into a new bitmap using a copy of matrix, so later matrix changes do
     * not affect this render. Before layout, or when the view is under 2 px either way, it does
     * nothing. While busy it only records that another render is wanted, keeping the latest
     * fullRefresh, and that request is replayed once when a later render finishes. With
     * fullRefresh false, the new bitmap appears only at the next draw.
     */
    public void redraw(boolean fullRefresh) {
        if (null == document || getWidth() < 2 || getHeight() < 2) {
            return;
        }
        if (drawing || document.isRendering() || document.isCached()) {
            this.pendingRedraw = true;
            this.pendingInvalidate = fullRefresh;
            return;
        }
        drawing = true;
        Matrix deep = new Matrix(matrix);
        bitmap = document.createSizedBitmap(getWidth(), getHeight(), alignment, null, deep);
        if (fullRefresh) {
            postInvalidate();
        }
        drawing = false;
        if (pendingRedraw) {
            pendingRedraw = false;
            boolean pendingInvalidate = this.pendingInvalidate;
            this.pendingInvalidate = false;
            redraw(pendingInvalidate);
        }
    }

    /**
     * Uses the same size, alignment and matrix as rendering, so screen coordinates match what is
     * drawn.
     */
    public SvgNode hitTest(float screenX, float screenY, boolean visibleOnly, boolean enabledOnly) {
        return document.hitTest(screenX, screenY, getWidth(), getHeight(), alignment,
                matrix, visibleOnly, enabledOnly);
    }

    public SvgDocument getDocument() {
        return document;
    }

    /**
     * Called from the constructors, so doubleTapZoom still has its initial value here. Because
     * gestureController is created only here, setDoubleTapZoom passes later changes on to it.
     */
    protected void init() {
        ZoomPanTouchHandler.GestureListener listener = new ZoomPanTouchHandler.GestureListener() {
            @Override
            public void onTouchDown(float screenX, float screenY) {
                PathCallbacks.onMoveTo(this, screenX, screenY);
            }

            @Override
            public void onTouchMove(float screenX, float screenY) {
                PathCallbacks.onLineTo(this, screenX, screenY);
            }

            @Override
            public void onTap(float screenX, float screenY) {
                if (pointerListener != null) {
                    pointerListener.onTap(SVGView.this, screenX, screenY);
                }
            }

            @Override
            public void onDoubleTap(float screenX, float screenY) {
                if (pointerListener != null) {
                    pointerListener.onDoubleTap(SVGView.this, screenX, screenY);
                }
            }

            @Override
            public void onPan(float dx, float dy) {
                if (!scrollEnabled) {
                    return;
                }
                matrix.postTranslate(dx, dy);
                refresh();
            }

            @Override
            public void onScale(ScaleGestureDetector scaleGestureDetector) {
                if (!zoomEnabled) {
                    return;
                }
                float scaleFactor = scaleGestureDetector.getScaleFactor();
                if (!isScaleAllowed(scaleFactor)) {
                    return;
                }
                float centerX = getWidth() / 2;
                float centerY = getHeight() / 2;
                // Translating, scaling and translating back scales about the view centre rather
                // than the gesture focus; clampScale then pulls the scale back within the limits.
                matrix.postTranslate(-centerX, -centerY);
                matrix.postScale(scaleFactor, scaleFactor);
                matrix.postTranslate(centerX, centerY);
                clampScale();
                refresh();
            }
        };
        gestureController = new ZoomPanTouchHandler(this, listener);
        gestureController.setDoubleTapEnabled(doubleTapZoom);
    }

    public boolean isAnimating() {
        return animation != null && !animation.isFinished();
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public void setDefaultTouchHandling(boolean defaultTouchHandling) {
        this.defaultTouchHandling = defaultTouchHandling;
    }

    public void setDoubleTapZoom(boolean doubleTapZoom) {
        this.doubleTapZoom = doubleTapZoom;
        gestureController.setDoubleTapEnabled(doubleTapZoom);
    }

    public void loadSvg(String text) {
        document = new SvgDocument(text);
        document.getRootElement().updateStyles();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // While an animation runs, its own frames render the view.
        if (isAnimating()) {
            return;
        }
        refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swallows all touches during an animation so that gestures cannot change the matrix it
        // replaces each frame.
        if (isAnimating()) {
            return true;
        }
        if (!zoomEnabled && !scrollEnabled && pointerListener == null) {
            return defaultTouchHandling ? super.onTouchEvent(event) : true;
        }
        // Keeps a scrolling parent from taking over the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        gestureController.handleTouchEvent(event);
        // With default handling, the View's usual result is returned; otherwise the event is
        // always consumed.
        return defaultTouchHandling ? super.onTouchEvent(event) : true;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    /**
     * Stores the caller's object, not a copy, and does not render; call refresh to show it.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setPointerListener(PointerListener pointerListener) {
        this.pointerListener = pointerListener;
    }

    /**
     * Cancels only a running animation, so onStop never fires for a finished one.
     */
    public void cancelAnimation() {
        if (isAnimating()) {
            animation.cancel();
        }
    }
}
