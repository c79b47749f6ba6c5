package app.ids;

import com.gallatec.qualera.R;

/**
 * Theme attributes read by ThemeOverlay, from the app's R: Q is app:theme, z is materialThemeOverlay.
 */
public final class b_2 {
    public static final int Q = R.attr.theme;
    public static final int z = R.attr.materialThemeOverlay;
}
