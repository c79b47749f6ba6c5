/*
 * Turns a view's MotionEvents into pan, pinch-zoom, tap and double-tap callbacks on a
 * GestureListener, and builds the same pans and zooms into a Matrix. handleTouchEvent is the
 * single entry point. It tracks a touch state (none, single or multi pointer), passes every event
 * to a ScaleGestureDetector, applies single-pointer movement as translation, and on release checks
 * whether the gesture was a tap. With double-tap enabled, a first tap is delayed by a
 * Handler-posted runnable so that a second tap can turn it into a double-tap.
 */
package com.zenvotro.svggraphics;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ZoomPanTouchHandler {

    View view;
    ScaleGestureDetector scaleDetector;
    float downX = 0, downY = 0;
    long downTime = 0;
    public long tapTimeout = 250;
    public long singleTapDelay = 150;
    public float tapSlop = 10;

    float lastX = 0, lastY = 0;
    float deltaX = 0, deltaY = 0;

    private int touchState; // 0 -> none, 1 -> single pointer, 2 -> multi (>1) pointer

    Matrix transform = new Matrix();
    float scale = 1;
    float totalDeltaX = 0, totalDeltaY = 0;
    MotionEvent lastEvent = null;
    GestureListener listener;
    Handler handler;
    PointF lastTapPoint;
    Runnable singleTapTask;
    boolean tapPending = false;
    boolean doubleTapEnabled = false;

    public ZoomPanTouchHandler(View view, GestureListener listener) {
        this.view = view;
        this.listener = listener;

        this.scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleDelta = detector.getScaleFactor();
                // scale is the running product of all pinch factors, so factors 1.1 then 0.9 leave
                // it at 0.99.
                scale *= scaleDelta;

                // Scale around the center of the view
                float cx = view.getMeasuredWidth()/2;
                float cy = view.getMeasuredHeight()/2;

                // Translating to the origin, scaling, then translating back keeps the view centre
                // fixed. The division is integer, so a width of 801 gives cx 400.
                transform.postTranslate(-cx, -cy);
                transform.postScale(scaleDelta, scaleDelta);
                transform.postTranslate(cx, cy);

                if (listener != null) {
                    listener.onScale(detector);
                }
                return true;
            }
        });

        // The handler runs singleTapTask on the looper of the thread that built this object.
        this.handler = new Handler(Looper.myLooper());

        this.singleTapTask = new Runnable() {
            @Override
            public void run() {
                handleDelayedTap();
            }
        };
    }

    /**
     * Handle delayed tap
     */
    void handleDelayedTap() {
        if (!tapPending) {
            return;
        }
        // A pointer is down again, so the tap is left pending for the next release to resolve.
        if (touchState != 0) {
            return;
        }
        tapPending = false;
        listener.onTap(lastTapPoint.x, lastTapPoint.y);
    }

    /**
     * Decides whether the released pointer was a tap or a double-tap.
     *
     * @param x
     * @param y
     */
    private void handleTapUp(float x, float y) {
        if (listener == null) {
            return;
        }

        // Euclidean distance from the down point. Down at (0,0) and up at (6,8) gives 10, which
        // still equals tapSlop and counts as a tap.
        double dist = Math.sqrt(Math.pow(x - downX, 2) + Math.pow(y - downY, 2));
        long duration = System.currentTimeMillis() - downTime;

        lastTapPoint = new PointF(x, y);

        // Handle double-tap cases:
        if (dist <= tapSlop && duration <= tapTimeout) {
            // This is a tap
            if (!doubleTapEnabled) {
                listener.onTap(x, y);
            } else {
                if (tapPending) {
                    // Pending... is this a double-tap ?
                    tapPending = false;
                    // The posted singleTapTask is not removed here. When it runs, handleDelayedTap
                    // sees tapPending false and does nothing.
                    listener.onDoubleTap(x, y);

                } else if (!tapPending) {
                    // A new pending tap
                    tapPending = true;

                    handler.postDelayed(singleTapTask, singleTapDelay);
                }

            }
        } else {
            // A drag or a slow press clears any pending first tap, so it never pairs with a later
            // tap.
            tapPending = false;
        }

    }

    /**
     *
     * @param event
     */
    public boolean handleTouchEvent(MotionEvent event) {
        lastEvent = event;

        // Masking strips the pointer-index bits, so ACTION_POINTER_DOWN matches for any pointer.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // Did we exit a multi-touch event
                int prevState = touchState;
                touchState = 1; // enter single pointer mode.

                lastX = event.getX();
                lastY = event.getY();

                downX = lastX;
                downY = lastY;
                downTime = System.currentTimeMillis();

                // onTouchDown is reported only when no earlier gesture state was left over.
                if (prevState == 0) {
                    if (listener != null) {
                        listener.onTouchDown(lastX, lastY);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Fill delta X
                deltaX = event.getX() - lastX;
                // The delta is measured from the position of the previous event; lastX is moved
                // forward after the pan below.
                deltaY = event.getY() - lastY;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Only state 1 pans, so a second finger stops panning until ACTION_UP or
                // ACTION_CANCEL resets the state.
                touchState = 2; // enter multi-pointer mode.
                break;

            case MotionEvent.ACTION_UP:
                // Exit view touch...
                touchState = 0;
                // Exit single-pan mode.
                lastX = 0;
                deltaX = deltaY = 0;

                // This runs before downX, downY and downTime are cleared, because handleTapUp
                // measures against them.
                handleTapUp(event.getX(), event.getY());

                downX = 0;
                downY = 0;
                downTime = 0;
                break;

            case MotionEvent.ACTION_CANCEL:
                // Gesture taken away, so reset the touch state and drop any pending tap.
                touchState = 0;
                lastX = 0;
                deltaX = deltaY = 0;
                tapPending = false;
                handler.removeCallbacks(singleTapTask);

                downX = 0;
                downY = 0;
                downTime = 0;
                break;
        }

        // Scale...
        scaleDetector.onTouchEvent(event);

        if (touchState == 1) {
            totalDeltaX += deltaX;
            totalDeltaY += deltaY;

            // lastX still holds the previous event's position here. On the first move it equals
            // downX, so that move's delta is not applied; the 2-pixel threshold ignores jitter.
            double dist = Math.sqrt(Math.pow(lastX - downX, 2) + Math.pow(lastY - downY, 2));
            if (listener != null && dist > 2) {
                transform.postTranslate(deltaX, deltaY);

                listener.onPan(deltaX, deltaY);
            }

            lastX = event.getX();
            lastY = event.getY();
        }

        // Reached only after ACTION_UP or ACTION_CANCEL, or for events that never set a state.
        if (touchState == 0) {
            if (listener != null) {
                listener.onTouchMove(event.getX(), event.getY());
            }
        }

        // Every event is consumed, so the view keeps getting the rest of each gesture.
        return true;
    }

    /**
     *
     * @param enabled
     */
    public void setDoubleTapEnabled(boolean enabled) {
        // When disabled, taps are reported at release with no delay.
        this.doubleTapEnabled = enabled;
    }

    /**
     * onTouchDown and onTouchMove have empty defaults, so implementers must supply only the other
     * four callbacks.
     */
    public static interface GestureListener {
        default void onTouchDown(float x, float y) {}
        default void onTouchMove(float x, float y) {}
        void onPan(float dx, float dy);
        void onScale(ScaleGestureDetector detector);
        void onTap(float x, float y);
        void onDoubleTap(float x, float y);
    }

}
