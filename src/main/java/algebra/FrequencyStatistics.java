package algebra;

import android.util.Pair;

import app.util2.DataTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static algebra.DescriptiveFormulas.*;
import static algebra.MathFormat.*;
import static algebra.MathFormat.FormatStyle.DATA;
import static algebra.MathFormat.FormatStyle.EXPRESSION;
import static app.util2.ListUtils.*;

/*
 * Computes descriptive statistics for data given as values with their
 * frequencies: mean, median, mode, range, variance, standard deviation,
 * mean absolute deviation and coefficient of variation, each with
 * optional step-by-step workings collected in steps.
 */
public class FrequencyStatistics {
    // Calculation mode used for the step headers
    public static DescriptiveFormulas.CalcMode groupingMode = DescriptiveFormulas.CalcMode.UNGROUPED_FREQ;
    // Values from the first input, one per data point
    public List<Double> values = new ArrayList<>();
    // Frequency (count) for each corresponding value
    public List<Double> frequencies = new ArrayList<>();
    // Category/class labels parallel to values
    public List<String> labels = new ArrayList<>();
    // Number of data points
    public int count = 0;
    // Number of labels
    public int labelCount = 0;
    // Accumulates step-by-step workings shown to the user
    public List<String> steps = new ArrayList<>();
    // Maps each label to its value
    public Map<String, Double> labeledValues = new LinkedHashMap<>();
    // Maps each value to its frequency
    public Map<Double, Double> frequencyMap = new LinkedHashMap<>();

    public FrequencyStatistics(String data, String frequency){
        load(data, frequency, "");
    }

    // Builds the frequencyMap from parallel values and frequencies lists
    private void buildFrequencyMap(){
        Double frequency, value;
        for(int i = 0; i < count; i++){
            value = values.get(i);
            frequency = frequencies.get(i);
            // A repeated value adds its frequency to its earlier entry, so frequencyMap can hold
            // fewer entries than count while keeping the same total frequency.
            frequencyMap.put(value, frequencyMap.containsKey(value) ?
                    frequencyMap.get(value) + frequency : frequency);
        }
    }

    // Builds labeledValues map from parallel labels and values lists
    private void buildLabeledMap(){
        String label;
        Double value;
        for(int i = 0; i < count; i++){
            label = labels.get(i);
            value = values.get(i);
            // A repeated label overwrites its earlier entry; with custom labels shorter than
            // values, labels.get(i) throws once i reaches labelCount.
            labeledValues.put(label, value);
        }
    }

    // Loads all input strings, parses to Double lists, and populates
    // labeledValues and frequencyMap
    private void load(String value, String frequency, String customLabel){
        /*
         * Split the separated input into lists of numbers
         */
        String[] rawValue = value.split(Pattern.quote(separator));
        String[] rawFrequency = frequency.split(Pattern.quote(separator));
        // Values and frequencies are parsed independently, and count comes from values alone;
        // every loop reads frequencies.get(i) for i below count, so the frequency input needs at
        // least as many entries as the value input.
        values = asMutableList(parseDoubles(rawValue));
        frequencies = asMutableList(parseDoubles(rawFrequency));
        count = values.size();
        // Labels default to an index list of the same length as values; custom labels are split by
        // the same separator and may differ in length, which is why labelCount is kept apart from
        // count.
        labels = customLabel.equals("") ?
            indexList(count) :
            asMutableList(customLabel.split(Pattern.quote(separator)));
        labelCount = labels.size();
        // The maps are built after count is set, because both loops run to count.
        buildLabeledMap();
        buildFrequencyMap();
    }

    /*
     * Finds the coefficient of variation
     */
    public Double coefficientOfVariation(){
        return coefficientOfVariationSteps(false, true);
    }

    /*
     * Gets the coefficient of variation
     * Using the formula CV = σ/x̄.
     */
    public Double coefficientOfVariationSteps(boolean printDataTable,
            boolean printHeader){
        Double result, sd, mean;
        List<String> output = new ArrayList<>();
        if(printDataTable){
            steps.clear();
        }
        if(printHeader){
            String mode = coefficientOfVariationFor(groupingMode);
            steps.add(mode);
        }
        sd = standardDeviation();
        // Passing printHeader false keeps the mean's workings out of steps, while
        // standardDeviation above already adds its own and the variance's workings.
        mean = meanSteps(false, false);
        // Unlike the other results here this ratio is not rounded; for example sd 2.0 and mean 3.0
        // give 0.666... in full.
        result = sd / mean;
        // CV = sd / mean
        String expression = joinAlternatives("CV",
            "=",
            sd.toString() + highlight + mean.toString());
        output.add(wrapWithStyle(EXPRESSION, expression));
        output.add("CV = " + result);
        if(printHeader){
            steps.addAll(output);
        }
        return result;
    }

