package app.ids;

import com.gallatec.qualera.R;

/**
 * Default widget styles, from the app's R.
 */
public final class DefaultStyles {
    /**
     * An R id, not the style; resolve it through a Context.
     */
    public static final int checkBoxWidget = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
}
