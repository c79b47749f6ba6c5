package app.util2;

/**
 * Character-order transforms of ActivationCodes: both keep every character of the text and its
 * length, so a binary string stays binary and a key keeps its character set.
 */
public class StringTransform {

    /** The text reversed. */
    public static String encode(String text) {
        // Reversing twice restores the text; surrogate pairs keep their order.
        return new StringBuilder(text).reverse().toString();
    }

    /** Interleaves the first half with the second: "abcdef" gives "adbecf". */
    public static String mix(String text) {
        // half rounds up, so an odd length puts the extra character first: "abcde" gives "adbec".
        int half = (text.length() + 1) / 2;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < half; i++) {
            sb.append(text.charAt(i));
            if (half + i < text.length()) sb.append(text.charAt(half + i));
        }
        return sb.toString();
    }
}