    /*
     * Finds the mean absolute deviation
     */
    public Double meanAbsoluteDeviation(){
        return meanAbsoluteDeviationSteps(false, true);
    }

    /*
     * Gets the mean absolute deviation
     * Using the formula MAD = Σ(|xi - x̄| * freq) / Σfreq.
     */
    public Double meanAbsoluteDeviationSteps(boolean printDataTable,
            boolean printHeader){
        Double frequency, sd, val, value, net, result, total, mean;
        List<String> output = new ArrayList<>();
        DataTable data = new DataTable();
        if(printDataTable){
            steps.clear();
        }
        if(printHeader){
            String mode = meanAbsoluteDeviationFor(groupingMode);
            steps.add(mode);
        }
        // mean() is called with printHeader true, so the mean's table and result are added to
        // steps ahead of this table.
        mean = mean();
        data.addColumn("x");
        data.addColumn("f");
        data.addColumn("x - " + meanSymbol);
        String header = "x - " + meanSymbol;
        // Wrap to indicate absolute value is being taken
        header = fillPlaceholder(header, semicolonWrap);
        header = fillPlaceholder(header, tildeWrap);
        data.addColumn(header);
        data.addColumn("f" + header);
        net = 0d;
        total = 0d;
        // Add row for each data point, subtracting the mean, and finding absolute value
        for(int i = 0; i < count; i++){
            value = values.get(i);
            frequency = frequencies.get(i);
            sd = value - mean; // deviation from the mean
            val = Math.abs(sd); // absolute deviation
            result = frequency * val;
            net += result;
            total += frequency;
            data.addRow("" + value, "" + frequency,
                    value + " - " + mean + " = " + sd, "" + val,
                    frequency + "*" + val + " = " + result);
        }
        // Add row displaying sums
        data.addRow("", sumSymbol + "f = " + total,
                "", "",
                formatDeviation(net));
        // Dividing by the summed frequencies, not by count, weights each value by how often it
        // occurs; a zero total gives NaN or infinity rather than an exception.
        result = roundTo(net / total, decimalPlaces);
        output.add(SolutionHtml.lineBreak + buildCenteredTable(data.toColumnMap()));
        String expression = joinAlternatives("MAD",
                "=",
                net + highlight + total);
        output.add(wrapWithStyle(EXPRESSION, expression));
        output.add("MAD = " + result);
        if(printHeader){
            steps.addAll(output);
        }
        return result;
    }

    /*
     * Gets the mean.
     */
    public Double mean(){
        return meanSteps(false, true);
    }

    /*
     * Gets the mean
     * Using the formula x̄ = Σ(freq * x)/Σfreq.
     */
    public Double meanSteps(boolean printDataTable, boolean printHeader){
        Double frequency, value, result, fx, sumOfFrequency, sumOfFx;
        List<String> output = new ArrayList<>();
        DataTable dataTable = new DataTable();
        String headerSymbol = meanSymbol;
        if(printDataTable){
            steps.clear();
        }
        // The header is added to output, so it reaches steps only when printHeader is true, like
        // the rest of the workings.
        output.add(meanFor(DescriptiveFormulas.CalcMode.UNGROUPED_FREQ));
        dataTable.addColumn("x");
        dataTable.addColumn("f");
        dataTable.addColumn("fx");
        sumOfFrequency = sumOfFx = 0d;
        for(int i = 0; i < count; i++){
            value = values.get(i);
            frequency = frequencies.get(i);
            fx = frequency * value;
            sumOfFrequency += frequency;
            sumOfFx += fx;
            dataTable.addRow("" + value, "" + frequency,
                    frequency + "*" + value + " = " + fx);

        }
        dataTable.addRow("", sumSymbol + "f = " + sumOfFrequency,
                        sumSymbol + "fx = " + sumOfFx);
        output.add(SolutionHtml.lineBreak + buildCenteredTable(dataTable.toColumnMap()));
        // For x = 1, 2 with f = 3, 1: Σfx = 3 + 2 = 5, Σf = 4, mean = 1.25 before rounding.
        result = roundTo(sumOfFx / sumOfFrequency, decimalPlaces);
        String formula = joinAlternatives(headerSymbol, "=",
                sumOfFx + highlight + sumOfFrequency);
        output.add(wrapWithStyle(EXPRESSION, formula));
        output.add(headerSymbol + " = " + result);
        if(printHeader){
            steps.addAll(output);
        }
        return result;
    }

