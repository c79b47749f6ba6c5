/*
 * Extends the AppCompat check box so its button tint comes either from an XML attribute or from a
 * list built out of three theme colours. The constructor reads the styled attributes once: it
 * applies an explicit button tint at once, but only records the request for theme colours. On
 * attach, that request becomes a real tint only if no tint is set by then, and
 * setUseMaterialThemeColors applies or clears it at any time.
 */
package app.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import app.ids.DefaultStyles;
import app.ids.StyleAttrs;
import app.ids.ThemeAttrs;
import app.theme.ThemeUtils;
import app.theme3.ThemeOverlay;

import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;

public class MaterialCheckBox extends AppCompatCheckBox {

    /**
     * Rows are matched in order, so the four entries of colorStates must keep this order: enabled
     * checked, enabled unchecked, disabled checked, disabled unchecked. A negative attribute means
     * that state must be absent.
     */
    private static final int[][] stateList = new int[][]{{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    private static final int defaultStyleRes = DefaultStyles.checkBoxWidget;
    private ColorStateList tintList;
    private boolean useThemeTint;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, ThemeAttrs.checkboxStyle);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // The wrapped context goes to the superclass, so getContext() below returns it and
        // attributes are resolved against it rather than against the caller's context.
        super(ThemeOverlay.wrap(context, attrs, defStyleAttr, defaultStyleRes), attrs, defStyleAttr);
        Context context1 = getContext();

        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context1, attrs, StyleAttrs.materialCheckBox, defStyleAttr, defaultStyleRes);

        if (a.hasValue(StyleAttrs.materialCheckBoxButtonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context1, a, StyleAttrs.materialCheckBoxButtonTint));
        }
        useThemeTint = a.getBoolean(StyleAttrs.materialCheckBoxUseMaterialThemeColors, false);

        a.recycle();
    }

    /**
     * The first call reads the three theme colours and caches the list in tintList, so later theme
     * changes do not rebuild it.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int colorControlActivated = ThemeUtils.resolveViewAttr(this, ThemeAttrs.colorControlActivated);
            int colorOnSurface = ThemeUtils.resolveViewAttr(this, ThemeAttrs.colorOnSurface);
            int colorSurface = ThemeUtils.resolveViewAttr(this, ThemeAttrs.colorSurface);
            int[] colorStates = new int[stateList.length];

            // Enabled and checked blends with the activated colour at ratio 1, enabled and
            // unchecked uses on-surface at 0.54, and both disabled rows share 0.38.
            colorStates[0] = ThemeUtils.blendColors(colorSurface, colorControlActivated, 1f);
            colorStates[1] = ThemeUtils.blendColors(colorSurface, colorOnSurface, 0.54f);
            colorStates[2] = ThemeUtils.blendColors(colorSurface, colorOnSurface, 0.38f);
            colorStates[3] = ThemeUtils.blendColors(colorSurface, colorOnSurface, 0.38f);

            this.tintList = new ColorStateList(stateList, colorStates);
        }

        return this.tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (this.useThemeTint) {
            // Theme colors are applied only when getButtonTintList returns null for this view.
            if (CompoundButtonCompat.getButtonTintList(this) == null) {
                this.setUseMaterialThemeColors(true);
            }
        }

    }

    public void setUseMaterialThemeColors(boolean useThemeTint) {
        this.useThemeTint = useThemeTint;
        // Turning it off passes null to setButtonTintList rather than an earlier value.
        CompoundButtonCompat.setButtonTintList(this, useThemeTint ? this.getMaterialThemeColorsTintList() : null);
    }

}
