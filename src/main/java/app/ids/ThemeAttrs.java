package app.ids;

import com.gallatec.qualera.R;

/**
 * Theme attributes, from the app's R.
 */
public final class ThemeAttrs {
    /**
     * Attribute ids; their values depend on the theme they are resolved against.
     */
    public static final int checkboxStyle = R.attr.checkboxStyle;
    public static final int colorControlActivated = R.attr.colorControlActivated;
    public static final int colorOnSurface = R.attr.colorOnSurface;
    public static final int colorSurface = R.attr.colorSurface;
}
