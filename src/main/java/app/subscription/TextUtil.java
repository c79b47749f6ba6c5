/*
 * Turns text into a trimmed, lowercase key with underscores for spaces.
 */
package app.subscription;

import java.util.Random;

public class TextUtil {
    static Random random  = new Random();

    public static String normalize(String what) {
        return what.trim().toLowerCase().replace(" ","_");
    }

}
