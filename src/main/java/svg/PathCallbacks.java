/*
 * Static move-to and line-to hooks that take a listener and a point and return without acting on
 * them.
 */
package svg;

import com.zenvotro.svggraphics.ZoomPanTouchHandler.GestureListener;

public final class PathCallbacks
{
    public static void onMoveTo(GestureListener listener, float x, float y) {};

    public static void onLineTo(GestureListener listener, float x, float y) {};

}
