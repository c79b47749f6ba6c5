package app.util2;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Rescales view sizes and margins in proportion to the physical screen diagonal against a
 * reference device.
 */
public class LayoutScaler {

    // You can calibrate these base values to your target device.
    public static float baseDensity  = 2.625f;
    /**
     * Reference diagonal in inches; a screen of this size gets scale 1.
     */
    public static float baseDiagonal = 5.9461823f;

    /**
     * Scales a view's margins by the ratio of the current screen diagonal to the base diagonal
     * @param view The root view to start scaling
     * @param recursive Whether to consider the childs as well of the view tree
     */
    public static void scaleViewMargins(View view, boolean recursive){

        scaleViewMarginsWith(view, recursive, baseDensity, baseDiagonal);
    }

    public static void scaleViewMarginsWith(View view, boolean recursive, float baseDensity, float baseDiagonal){

        // Compute a scale relative to your calibrated base values.

        float scale = computeScale(baseDensity, baseDiagonal);

        scaleMarginsTree(view, scale, recursive);

    }

    public static void scaleViewTree(View view, boolean recursive) {

        scaleViewTreeWith(view, recursive, baseDensity, baseDiagonal);
    }

    public static void scaleViewTreeWith(View view, boolean recursive, float baseDensity, float baseDiagonal){

        // Compute a scale relative to your calibrated base values.

        float scale = computeScale(baseDensity, baseDiagonal);

        scaleViewTreeBy(view, scale, recursive);
    }

    /**
     * Computes a scale factor relative to the base diagonal
     * @param baseDensity based density (not part of the scale)
     * @param baseDiagonal based size to do scaling from
     * @return the scale factor
     */
    public static float computeScale(float baseDensity, float baseDiagonal){

        // Calculate a diagonal ratio relative to the base diagonal.

        float diagonalRatio = getScreenDiagonal() / baseDiagonal;

        return diagonalRatio;
    }

    /**
     * Returns the system screen density.
     */

    public static float getDensity(){

        // 1. Get the screen density.

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        return dm.density;
    }

    public static int getScreenHeight() {

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        return dm.heightPixels;
    }

    public static float getScreenDiagonal() {

        // Calculate screen diagonal (in inches).

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        // xdpi and ydpi are physical pixels per inch, so the division gives inches.
        float wInches = dm.widthPixels / dm.xdpi;

        float hInches = dm.heightPixels / dm.ydpi;

        return (float) Math.sqrt(wInches * wInches + hInches * hInches);

    }

    public static int getScreenWidth() {

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        return dm.widthPixels;
    }

    /**
     * Skips the whole tree when the scale is within 0.001 of 1.
     */
    public static void scaleViewTreeBy(View view, float scale, boolean recursive) {

        // Applying this twice to the same views compounds the scale, since values are overwritten
        // in place.
        if (((Math.abs(scale - 1f)) < 0.001f))

            return;

        if (view == null)

            return;


        // Scale this view's layout parameters.

        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {

            ViewGroup group = (ViewGroup) view.getParent();

            if (group instanceof LinearLayout) {

                scaleLinearLayoutParams(view, scale);

            }

            else if (group instanceof RelativeLayout) {

                scaleRelativeLayoutParams(view, scale);

            }

            else {

                scaleLayoutParams(view, scale);

            }

        }


        // If this is a ViewGroup, iterate over its children.

        if (recursive && view instanceof ViewGroup) {

            final int childCount = ((ViewGroup) view).getChildCount();

            for (int i = 0; i < childCount; i++) {

                View child = ((ViewGroup) view).getChildAt(i);

                scaleViewTreeBy (child, scale, recursive);

            }

        }

    }

    /**
     * Only positive sizes are scaled, leaving MATCH_PARENT (-1) and WRAP_CONTENT (-2) intact.
     */
    public static void scaleLinearLayoutParams(View view, float scale) {

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        // Scale width if specified as a dimension (not MATCH_PARENT or WRAP_CONTENT).

        if (layoutParams.width > 0)

            layoutParams.width = (int) (layoutParams.width * scale);

        if (layoutParams.height > 0)

            layoutParams.height = (int) (layoutParams.height * scale);

        // Handle margins.

        if (layoutParams.leftMargin > 0)

            layoutParams.leftMargin = (int) (layoutParams.leftMargin * scale);

        if (layoutParams.topMargin > 0)

            layoutParams.topMargin = (int) (layoutParams.topMargin * scale);

        if (layoutParams.rightMargin > 0)

            layoutParams.rightMargin = (int) (layoutParams.rightMargin * scale);

        if (layoutParams.bottomMargin > 0)

            layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * scale);

        view.setLayoutParams(layoutParams);

    }

    /**
     * Scales margins only, including negative ones; views with other LayoutParams types are left
     * as they are, though their children are still visited.
     */
    public static void scaleMarginsTree(View view, float scale, boolean recursive) {

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        if (layoutParams instanceof LinearLayout.LayoutParams) {

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;

            // The int cast truncates, so a margin of 5 at scale 1.15 becomes 5.
            params.leftMargin = (int) (params.leftMargin * scale);

            params.topMargin = (int) (params.topMargin * scale);

            params.rightMargin = (int) (params.rightMargin * scale);

            params.bottomMargin = (int) (params.bottomMargin * scale);

            view.setLayoutParams(params);

        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;

            params.leftMargin = (int) (params.leftMargin * scale);

            params.topMargin = (int) (params.topMargin * scale);

            params.rightMargin = (int) (params.rightMargin * scale);

            params.bottomMargin = (int) (params.bottomMargin * scale);

            view.setLayoutParams(params);

        }

        // If this is a ViewGroup, iterate over its children.

        if (recursive && view instanceof ViewGroup) {

            final int childCount = ((ViewGroup) view).getChildCount();

            for (int i = 0; i < childCount; i++) {

                View child = ((ViewGroup) view).getChildAt(i);

                scaleMarginsTree(child, scale, recursive);

            }

        }

    }

    public static void scaleRelativeLayoutParams(View view, float scale) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // Scale width if specified as a dimension (not MATCH_PARENT or WRAP_CONTENT).

        if (layoutParams.width > 0)

            layoutParams.width = (int) (layoutParams.width * scale);

        if (layoutParams.height > 0)

            layoutParams.height = (int) (layoutParams.height * scale);

        // Handle margins.

        if (layoutParams.leftMargin > 0)

            layoutParams.leftMargin = (int) (layoutParams.leftMargin * scale);

        if (layoutParams.topMargin > 0)

            layoutParams.topMargin = (int) (layoutParams.topMargin * scale);

        if (layoutParams.rightMargin > 0)

            layoutParams.rightMargin = (int) (layoutParams.rightMargin * scale);

        if (layoutParams.bottomMargin > 0)

            layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * scale);

        view.setLayoutParams(layoutParams);

    }

    /**
     * Scales width and height when they are sizes; MATCH_PARENT and WRAP_CONTENT are kept.
     */
    public static void scaleLayoutParams(View view, float scale) {

        ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) view.getLayoutParams();

        // Only dimensions are scaled, not MATCH_PARENT or WRAP_CONTENT.
        if (layoutParams.width > 0)

            layoutParams.width = (int) (layoutParams.width * scale);

        if (layoutParams.height > 0)

            layoutParams.height = (int) (layoutParams.height * scale);

        view.setLayoutParams(layoutParams);

    }


}