    /*
     * Gets the median.
     */
    public Double median(){
        return medianSteps(false, true);
    }

    /*
     * Gets the median with the steps, taking the value of x at
     * cumulative frequency position (Σf + 1) / 2.
     */
    public Double medianSteps(boolean printDataTable, boolean printHeader){
        Double frequency, median1, result, sum, n, value;
        List<Pair<Double, Double>> sortedFrequency;
        List<String> output = new ArrayList<>();
        int i, num1, num2;
        if(printDataTable){
            steps.clear();
        }
        output.add(medianFor(groupingMode));
        // position of the median among all observations
        sum = sumOf(frequencies);
        // The median position counts observations, not distinct values; Σf = 4 gives 2.5, so
        // positions 2 and 3 are averaged, while Σf = 5 gives 3, a single position.
        n = (sum + 1.0) / 2.0;
        output.add(sumSymbol + "f = " +
                join(frequencies, " + ") + " = " + sum);
        // The cumulative scan needs the values in ascending order; frequencyMap is sorted by its
        // keys here because the lists keep input order.
        sortedFrequency = sortPairs(frequencyMap, DescriptiveFormulas.SortKey.KEY);
        // sum is reused as the running cumulative frequency from this point on.
        sum = 0d;
        String valueRow = fillPlaceholder("x", starWrap);
        String frequencyRow = fillPlaceholder("freq.", starWrap);
        String cumulativeFrequencyRow = fillPlaceholder(
                "cum. freq.",
                starWrap);
        num1 = toInt(Math.floor(n));
        num2 = toInt(Math.ceil(n));
        if(num1 == num2){
            output.add("Median = value of x at cummulative frequency value of " + num1);
        }else{
            output.add("Median = average value of x at positions " + num1 + " and " +
                    num2);
        }
        median1 = 0d;
        Double median2 = 0d;
        boolean flag;
        boolean median1Found = false;
        boolean median2Found = false;
        Pair<Double, Double> entry;
        // One pass per distinct value: sortedFrequency has one entry for each.
        for(i = 0; i < sortedFrequency.size(); i++){
            entry = sortedFrequency.get(i);
            frequency = entry.second;
            value = entry.first;
            sum += frequency;
            flag = false;
            // The first value whose cumulative frequency reaches the lower position is median1;
            // both checks can succeed on the same value when the two positions fall in one group.
            if(!median1Found && (sum >= num1)){
                median1 = value;
                median1Found = true;
                flag = true;
            }
            if(!median2Found && (sum >= num2)){
                median2 = value;
                median2Found = true;
                flag = true;
            }
            // Rows for the value(s) holding the median positions are shown in purple.
            if(flag) {
                valueRow += "|" + fillPlaceholder(value, colorPurple);
                frequencyRow += "|" + fillPlaceholder(frequency,
                        colorPurple);
                cumulativeFrequencyRow += "|" +
                        fillPlaceholder(sum, colorPurple);
            }else {
                valueRow += "|" + value;
                frequencyRow += "|" + frequency;
                cumulativeFrequencyRow += "|" + sum;
            }
        }
        valueRow = formatPattern("[{0}]", valueRow);
        frequencyRow = formatPattern("[{0}]", frequencyRow);
        cumulativeFrequencyRow = formatPattern("[{0}]", cumulativeFrequencyRow);
        output.add(SolutionHtml.lineBreak + wrapWithStyle(DATA, valueRow, frequencyRow,
                cumulativeFrequencyRow));
        // With one position median1 and median2 are the same value, so this average returns that
        // value unchanged.
        result = (median1 + median2) / 2d;
        // The averaging formula is shown only when the two middle values differ.
        if(!median1.equals(median2)){
            String formula = joinAlternatives("Median", "=",
                median1 + " + " + median2 +
                highlight + "2");
            output.add(wrapWithStyle(EXPRESSION, formula));
        }
        output.add("Median = " + result);
        if(printHeader){
            steps.addAll(output);
        }
        return result;
    }

    /*
     * Gets the mode.
     */
    public Double mode(){
        return modeSteps(false, true);
    }

