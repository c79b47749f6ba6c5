package app.classify;

/**
 * Reduces a lower-case English word to a stem by stripping its inflectional and common derivational
 * suffixes, so "connected", "connecting" and "connection" all give "connect".
 */
public class Stemmer {
    /**
     * The first matching suffix wins, so each longer suffix precedes its shorter tail, for example
     * "ments", then "ment", then "s".
     */
    private static final String[] SUFFIXES = {"ational", "ization", "fulness", "ousness", "iveness",
            "ations", "ation", "ments", "ment", "ness", "ings", "ing", "ies", "ied", "edly", "ed",
            "ions", "ion", "ers", "er", "ly", "es", "s"};

    public String stem(String word) {
        for (String suffix : SUFFIXES) {
            // At least three letters of stem stay, so short words pass through unchanged.
            if (word.endsWith(suffix) && word.length() - suffix.length() >= 3) {
                // The length check guarantees the stem keeps at least three characters, so
                // charAt(n - 2) below is always in range.
                String stem = word.substring(0, word.length() - suffix.length());
                // "ies" and "ied" give back a y: "studies" becomes "study".
                if (suffix.startsWith("ie")) stem += "y";
                // A doubled final consonant left by -ing or -ed ("stopped") is undoubled.
                int n = stem.length();
                // Example: "stopped" minus "ed" is "stopp", and the doubled p is dropped to give
                // "stop". "falling" keeps "fall" because l is excluded.
                if ((suffix.equals("ing") || suffix.equals("ed")) && stem.charAt(n - 1) == stem.charAt(n - 2)
                        && "aeiouls".indexOf(stem.charAt(n - 1)) < 0) {
                    stem = stem.substring(0, n - 1);
                }
                return stem;
            }
        }
        return word;
    }
}
