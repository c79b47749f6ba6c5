package app.util2;

import android.content.Context;
import android.speech.tts.UtteranceProgressListener;
import android.util.Pair;
import android.util.TypedValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for lists and arrays, number conversion and formatting, plus the text-to-speech
 * calls (over SpeechPlayer) the screens share.
 */
public class ListUtils
{
    // ---- conversion

    /**
     * Numbers are truncated (2.9 gives 2); anything else is parsed from its text, e.g. "12" or
     * "12.0" from a Gson map or an Editable. Text that is not a number throws
     * NumberFormatException.
     */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            // intValue truncates toward zero, so -2.9 gives -2, and a Long outside the int range
            // wraps.
            return ((Number) value).intValue();
        }
        String text = String.valueOf(value).trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // This fallback lets "12.0" parse. The cast clamps values beyond the int range to
            // Integer.MAX_VALUE or MIN_VALUE, and "NaN" gives 0; null becomes "null" and throws.
            return (int) Double.parseDouble(text);
        }
    }

    public static int asInt(Object value) { return toInt(value); }

    public static int parseInt(String text) { return toInt(text); }

    /**
     * Numbers keep their value; anything else is parsed from its text.
     */
    public static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // null becomes the text "null" and throws NumberFormatException, while "NaN" and
        // "Infinity" parse.
        return Double.parseDouble(String.valueOf(value).trim());
    }

    public static double asDouble(Object value) { return toDouble(value); }

    public static double parseDouble(String text) { return toDouble(text); }

    public static Number parseNumber(String text) { return toDouble(text); }

    public static Double boxed(double value) { return value; }

    /**
     * A whole count (e.g. a frequency) back from its Double.
     */
    public static int toPrimitive(Double value) { return toInt(value); }

    public static Double[] parseDoubles(String[] texts) {
        Double[] values = new Double[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // One bad element throws, and no partial array is returned.
            values[i] = toDouble(texts[i]);
        }
        return values;
    }

    public static Double[] toDoubleArray(String[] texts) { return parseDoubles(texts); }

    public static double[] toDoubleArray(List<? extends Number> values) {
        double[] result = new double[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i).doubleValue();
        }
        return result;
    }

    public static Double[] boxAll(Collection<?> values) {
        Double[] result = new Double[values.size()];
        int i = 0;
        for (Object value : values) {
            result[i++] = toDouble(value);
        }
        return result;
    }

    public static int[] toIntArray(String[] texts) {
        int[] values = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            values[i] = toInt(texts[i]);
        }
        return values;
    }

    public static Integer[] toIntegerArray(int[] values) {
        Integer[] result = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    public static List<Integer> asIntegerList(int[] values) {
        // Copied into an ArrayList because Arrays.asList alone gives a fixed-size list that
        // rejects add and remove.
        return new ArrayList<>(Arrays.asList(toIntegerArray(values)));
    }

    public static List<Integer> toList(int[] values) { return asIntegerList(values); }

    /**
     * A mutable copy: callers add, set and remove items.
     */
    public static <T> ArrayList<T> toList(T[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> ArrayList<T> toList(Collection<? extends T> items) {
        return new ArrayList<>(items);
    }

    public static <T> ArrayList<T> asList(T[] items) { return toList(items); }

    public static <T> ArrayList<T> asMutableList(T[] items) { return toList(items); }

    public static <T> ArrayList<T> fromArray(T[] items) { return toList(items); }

    public static <T> ArrayList<T> arrayToList(T[] items) { return toList(items); }

    public static <T> ArrayList<T> toMutableList(T[] items) { return toList(items); }

    public static <T> ArrayList<T> toArrayList(Collection<? extends T> items) { return toList(items); }

    public static <T> ArrayList<T> setToList(Collection<? extends T> items) { return toList(items); }

    public static <T> ArrayList<T> fromSet(Collection<? extends T> items) { return toList(items); }

    public static <T> ArrayList<T> copyList(Collection<? extends T> items) { return toList(items); }

    public static <T extends Comparable<? super T>> List<T> toSortedList(Collection<? extends T> items) {
        ArrayList<T> list = toList(items);
        // Sorts by natural order and is stable; a null item throws NullPointerException.
        Collections.sort(list);
        return list;
    }

    /**
     * The array's element type is the one the caller expects (String[], CharSequence[],
     * Double[]...): the compiler passes an empty array of it as {@code type}.
     */
    @SafeVarargs
    public static <T> T[] toArray(Collection<? extends T> items, T... type) {
        return items.toArray(type);
    }

    public static String[] toStringArray(Collection<?> items) {
        String[] result = new String[items.size()];
        int i = 0;
        for (Object item : items) {
            // null items become the text "null".
            result[i++] = String.valueOf(item);
        }
        return result;
    }

    public static String[] toStringArray(int[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    public static <K, V> List<Pair<K, V>> toPairs(Map<K, V> map) {
        List<Pair<K, V>> pairs = new ArrayList<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            pairs.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
        return pairs;
    }

    public static <K, V> List<Pair<K, V>> toPairList(Map<K, V> map) { return toPairs(map); }

    /**
     * Turns parsed JSON {topic: {subtopic: [score, possible]}} into typed maps, keeping the order.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, Double[]>> toTopicMap(Object json) {
        LinkedHashMap<String, LinkedHashMap<String, Double[]>> topics = new LinkedHashMap<>();
        // json must be a map of maps of lists; any other shape throws ClassCastException.
        for (Map.Entry<?, ?> topic : ((Map<?, ?>) json).entrySet()) {
            LinkedHashMap<String, Double[]> subtopics = new LinkedHashMap<>();
            for (Map.Entry<?, ?> subtopic : ((Map<?, ?>) topic.getValue()).entrySet()) {
                // Each list goes through boxAll, so [3, "5"] gives {3.0, 5.0}.
                subtopics.put(String.valueOf(subtopic.getKey()), boxAll((List<?>) subtopic.getValue()));
            }
            topics.put(String.valueOf(topic.getKey()), subtopics);
        }
        return topics;
    }

    // ---- aggregates

    public static double sum(Number[] values) { return sum(Arrays.asList(values)); }

    public static double sum(Collection<? extends Number> values) {
        double total = 0;
        for (Number value : values) {
            // An empty collection gives 0, and a null element throws NullPointerException.
            total += value.doubleValue();
        }
        return total;
    }

    public static double sumOf(Collection<? extends Number> values) { return sum(values); }

    public static <T extends Comparable<? super T>> T max(Collection<? extends T> values) {
        // Collections.max throws NoSuchElementException on an empty collection; so does min below.
        return Collections.max(values);
    }

    public static <T extends Comparable<? super T>> T max(T[] values) { return max(Arrays.asList(values)); }

    public static <T extends Comparable<? super T>> T maxValue(Collection<? extends T> values) { return max(values); }

    public static <T extends Comparable<? super T>> T min(Collection<? extends T> values) {
        return Collections.min(values);
    }

    public static <T extends Comparable<? super T>> T min(T[] values) { return min(Arrays.asList(values)); }

    /**
     * The most frequent item; on a tie the one seen first.
     */
    public static <T> T mode(List<T> items) {
        T best = null;
        int bestCount = 0;
        for (T item : items) {
            // An empty list returns null. frequency rescans the whole list for each item, so the
            // cost grows with the square of its size.
            int count = Collections.frequency(items, item);
            if (count > bestCount) {
                best = item;
                bestCount = count;
            }
        }
        return best;
    }

    /**
     * An empty list throws IndexOutOfBoundsException.
     */
    public static <T> T firstOf(List<T> items) { return items.get(0); }

    /**
     * Items without repeats, in first-seen order.
     */
    public static <T> List<T> distinct(Collection<? extends T> items) {
        // LinkedHashSet keeps the first occurrence of each equal item, in order.
        return new ArrayList<>(new LinkedHashSet<T>(items));
    }

    public static <T> List<T> unique(Collection<? extends T> items) { return distinct(items); }

    public static <T> List<T> union(Collection<? extends T> first, Collection<? extends T> second) {
        List<T> all = new ArrayList<>(first);
        all.addAll(second);
        // Repeats inside either list are dropped too: [1, 1, 2] and [2, 3] give [1, 2, 3].
        return distinct(all);
    }

    /**
     * The items of the first list that the second holds, in the first list's order (repeats kept).
     */
    public static <T> List<T> intersect(List<? extends T> first, Collection<? extends T> second) {
        List<T> common = new ArrayList<>();
        for (T item : first) {
            if (second.contains(item)) {
                common.add(item);
            }
        }
        return common;
    }

    public static <T> List<T> intersection(List<? extends T> first, Collection<? extends T> second) { return intersect(first, second); }

    public static List<Integer> shuffle(int[] values) {
        List<Integer> list = asIntegerList(values);
        // No seed is given, so the order differs from call to call.
        Collections.shuffle(list);
        return list;
    }

    public static List<Integer> shuffled(int[] values) { return shuffle(values); }

    // ---- formatting

    /**
     * Fills the {0}, {1}... placeholders with the arguments' text. Unlike MessageFormat, numbers
     * are not grouped or cut and quotes are kept, since the results are formulas and markup.
     */
    public static String format(String pattern, Object... args) {
        String result = pattern;
        for (int i = 0; i < args.length; i++) {
            // Replacement runs in index order over the growing result, so format("{0}", "{1}",
            // "x") gives "x". Placeholders without an argument stay as written, and extra
            // arguments are ignored.
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    public static String formatPattern(String pattern, Object... args) { return format(pattern, args); }

    public static String formatMessage(String pattern, Object... args) { return format(pattern, args); }

    /**
     * Plain digits without exponent or trailing zeros: 12.0 gives "12", 1.5E-4 gives "0.00015".
     */
    public static String formatNumber(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            // BigDecimal.valueOf throws on NaN and infinities, so their plain text is returned
            // instead.
            return String.valueOf(value);
        }
        // valueOf goes through Double.toString, so 0.1 gives "0.1" rather than its long binary
        // expansion.
        String text = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        return text.equals("-0") ? "0" : text;
    }

    /**
     * Numbers as formatNumber gives them; other text as it is.
     */
    public static String formatLabel(String text) {
        try {
            // parseDouble also accepts surrounding spaces and exponents, so "1e3" gives "1000".
            return formatNumber(Double.parseDouble(text));
        } catch (NumberFormatException e) {
            return text;
        }
    }

    public static String trimNumber(String text) { return formatLabel(text.trim()); }

    public static String normalizeNumber(String text) { return trimNumber(text); }

    public static String formatWithCommas(int value) {
        // Grouping uses the default locale's symbols; 1234567 gives "1,234,567" in an English
        // locale.
        return new DecimalFormat("#,##0").format(value);
    }

    public static String formatCount(int value) { return formatWithCommas(value); }

    /**
     * Rounds before formatting: (2.345, 2) gives "2.35".
     */
    public static String formatNumber(double value, int places) { return formatNumber(round(value, places)); }

    public static String formatDecimal(double value, int places) { return formatNumber(value, places); }

    /**
     * Rounds half up to the given number of decimal places.
     */
    public static Double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // Going through Double.toString makes 2.675 round to 2.68. Negative places round to tens
        // and beyond, so (1234, -1) gives 1230.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static Double roundTo(double value, int places) { return round(value, places); }

    public static String join(Collection<?> items, String separator) {
        StringBuilder text = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                text.append(separator);
            }
            // null items are appended as "null", and an empty collection gives "".
            text.append(item);
            first = false;
        }
        return text.toString();
    }

    public static String join(Object[] items, String separator) { return join(Arrays.asList(items), separator); }

    public static String joinStrings(Object[] items, String separator) { return join(items, separator); }

    public static String joinValues(Object[] values, String separator) { return join(values, separator); }

    /**
     * Left-pads each value with {@code pad} to {@code width} characters, e.g. {1, 2, 5} gives
     * "01:02:05".
     */
    public static String padAndJoin(int[] values, String separator, String pad, int width) {
        List<String> parts = new ArrayList<>();
        for (int value : values) {
            String part = String.valueOf(value);
            // Values already at the width or longer are kept whole, not cut.
            while (part.length() < width) {
                part = pad + part;
            }
            parts.add(part);
        }
        return join(parts, separator);
    }

    /**
     * Seconds as a clock, e.g. 3725 gives "01:02:05".
     */
    public static String formatTime(int seconds) { return TimeFormatter.formatClock(seconds); }

    public static String formatSeconds(int seconds) { return formatTime(seconds); }

    public static String[] formatTimes(Double[] seconds) {
        String[] result = new String[seconds.length];
        for (int i = 0; i < seconds.length; i++) {
            // intValue drops the fractional seconds, and a null element throws
            // NullPointerException.
            result[i] = formatTime(seconds[i].intValue());
        }
        return result;
    }

    /**
     * Seconds in short words, e.g. 3725 gives " 1 hr 2 min".
     */
    public static String formatDuration(int seconds) { return TimeFormatter.formatShortDuration(seconds); }

    /**
     * A stored exam time (seconds as text) as {hours, minutes}.
     */
    public static int[] toHourMinute(String storedSeconds) {
        // Only hours and minutes are kept, so leftover seconds are dropped; toInt also accepts
        // "3600.0".
        int[] hms = TimeFormatter.splitHms(toInt(storedSeconds));
        return new int[]{hms[0], hms[1]};
    }

    /**
     * Gives the same plain-seconds text that toHourMinute reads back.
     */
    public static String toStoredTime(int seconds) { return String.valueOf(seconds); }

    // ---- speech (SpeechPlayer) and screen

    /**
     * Speaks the text, telling the listener onStart and then onDone (utterance id "speech_id").
     * While the speech engine is not ready nothing is spoken and the listener is told onDone at
     * once, without onStart.
     */
    public static void speak(String text, UtteranceProgressListener listener) {
        SpeechPlayer player = SpeechPlayer.getInstance();
        if (listener == null) {
            // Without a listener, a null callback is passed and no events are sent.
            player.speak(text, null);
            return;
        }
        if (player.isReady()) {
            listener.onStart("speech_id");
        }
        // The listener must check for the id "speech_id", the one both events carry.
        player.speak(text, () -> listener.onDone("speech_id"));
    }

    /**
     * Starts the speech engine early, so that it is ready by the first real call.
     */
    public static void initialize(String text, UtteranceProgressListener listener) { speak(text, listener); }

    public static void stopSpeaking() { SpeechPlayer.getInstance().stopSpeaking(); }

    public static void stopPlayback() { stopSpeaking(); }

    public static void cleanup() { stopSpeaking(); }

    public static float dpToPx(float dp, Context context) {
        // Scales by the screen density: 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void storeColumnWidth(Context context, int width) {
        // Stored under "column_width"; code that reads the width must use the same key.
        AppPreferences.getInstance().addInt("column_width", width, false);
    }
}
