package svg;

import android.graphics.Color;

/**
 * Colour helpers for SVG paint values: parsing (#rgb, #rrggbb, #aarrggbb and colour names), hex
 * output and simple tone changes.
 */
public class ColorUtils
{

    public static int parseColor(String color) {
        return parseColor(color, 0);
    }

    /**
     * Short "#rgb" is expanded to "#rrggbb" first; "none", an empty value or anything that fails to
     * parse gives dflt.
     */
    public static int parseColor(String color, int dflt) {
        if (color == null) {
            return dflt;
        }
        color = color.trim();
        // Color.parseColor takes #rrggbb or #aarrggbb but not #rgb, so "#abc" becomes "#aabbcc".
        if (color.length() == 4 && color.charAt(0) == '#') {
            char r = color.charAt(1), g = color.charAt(2), b = color.charAt(3);
            color = "#" + r + r + g + g + b + b;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException | IndexOutOfBoundsException ex) {
            return dflt;
        }
    }

    // "#RRGGBB"; the alpha is dropped.
    public static String toHex(int color) {
        // Masking drops the alpha and keeps the number non-negative, so %06X always gives six
        // digits.
        return String.format("#%06X", color & 0xFFFFFF);
    }

    // Scales the brightness: 0.6 gives 60 % of each channel; the alpha stays.
    public static int darken(int color, float factor) {
        // Each channel is truncated toward zero, for example 200 * 0.6 = 120.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
    }

    // Mixes the colour toward white by factor (0..1), or toward black when factor is negative.
    public static String shade(String hex, float factor) {
        // An unparseable colour falls back to 0 and is shaded as black.
        int color = parseColor(hex);
        int target = factor < 0 ? 0 : 255;
        float f = Math.abs(factor);
        // Halfway to white: 128 + (255 - 128) * 0.5 = 191.5, rounded to 192, so "#808080" becomes
        // "#C0C0C0".
        return toHex(Color.rgb(mix(Color.red(color), target, f), mix(Color.green(color), target, f),
                mix(Color.blue(color), target, f)));
    }

    // The complementary colour: the hue turned half a circle, saturation and value kept.
    public static String complement(String hex) {
        float[] hsv = new float[3];
        Color.colorToHSV(parseColor(hex), hsv);
        // Example: 300 + 180 = 480, and 480 % 360 = 120.
        hsv[0] = (hsv[0] + 180) % 360;
        return toHex(Color.HSVToColor(hsv));
    }

    private static int mix(int value, int target, float factor) {
        return Math.round(value + (target - value) * factor);
    }
}
