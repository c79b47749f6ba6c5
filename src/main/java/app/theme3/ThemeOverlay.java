/*
 * Wraps a context in the theme named by materialThemeOverlay, then layers the view's own theme
 * attribute on top. wrap returns the base context untouched when no overlay is set or when the
 * base already wraps that theme.
 */
package app.theme3;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.gallatec.qualera.R;

public class ThemeOverlay {
    private static final int[] themeAttrs;
    private static final int[] styleAttrs;

    static {
        themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
        styleAttrs = new int[]{R.attr.materialThemeOverlay};
    }

    private static int readThemeResource(Context context, AttributeSet set) {
        TypedArray a = context.obtainStyledAttributes(set, themeAttrs);
        int themeId = a.getResourceId(0, 0);
        int overlayId = a.getResourceId(1, 0);
        a.recycle();
        // android:theme wins over the app theme attribute; 0 means neither is set.
        return themeId != 0 ? themeId : overlayId;
    }

    private static int readStyleResource(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(set, styleAttrs, defStyleAttr, defStyleRes);
        int id = a.getResourceId(0, 0);
        a.recycle();
        return id;
    }

    public static Context wrap(Context base, AttributeSet set, int defStyleAttr, int defStyleRes) {
        int styleId = readStyleResource(base, set, defStyleAttr, defStyleRes);
        // Skipping a base that is already themed with the same id avoids wrapping the same overlay
        // twice.
        boolean alreadyThemed = base instanceof ContextThemeWrapper && ((ContextThemeWrapper) base).getThemeResId() == styleId;
        if (styleId == 0 || alreadyThemed) {
            return base;
        }
        Context themed = new ContextThemeWrapper(base, styleId);
        // the overlay is read from the original context's attributes
        int overlayId = readThemeResource(base, set);
        if (overlayId != 0) {
            // Passing force as true lets the view's theme override values that the overlay already
            // set.
            themed.getTheme().applyStyle(overlayId, true);
        }
        return themed;
    }
}
