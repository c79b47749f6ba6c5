/*
 * Attached to a dialog's window view, it passes touches inside the content bounds through
 * unchanged. Touches outside are rewritten and handed to Dialog.onTouchEvent, so the dialog's
 * outside-touch handling runs. The content bounds are shifted by the inset offsets given at
 * construction.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {

    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect insetOffset) {
        this.dialog = dialog;
        // Inset offsets move the content's position into the coordinates of the view that receives
        // touches.
        left = insetOffset.left;
        top = insetOffset.top;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(dialog.getContext());
        touchSlop = viewConfiguration.getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        View content = view.findViewById(android.R.id.content);
        int x0 = content.getLeft() + left;
        int x1 = x0 + content.getWidth();
        int y0 = content.getTop() + top;
        int y1 = y0 + content.getHeight();
        RectF contentRect = new RectF(x0, y0, x1, y1);
        // Returning false lets the view handle touches inside the content normally.
        if (contentRect.contains(event.getX(), event.getY())) {
            return false;
        }

        // The event is copied, so the original passed to the view is not altered.
        MotionEvent motionEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            motionEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Below Android P the event becomes ACTION_DOWN and replaces any ACTION_OUTSIDE set above.
        // It is placed past the touch slop on the negative side; for example, a slop of 16 gives
        // (-17, -17).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            motionEvent.setAction(MotionEvent.ACTION_DOWN);
            motionEvent.setLocation(-(touchSlop + 1), -(touchSlop + 1));// Exceeds the maximum touch event receiving range
        }
        // performClick is called because the view consumes the touch, which accessibility services
        // rely on.
        view.performClick();
        return dialog.onTouchEvent(motionEvent);
    }
}
