package ids;

import com.gallatec.qualera.R;

/**
 * Elevation overlay theme attributes read by ThemeTinter, from the app's R.
 */
public final class AttrIds {
    /**
     * These hold attribute resource ids, not colours; a value must be resolved through the theme.
     */
    public static final int enabledAttr = R.attr.elevationOverlayEnabled;
    public static final int targetColorAttr = R.attr.elevationOverlayColor;
    public static final int overlayColorAttr = R.attr.elevationOverlayAccentColor;
    public static final int opaqueAlphaAttr = R.attr.colorSurface;
}
