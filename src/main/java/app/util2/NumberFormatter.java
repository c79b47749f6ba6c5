package app.util2;

import java.util.Locale;

public class NumberFormatter {

    /** Whole number with thousands separators, e.g. 1000000 gives "1,000,000". */
    public static String format(long number) {
        // Locale.US keeps the separator a comma on every device locale.
        return String.format(Locale.US, "%,d", number);
    }
}
