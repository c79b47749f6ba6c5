package app.badge;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.material.badge.BadgeDrawable;

public class BadgeUtils {

    public static final boolean DEBUG = false;

    /**
     *
     * Attaches the {@link BadgeDrawable} to the {@code anchor}, either as the foreground
     * of its custom badge parent or, if there is none, as an overlay of the {@code anchor}.
     *
     * @param badgeDrawable the drawable to attach
     * @param anchor the view to deploy it relative to
     * @param container the container view passed on when updating the drawable's anchor
     */
    public static void attach(BadgeDrawable badgeDrawable, View anchor, FrameLayout container) {
        // Bounds and anchor are set before the drawable is attached, so it is positioned from its
        // first draw.
        updateBounds(badgeDrawable, anchor, container);

        if (badgeDrawable.getCustomBadgeParent() != null) {
            // There is a separate container for the badge; use its foreground.
            badgeDrawable.getCustomBadgeParent().setForeground(badgeDrawable);
        }
        else {
            // DEBUG is the constant false, so this throw never runs and a missing custom parent
            // falls through to the overlay.
            if (DEBUG) {
                throw new IllegalArgumentException("Trying to reference null customBadgeParent");
            }
            // Otherwise, add the drawable to the anchor view's overlay
            anchor.getOverlay().add(badgeDrawable);
        }
    }

    /**
     *
     * Detaches the {@link BadgeDrawable} from the {@code anchor}'s overlay or from
     * the foreground of its custom badge parent.
     *
     * @param badgeDrawable the drawable to detach
     * @param anchor the view whose overlay the drawable is removed from
     */
    public static void detach(BadgeDrawable badgeDrawable, View anchor) {
        // A null drawable makes detaching a no-op.
        if (badgeDrawable == null) {
            return;
        }

        // With DEBUG false, a drawable without a custom parent is removed from the anchor's
        // overlay; otherwise its parent's foreground is cleared.
        if (!DEBUG && badgeDrawable.getCustomBadgeParent() == null) {
            anchor.getOverlay().remove(badgeDrawable);
        }
        else {
            badgeDrawable.getCustomBadgeParent().setForeground(null);
        }
    }

    public static void updateBounds(BadgeDrawable badgeDrawable, View anchor, FrameLayout container) {
        Rect badgeBounds = new Rect();
        anchor.getDrawingRect(badgeBounds);
        badgeDrawable.setBounds(badgeBounds);
        badgeDrawable.updateBadgeCoordinates(anchor, container);
    }

    /**
     * The width and height act as half-extents around (x, y). For example, x=10, y=20, w=3, h=4
     * gives (7, 16, 13, 24); the int casts truncate toward zero.
     */
    public static void setRectAround(Rect rect, float x, float y, float width, float height) {
        rect.set((int) (x - width), (int) (y - height), (int) (x + width), (int) (y + height));
    }


}