    /*
     * Gets the mode with the workings: the value with the highest frequency.
     */
    public Double modeSteps(boolean printDataTable, boolean printHeader){
        List<String> output = new ArrayList<>();
        if(printDataTable){
            steps.clear();
        }
        Double highestFrequency = max(frequencies);
        // indexOf returns the first match, so among tied highest frequencies the earliest value in
        // input order becomes the mode.
        int index = frequencies.indexOf(highestFrequency);
        Double result = values.get(index);
        output.add(dataTable(frequencyMap, false, 0D, true, result));
        output.add("Mode = x with the highest frequency");
        output.add("Mode = " + result);
        if(printHeader){
            steps.addAll(output);
        }
        return result;
    }

    /*
     * Gets the range.
     */
    public Double range(){
        return rangeSteps(false, true);
    }

    /*
     * Gets the range with the workings.
     * Using the formula R = max(x) − min(x).
     */
    public Double rangeSteps(boolean printDataTable, boolean printHeader){
        Double range, max, min;
        List<String> output = new ArrayList<>();
        if(printDataTable){
            steps.clear();
        }
        max = max(values);
        min = min(values);
        // Range uses the distinct values only and ignores the frequencies.
        range = max - min;
        output.add(dataTable(frequencyMap));
        output.add("Range = maximum x - minimum x");
        output.add(formatPattern("Range = {0} - {1}", max, min));
        output.add("Range = " + range);
        if(printHeader){
            steps.addAll(output);
        }
        return range;
    }

    /*
     * Gets the standard deviation.
     */
    public Double standardDeviation(){
        return standardDeviationSteps(false, true);
    }

    /*
     * Gets the standard deviation with the steps.
     * Using the formula σ = sqr (σ²).
     */
    public Double standardDeviationSteps(boolean printDataTable,
                    boolean printHeader){
        Double result, var;
        List<String> output = new ArrayList<>();
        if(printDataTable){
            steps.clear();
        }
        if(printHeader){
            String header = standardDeviationFor(groupingMode);
            steps.add(header);
        }
        // variance() with printHeader true adds the variance header, table and result to steps
        // before the standard deviation lines.
        var = variance();
        // The square root is taken of the already rounded variance, then rounded again.
        result = roundTo(Math.sqrt(var), decimalPlaces);
        output.add("Standard Deviation = sqr(Variance) = sqr(" + var + ")");
        output.add("Standard Deviation = " + result);
        if(printHeader){
            steps.addAll(output);
        }
        return result;
    }

    /*
     * Gets the variance.
     */
    public Double variance(){
        return varianceSteps(false, true);
    }

    /*
     * Gets the variance with the workings.
     * Using the formula σ² = Σf(xi − x̄)² / Σf.
     */
    public Double varianceSteps(boolean printDataTable, boolean printHeader){
        Double frequency, mean, square, subtotal, result, total, totalFrequency,
            value;
        List<String> output = new ArrayList<>();
        DataTable data = new DataTable();
        if(printDataTable){
            steps.clear();
        }
        if(printHeader){
            String mode = varianceFor(groupingMode);
            steps.add(mode);
        }
        // mean() adds the mean's workings to steps before this variance table.
        mean = mean();
        totalFrequency = total = 0d;
        // columns of the table
        data.addColumn("x");
        data.addColumn("f");
        data.addColumn("x - " + meanSymbol);
        String header = "(x - " + meanSymbol + ")^(2)";
        data.addColumn(header);
        data.addColumn("f" + header);
        // Process loop for each data point
        for(int i = 0; i < count; i++){
            value = values.get(i);
            frequency = frequencies.get(i);
            // Add new row to the table displaying results of formula at each step
            subtotal = value - mean; // deviation from the mean
            square = Math.pow(subtotal, 2.0); // squared deviation
            result = frequency * square;
            // Each row contributes f·(x − x̄)²; for x = 5, f = 2 and a mean of 3 that is 2·4 = 8.
            total += result; // weighted by the frequency
            totalFrequency += frequency;
            data.addRow("" + value, "" + frequency,
                    value + " - " + mean + " = " + subtotal,
                    square.toString(),
                    frequency.toString() + "*" + square + " = " + result);
        }
        // After values are processed, append final row showing totals of calculations
        data.addRow("", sumSymbol + "f = " +
                totalFrequency, "", "",
                sumSymbol + "f" + header + " = " + total);
        // This is the population form, dividing by Σf rather than Σf − 1.
        result = roundTo(total / totalFrequency, decimalPlaces);
        output.add(SolutionHtml.lineBreak + buildCenteredTable(data.toColumnMap()));
        String formula = joinAlternatives("Variance", "=",
                total + highlight + totalFrequency);
        output.add(wrapWithStyle(EXPRESSION, formula));
        output.add("Variance = " + result);
        if(printHeader){
            steps.addAll(output);
        }
        return result;
    }

}
