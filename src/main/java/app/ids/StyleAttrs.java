package app.ids;

import com.gallatec.qualera.R;

/**
 * Styleable arrays and their indexes, from the app's R.
 */
public final class StyleAttrs {
    /**
     * The index constants below are only valid in a TypedArray obtained with this array.
     */
    public static final int[] materialCheckBox = R.styleable.MaterialCheckBox;
    public static final int materialCheckBoxButtonTint = R.styleable.MaterialCheckBox_buttonTint;
    public static final int materialCheckBoxUseMaterialThemeColors = R.styleable.MaterialCheckBox_useMaterialThemeColors;
}
