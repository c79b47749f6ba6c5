/*
 * Builds the display text for descriptive statistics. Formula strings for mean, median, mode,
 * variance, standard deviation, mean absolute deviation and coefficient of variation are joined
 * and styled through MathFormat, and most of them vary by CalcMode. createChartOutput first gets
 * labels and values, either by counting raw observations with countValues or by parsing two
 * parallel lists. It then posts chart creation to the UI thread and builds a percentage table on
 * the calling thread. The public static fields are shared by every call, so changing separator,
 * decimalPlaces, the headers or meanSymbol changes all later parsing and formatting.
 */
package algebra;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import app.quiz.ChartFactory;
import app.quiz.ChartStyle;
import app.util2.ListUtils;
import app.util2.PathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DescriptiveFormulas {
    /**
     * Built once when the class loads; every mean and deviation formula below embeds this symbol
     * for the mean.
     */
    public static String meanSymbol = MathFormat.fillPlaceholder("x", MathFormat.superscript);
    /**
     * In the code shown, this is read only when rounding the degree suffix added to pie chart
     * labels.
     */
    public static int decimalPlaces = 5;
    /**
     * countValues and the x split quote this, so it is matched literally, while the y split passes
     * it straight to String.split as a regular expression.
     */
    public static String separator = ",";
    /**
     * Text of the first cell in the key row that dataTable builds; frequencyHeader below starts
     * the frequency row.
     */
    public static String xHeader = "x";
    public static String frequencyHeader = "f";

    public static String coefficientOfVariation() {
        return coefficientOfVariationFor(CalcMode.UNGROUPED_NO_FREQ);
    }

    /**
     * The mode argument is not read, so every mode returns the same formula text.
     */
    public static String coefficientOfVariationFor(CalcMode mode) {
        String text = MathFormat.joinAlternatives("CV", "=", "Standard Deviation" + MathFormat.highlight + "Mean");
        return MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, text);
    }

    /**
     * Returns either a two-line notice, when there are more values than GraphPlotter.sampleCount,
     * or one centred table. The chart is built later on the UI thread, so it may appear after this
     * returns. The view's context must be an Activity and the view a ViewGroup, or the casts
     * throw. labels is read for the keys "xlabel", "ylabel" and "title".
     */
    public static List<String> createChartOutput(String dataText, String yValuesText, final ChartFactory.ChartType chartType, final View view, final Map<String, String> labels) {

        final String[] xLabels;
        final Double[] yValues;

        List<String> output = new ArrayList<String>(); // 返回值

        // An empty y text means dataText holds raw observations. These are counted so that each
        // distinct value becomes an x label and its count becomes the y value. Otherwise the two
        // texts are parallel lists, and y values past the last x label are dropped.
        if (yValuesText.equals("")) {
            Map<String, Object> counted = groupData(dataText);
            xLabels = (String[]) counted.get("xvalues");
            yValues = (Double[]) counted.get("yvalues");
        } else {
            xLabels = WorkingsFormatter.cleanArray(dataText.split(Pattern.quote(separator)));
            String[] yTexts = WorkingsFormatter.cleanArray(yValuesText.split(separator));
            // y values are cut to the number of x labels. When there are fewer y values than
            // labels, the table loop below follows the shorter y array.
            yValues = ListUtils.parseDoubles(Arrays.copyOf(yTexts, Math.min(yTexts.length, xLabels.length)));
        }

        final ChartFactory chartFactory = new ChartFactory(view.getContext());

        Map<String, List<String>> dataMap = new LinkedHashMap<String, List<String>>(); // 表格各列数据

        List<String> xValues = new ArrayList<String>();
        final List<String> yValueStrings = new ArrayList<String>();
        List<String> pieValues = new ArrayList<String>();
        List<String> degreeValues = new ArrayList<String>();

        final Double[] xIntValues = (chartType == ChartFactory.ChartType.Line
                || chartType == ChartFactory.ChartType.Point || chartType == ChartFactory.ChartType.Scatter)
                ? toDoubleArray(xLabels)
                : null;

        final View[] chartHolder = {null}; // 图表存放容器

        final ChartStyle options = new ChartStyle(); // 图表选项

        if (chartType == ChartFactory.ChartType.Bar) {
            // The chart gets a copy because the loop below can rewrite xLabels before this
            // Runnable runs.
            final String[] xLabelsCopy = xLabels.clone();

            ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                public void run() {

                    chartHolder[0] = chartFactory.createBarChartWithOptions(
                            yValues, xLabelsCopy, labels.get("ylabel"), labels.get("title"),
                            false, false);

                    GraphPlotter.addGraphToLayout(chartHolder[0], (ViewGroup) view);
                }
            });
        } else if (chartType == ChartFactory.ChartType.Pie) {
            // The copy matters most here, since the loop adds a degree suffix to each pie label in
            // xLabels; the chart keeps the plain labels.
            final String[] xLabelsCopy = xLabels.clone();

            // These style settings are applied only to pie charts.
            options.padding = 0;
            options.rotated = true;
            options.showValues = true;
            options.palette = ChartFactory.palette;
            options.textSize = 9;
            options.smooth = true;
            options.lineWidth = 5;

            Runnable forCall;

            ((Activity) view.getContext()).runOnUiThread(forCall = new Runnable() {
                public void run() {

                    chartHolder[0] = chartFactory.buildPieChart(yValues, xLabelsCopy,
                            labels.get("ylabel"), labels.get("title"), options);

                    GraphPlotter.addGraphToLayout(chartHolder[0], (ViewGroup) view);
                }
            });
        } else if (chartType == ChartFactory.ChartType.Scatter) {
            ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    chartHolder[0] = chartFactory.createScatterChart(yValues, xIntValues, labels.get("ylabel"));

                    GraphPlotter.addGraphToLayout(chartHolder[0], (ViewGroup) view);
                }
            });
        } else {
            // lineStyle is the same object as options, so setting showLegend changes options
            // itself. This branch handles Line, Point and any other chart type not tested above.
            final ChartStyle lineStyle = options;
            lineStyle.showLegend = true;

            Runnable lineTask;

            ((Activity) view.getContext()).runOnUiThread(lineTask = new Runnable() {
                public void run() {

                    chartHolder[0] = chartFactory.createSingleLineChart(yValues, xIntValues,
                            labels.get("ylabel"), xIntValues == null ? xLabels : null, labels.get("title"), lineStyle);

                    GraphPlotter.addGraphToLayout(chartHolder[0], (ViewGroup) view);

                }
            });
        }

        int size = yValues.length;

        // Charts are already posted by this point, so a large data set still gets its chart, just
        // without the table.
        if (size > GraphPlotter.sampleCount) {
            output.add("Workings not shown because data size exceeds " + GraphPlotter.sampleCount
                    + ".");
            output.add("You can change this limit from the Settings menu.");

            return output;
        }

        // If the values sum to zero, the divisions below give NaN or Infinity instead of throwing.
        double total = ListUtils.sum(yValues);

        for (int i = 0; i < size; i++) {
            String label = xLabels[i];

            double value = yValues[i];
            // For example, with values 2, 3 and 5 the total is 10. The value 3 gives 0.3, shown as
            // 30 percent and 108 degrees.
            double percentage = value / total;

            double degree = percentage * 360;

            String percentageWorkings = MathFormat.joinAlternatives(value + "*100" + MathFormat.highlight + total, "=", "" + (100 * percentage));
            String degreeWorkings = MathFormat.joinAlternatives(value + "*360" + MathFormat.highlight + total, "=", "" + degree);

            percentageWorkings = MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, percentageWorkings);
            degreeWorkings = MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, degreeWorkings);

            degreeValues.add(degreeWorkings);

            if (chartType == ChartFactory.ChartType.Pie) {  // 饼状图比较特殊
                // Pie labels get their share in degrees, rounded to decimalPlaces, in parentheses.
                // This changes xLabels, which is later used for the first table column.
                xLabels[i] = label + " (" + ListUtils.formatDecimal(degree, decimalPlaces) + "°)";
            }

            yValueStrings.add(value + "");
            pieValues.add(percentageWorkings);

        }

        // Each column gets one extra entry so the final row shows the total under the y column,
        // with blanks elsewhere.
        List<String> tempXValues = ListUtils.toList(xLabels);
        tempXValues.add("");
        yValueStrings.add("Total Value = " + total);
        pieValues.add("");
        degreeValues.add("");

        // The LinkedHashMap keeps the columns in insertion order. If the "xlabel" and "ylabel"
        // values are equal, the second put replaces the first column.
        dataMap.put(labels.get("xlabel"), tempXValues);
        dataMap.put(labels.get("ylabel"), yValueStrings);
        dataMap.put("Percentage / 100%", pieValues);

        // Degree workings are worked out for every chart type, but the column is shown only for
        // pie charts.
        if (chartType == ChartFactory.ChartType.Pie)
            dataMap.put("Degree / 360 *deg*", degreeValues);

        output.add(MathFormat.buildCenteredTable(dataMap));

        return output;
    }

    /**
     * Returns the indices "0" to size minus one as strings; zero or a negative size gives an empty
     * list.
     */
    public static List<String> indexList(int size) {
        List<String> output = new ArrayList<String>();

        for (int i = 0; i < size; i++) {
            output.add(i + "");
        }

        return output;
    }

    public static Map<String, Object> groupData(String text) {
        return countValues(text, SortKey.KEY);
    }

    /**
     * Splits on the literal separator, trims each item and counts occurrences. It returns parallel
     * arrays under "xvalues" (String[]) and "yvalues" (Double[]). Keys stay strings, so sorting by
     * key is lexicographic. For example, "3, 1,3" counts "3" twice and "1" once, which gives
     * xvalues ["1","3"] and yvalues [1.0, 2.0]. String.split drops trailing empty items, but an
     * empty text still yields one key "" with count 1.
     */
    public static Map<String, Object> countValues(String text, SortKey sort) {
        String[] array = text.split(Pattern.quote(separator));

        int size = array.length;

        Map<String, Double> output0 = new LinkedHashMap<String, Double>();

        for (int i = 0; i < size; i++) {
            String item = array[i].trim();
            // A repeated item adds 1 to its stored count; the first time it is seen it starts at
            // 1.
            double value = output0.containsKey(item) ? output0.get(item) + 1 : 1;

            output0.put(item, value);
        }

        List<Pair<String, Double>> sortedMap = sortPairs(output0, sort);
        Map<String, Object> output = new LinkedHashMap<String, Object>();

        List<String> keys = new ArrayList<String>();
        List<Double> values = new ArrayList<Double>();

        for (int i = 0, len = sortedMap.size(); i < len; i++) {
            keys.add(sortedMap.get(i).first);
            values.add(sortedMap.get(i).second);
        }

        output.put("xvalues", ListUtils.toStringArray(keys));
        output.put("yvalues", ListUtils.toDoubleArray(values));

        return output;
    }

    public static String meanAbsoluteDeviation() {
        return meanAbsoluteDeviationFor(CalcMode.UNGROUPED_NO_FREQ);
    }

    /**
     * UNGROUPED_FREQ and the final branch, which covers GROUPED, build the same text weighted by f
     * over the sum of f. Only UNGROUPED_NO_FREQ divides by n.
     */
    public static String meanAbsoluteDeviationFor(CalcMode mode) {
        String text;

        if (mode == CalcMode.UNGROUPED_NO_FREQ)
            text = MathFormat.joinAlternatives("MAD", "=", MathFormat.sumSymbol + MathFormat.fillPlaceholder(MathFormat.fillPlaceholder("x - " + meanSymbol, MathFormat.semicolonWrap), MathFormat.tildeWrap) + MathFormat.highlight + "n");
        else if (mode == CalcMode.UNGROUPED_FREQ)
            text = MathFormat.joinAlternatives("MAD", "=", MathFormat.sumSymbol + "f" + MathFormat.fillPlaceholder(MathFormat.fillPlaceholder("x - " + meanSymbol, MathFormat.semicolonWrap), MathFormat.tildeWrap) + MathFormat.highlight
                    + MathFormat.sumSymbol + "f");
        else
            text = MathFormat.joinAlternatives("MAD", "=", MathFormat.sumSymbol + "f" + MathFormat.fillPlaceholder(MathFormat.fillPlaceholder("x - " + meanSymbol, MathFormat.semicolonWrap), MathFormat.tildeWrap) + MathFormat.highlight
                    + MathFormat.sumSymbol + "f");

        return MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, text);
    }

    public static String mean() {
        return meanFor(CalcMode.UNGROUPED_NO_FREQ);
    }

    public static String meanFor(CalcMode mode) {
        String text;

        if (mode == CalcMode.UNGROUPED_NO_FREQ)
            text = MathFormat.joinAlternatives("Mean", "=", meanSymbol, "=", MathFormat.sumSymbol + "x" + MathFormat.highlight + "n");
        else if (mode == CalcMode.UNGROUPED_FREQ)
            text = MathFormat.joinAlternatives("Mean", "=", meanSymbol, "=", MathFormat.sumSymbol + "fx" + MathFormat.highlight + MathFormat.sumSymbol + "f");
        else
            text = MathFormat.joinAlternatives("Mean", "=", meanSymbol, "=", MathFormat.sumSymbol + "fx" + MathFormat.highlight + MathFormat.sumSymbol + "f");

        return MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, text);
    }

    /**
     * For grouped data the result is the styled expression followed by plain lines, separated by
     * br tags, that define each symbol. The other modes give a sorted-position rule.
     */
    public static String medianFor(CalcMode mode) {
        String text;

        if (mode == CalcMode.UNGROUPED_NO_FREQ)
            text = MathFormat.joinAlternatives("Median", "=", "value of x at", "n + 1" + MathFormat.highlight + "2", "th position after sorting");
        else if (mode == CalcMode.UNGROUPED_FREQ)
            text = MathFormat.joinAlternatives("Median", "=", "value of x at", MathFormat.sumSymbol + "f + 1" + MathFormat.highlight + "2", "th position after sorting");
        else
            text = MathFormat.joinAlternatives("Median", "=", "L_(m)", "+", "0.5n - F_(b)" + MathFormat.highlight + "f_(m)", "i");

        text = MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, text);

        if (mode == CalcMode.GROUPED) {
            text += "L_(m) = the lower boundary of the median class <br/>" +
                    "n = the total frequency = *sum* f<br/>" +
                    "f_(m) = the frequency of the median class <br/>" +
                    "F_(b) = the cumulative frequency before median class <br/>" +
                    "i = the class width";
        }

        return text;
    }

    /**
     * A formula exists only for grouped data; other modes wrap an empty string and add no legend.
     */
    public static String modeFor(CalcMode mode) {
        String text;
        if (mode == CalcMode.GROUPED)
            text = MathFormat.joinAlternatives("Mode", "=", "L_(m)", "+", "f_(b)" + MathFormat.highlight + "f_(b) + f_(a)", "i");
        else
            text = "";

        text = MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, text);

        if (mode == CalcMode.GROUPED) {
            text += "L_(m) = the lower boundary of the modal class <br/>" + "" +
                    "f_(b) = the modal frequency less the frequency of the class before <br/>" +
                    "f_(a) = the modal frequency less the frequency of the class after <br/>" +
                    "i = the class width";
        }

        return text;
    }

    /**
     * Sorts the given list in place by midpoint, ascending, and returns that same list.
     */
    public static List<GroupedInterval> sortByValue(List<GroupedInterval> list) {
        Collections.sort(list, new Comparator<GroupedInterval>() {
            @Override
            public int compare(GroupedInterval interval1, GroupedInterval interval2) {
                return Double.valueOf(interval1.midpoint).compareTo(Double.valueOf(interval2.midpoint));
            }
        });

        return list;
    }

    public static <T, E> List<Pair<T, E>> sortedPairsByValue(Map<T, E> map) {
        return sortPairs(map, SortKey.VALUE);
    }

    /**
     * Orders pairs by value or by key. Two Doubles or two Integers compare numerically; any other
     * mix compares by string form, so "10" sorts before "9". Collections.sort is stable, so ties
     * keep the map's iteration order.
     */
    public static <T, E> List<Pair<T, E>> sortPairs(Map<T, E> map, final SortKey sort) {
        List<Pair<T, E>> list = ListUtils.toPairList(map);

        Collections.sort(list, (sort == SortKey.VALUE)
                ? new Comparator<Pair<T, E>>() {
            @Override
            public int compare(Pair<T, E> c1, Pair<T, E> c2) {
                if (c1.second instanceof Double && c2.second instanceof Double) {
                    return ((Double) c1.second).compareTo((Double) c2.second);
                } else if (c1.second instanceof Integer && c2.second instanceof Integer) {
                    return ((Integer) c1.second).compareTo((Integer) c2.second);
                }

                return String.valueOf(c1.second).compareTo(String.valueOf(c2.second));
            }
        }
                : new Comparator<Pair<T, E>>() {
            @Override
            public int compare(Pair<T, E> c1, Pair<T, E> c2) {
                if (c1.first instanceof Double && c2.first instanceof Double) {
                    return ((Double) c1.first).compareTo((Double) c2.first);
                } else if (c1.first instanceof Integer && c2.first instanceof Integer) {
                    return ((Integer) c1.first).compareTo((Integer) c2.first);
                }

                return String.valueOf(c1.first).compareTo(String.valueOf(c2.first));
            }
        });

        return list;
    }

    public static String standardDeviation() {
        return standardDeviationFor(CalcMode.UNGROUPED_NO_FREQ);
    }

    /**
     * In the two f branches, replace is called only on the last string literal, the one holding
     * the {0} token. The sum symbol therefore ends up in front of the final f.
     */
    public static String standardDeviationFor(CalcMode mode) {
        String text;

        if (mode == CalcMode.UNGROUPED_NO_FREQ)
            text = MathFormat.joinAlternatives("SD = sqr(Variance)", "=",
                    "sqr(" + MathFormat.sumSymbol + "(x - " + meanSymbol + ")^(2)/n)");
        else if (mode == CalcMode.UNGROUPED_FREQ)
            text = MathFormat.joinAlternatives("SD = sqr(Variance)", "=",
                    "sqr(" + MathFormat.sumSymbol + "f(x - " + meanSymbol + ")^(2)/{0}f)".replace("{0}", MathFormat.sumSymbol));
        else
            text = MathFormat.joinAlternatives("SD = sqr(Variance)", "=",
                    "sqr(" + MathFormat.sumSymbol + "f(x - " + meanSymbol + ")^(2)/{0}f)".replace("{0}", MathFormat.sumSymbol));

        return MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, text);
    }

    /**
     * This and the three helpers below label a sum with its value. For example, formatSumFx(12.0)
     * gives the sum symbol followed by "fx = 12.0".
     */
    public static String formatFrequency(double value) {
        return MathFormat.sumSymbol + "f = " + value;
    }

    public static String formatDeviation(double value) {
        String text = "f" + MathFormat.fillPlaceholder(MathFormat.fillPlaceholder("x - " + meanSymbol, MathFormat.semicolonWrap), MathFormat.tildeWrap);
        return MathFormat.sumSymbol + text + " = " + value;
    }

    public static String formatSquaredDeviation(double value) {
        String text = "f(x - " + meanSymbol + ")^(2)";
        return MathFormat.sumSymbol + text + " = " + value;
    }

    public static String formatSumFx(double value) {
        return MathFormat.sumSymbol + "fx = " + value;
    }

    public static <T> String dataTable(Map<Double, T> map) {
        return dataTable(map, false, 0, false, 0);
    }

    /**
     * Builds two pipe-separated rows: the x header followed by each key, and the f header followed
     * by each frequency, in the map's iteration order. An entry is coloured in both rows when its
     * frequency equals purpleFreq or its key equals purpleKey, with the matching flag set. The
     * test uses exact double equality. For example, {1.0=2, 4.0=3} gives "x|1.0|4.0" and
     * "f|2.0|3.0".
     */
    public static <T> String dataTable(
            Map<Double, T> map,
            boolean highlightFreq, double purpleFreq,
            boolean highlightKey, double purpleKey
    ) {
        String header1 = xHeader;
        String header2 = frequencyHeader;

        for (double x : map.keySet()) {
            Double f = ListUtils.toDouble(map.get(x));

            // highlight matching entries
            if ((highlightFreq && f == purpleFreq) || (highlightKey && x == purpleKey)) {
                header1 += "|" + MathFormat.fillPlaceholder(x + "", MathFormat.colorPurple);
                header2 += "|" + MathFormat.fillPlaceholder(f + "", MathFormat.colorPurple);
                continue;
            }

            header1 += "|" + x;
            header2 += "|" + f;
        }

        String row1 = MathFormat.joinAlternatives(header1);
        String row2 = MathFormat.joinAlternatives(header2);

        return MathFormat.wrapWithStyle(MathFormat.FormatStyle.DATA, row1, row2);
    }

    public static String variance() {
        return varianceFor(CalcMode.UNGROUPED_NO_FREQ);
    }

    public static String varianceFor(CalcMode mode) {
        String text;

        if (mode == CalcMode.UNGROUPED_NO_FREQ)
            text = MathFormat.joinAlternatives("Variance", "=", MathFormat.sumSymbol + "(x - " + meanSymbol
                    + ")^(2)" + MathFormat.highlight + "n");
        else if (mode == CalcMode.UNGROUPED_FREQ)
            text = MathFormat.joinAlternatives("Variance", "=", MathFormat.sumSymbol + "f(x - " + meanSymbol
                    + ")^(2)" + MathFormat.highlight + MathFormat.sumSymbol + "f");
        else
            text = MathFormat.joinAlternatives("Variance", "=", MathFormat.sumSymbol + "f(x - " + meanSymbol
                    + ")^(2)" + MathFormat.highlight + MathFormat.sumSymbol + "f");

        return MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, text);
    }

    /**
     * Returns null as soon as any item fails PathUtils.isNumeric, so callers get either a full
     * array or null. An empty input gives an empty array.
     */
    public static Double[] toDoubleArray(String[] array) {
        int length = array.length;
        Double[] output = new Double[length];

        for (int i = 0; i < length; i++) {
            if (!PathUtils.isNumeric(array[i])) {
                return null;
            }

            output[i] = ListUtils.toDouble(array[i]);
        }

        return output;
    }

    /**
     * The formula methods test UNGROUPED_NO_FREQ and UNGROUPED_FREQ by name and handle any other
     * value in their final else branch.
     */
    public enum CalcMode {
        UNGROUPED_NO_FREQ, UNGROUPED_FREQ, GROUPED
    }

    /**
     * Chooses whether sortPairs orders by each pair's second element (VALUE) or its first (KEY).
     */
    public enum SortKey {
        VALUE, KEY
    }
}
