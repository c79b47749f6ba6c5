package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

public class ThemeUtils {
	/** Returns {@code color} with its alpha scaled by {@code alpha} / 255. */
	public static int withAlpha (int color, int alpha) {
		// The alpha already in the color is kept as a factor rather than replaced.
		int oldAlpha = Color.alpha(color);
		// Integer math scales the existing alpha, so 128 with alpha 128 gives 64; the result stays
		// within 0..255 when both inputs do.
		return androidx.core.graphics.ColorUtils.setAlphaComponent(color, oldAlpha * alpha / 255);
	}

	/**
	 * Retrieves the value of the theme attribute with the specified {@code attr} resource id in the
	 * theme of the specified {@code context} or the given resolved theme attribute {@code data} if
	 * not found.
	 * @param context The context containing the theme for which to get the value of the attribute.
	 * @param attr The theme attribute resource id for which to get the value.
	 * @param data The resolved data of the theme attribute to use if not found in theme.
	 * @return The value of the attribute if it was found in the context's theme or {@code data} if
	 *     not found.
	 */
	public static int resolveThemeData (Context context, int attr, int data) {
		TypedValue typedValue = MaterialAttributes.resolve(context, attr);
		// A null result from the lookup means the attribute is absent in the theme, so the
		// caller's fallback is returned.
		return typedValue != null ? typedValue.data : data;
	}

	/**
	 * Resolves the theme attribute with the specified {@code attr} resource id in the theme of the
	 * specified {@code context}.
	 */
	public static int resolveThemeIdentifier (Context context, int attr, String type) {
		return MaterialAttributes.resolveOrThrow(context, attr, type);
	}

	/**
	 * Resolves the theme attribute with the specified {@code attr} resource id for the specified view.
	 */
	public static int resolveViewAttr (View view, int attr) {
		return MaterialAttributes.resolveOrThrow(view, attr);
	}

	/**
	 * Retrieves the value of the theme attribute with the specified {@code attr} resource id in the
	 * theme of the specified {@code view} or the given resolved theme attribute {@code data} if not
	 * found.
	 * @param view The view containing the theme for which to get the value of the attribute.
	 * @param attr The theme attribute resource id for which to get the value.
	 * @param data The resolved data of the theme attribute to use if not found in theme.
	 * @return The value of the attribute if it was found in the view's theme or {@code data} if not
	 *     found.
	 */
	public static int resolveViewData (View view, int attr, int data) {
		// Resolution uses the view's context theme, so a themed wrapper context around the view is
		// honoured.
		return resolveThemeData(view.getContext(), attr, data);
	}

	/** Returns whether the given {@code color} is light. If it is transparent, this returns false. */
	public static boolean isLightColor (int color) {
		// Luminance above 0.5 counts as light; fully transparent is treated as not light even
		// though its RGB is black anyway.
		return color == Color.TRANSPARENT ? false : androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
	}

	/**
	 * Composites fgColor over bgColor; note the argument order is the reverse of the library call.
	 */
	public static int overlayColor (int bgColor, int fgColor) {
		return androidx.core.graphics.ColorUtils.compositeColors(fgColor, bgColor);
	}

	/**
	 * Composites the overlay color, with its alpha scaled by {@code alphaRatio}, over the base color.
	 * @param base The base color.
	 * @param overlay The color to overlay over the base. May have any alpha value.
	 * @param alphaRatio The desired blend ratio as an alpha value from 0 to 1. This alpha is first
	 *     applied to the overlay color's alpha.
	 */
	public static int blendColors (int base, int overlay, float alphaRatio) {
		// The ratio multiplies the overlay's own alpha, so an overlay at alpha 200 with ratio 0.5
		// is drawn at 100.
		int overlayAlpha = androidx.core.graphics.ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * alphaRatio));
		return overlayColor(base, overlayAlpha);
	}

	/** Blends the colors resolved from the given theme attributes of the view. @see #blendColors */
	public static int blendViewColors (View view, int base, int overlay, float alphaRatio) {
		// Both base and overlay are theme attribute ids here, not colors.
		return blendColors(resolveViewAttr(view, base), resolveViewAttr(view, overlay), alphaRatio);
	}
}
