package algebra;

import android.util.Pair;

import app.util2.DataTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static algebra.DescriptiveFormulas.*;
import static algebra.MathFormat.*;
import static algebra.MathFormat.FormatStyle.EXPRESSION;
import static app.util2.ListUtils.*;

/*
 * Computes descriptive statistics for a raw data set: mean, median,
 * mode, range, variance, standard deviation, mean absolute deviation
 * and coefficient of variation, each with optional step-by-step
 * workings collected in steps.
 */
public class DataStatistics{
    // Raw numeric values, parallel to labels
    public List<Double> values = new ArrayList<>();
    // Category/class labels parallel to values
    public List<String> labels = new ArrayList<>();
    // Number of raw data points
    public int count = 0;
    // Number of labels
    public int labelCount = 0;
    // Accumulates step-by-step workings shown to the user
    public List<String> steps = new ArrayList<>();
    // Maps each label to its value
    public Map<String, Double> labeledValues = new LinkedHashMap<>();

    public DataStatistics(String data){
        load(data, "");
    }

    // Builds the labeled values map from parallel labels and values lists
    private void buildLabeledMap(){
        String label;
        Double value;
        for(int i = 0; i < count; i++){
            label = labels.get(i);
            value = values.get(i);
            labeledValues.put(label, value);
        }
    }

    // Builds a frequency map from the data values — each unique value
    // maps to the number of times it appears in the dataset
    private Map<Double, Integer> countFrequencies(){
        Map<Double, Integer> frequencies = new LinkedHashMap<>();
        Double value;
        for(int i = 0; i < count; i++){
            value = values.get(i);
            // Counts occurrences of each exact Double value; the map keeps the order in which each
            // value first appears.
            Integer frequency = frequencies.containsKey(value) ? frequencies.get(value) + 1 : 1;
            frequencies.put(value, frequency);
        }
        return frequencies;
    }

    /*
     * Finds the coefficient of variation
     */
    public Double coefficientOfVariation(){
        return coefficientOfVariationSteps(false, true);
    }

    /*
     * Gives the value of the coefficient of variation
     * using the formula CV = σ/x̄.
     */
    public Double coefficientOfVariationSteps(boolean printDataTable,
            boolean printHeader){
        Double result, sd, mean;
        List<String> output = new ArrayList<>();
        if(printDataTable){
            steps.clear();
        }
        if(printHeader){
            steps.add(DescriptiveFormulas.coefficientOfVariation());
        }
        sd = standardDeviation();
        // printHeader false keeps a second copy of the mean's workings out of steps;
        // standardDeviation has already added one through variance.
        mean = meanSteps(false, false);
        // Unlike FrequencyStatistics, this ratio is rounded to decimalPlaces.
        result = roundTo(sd / mean, decimalPlaces);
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
     * Gives the value of the mean absolute deviation
     * using the formula MAD = (Σ | xi − x̄ |) / N.
     */
    public Double meanAbsoluteDeviationSteps(boolean printDataTable,
            boolean printHeader){
        Double value, sd, val, net, result, mean;
        List<String> output = new ArrayList<>();
        DataTable table = new DataTable();
        if(printDataTable){
            steps.clear();
        }
        if(printHeader){
            String mode = DescriptiveFormulas.meanAbsoluteDeviation();
            steps.add(mode);
        }
        mean = mean();
        table.addColumn("x");
        table.addColumn("x - " + meanSymbol);
        String header = "x - " + meanSymbol;
        header = fillPlaceholder(header, semicolonWrap);
        header = fillPlaceholder(header, tildeWrap);
        table.addColumn(header);
        net = 0d;
        for(int i = 0; i < count; i++){
            value = values.get(i);
            sd = value - mean;
            val = Math.abs(sd);
            net += val;
            table.addRow(value.toString(),
                    value.toString() + " - " + mean.toString() + " = " + sd.toString(),
                    val.toString());
        }
        table.addRow("", "", sumSymbol + header +
                " = " + net);
        // With count 0 this divides by zero, and the Double result is NaN rather than an
        // exception.
        result = roundTo(net / count, decimalPlaces);
        output.add(SolutionHtml.lineBreak + buildCenteredTable(table.toColumnMap()));
        String expression = joinAlternatives("MAD", "=",
            net.toString() + highlight + count);
        output.add(wrapWithStyle(EXPRESSION, expression));
        output.add("MAD = " + result);
        if(printHeader){
            steps.addAll(output);
        }
        return result;
    }

    /*
     * Finds the mean
     */
    public Double mean(){
        return meanSteps(false, true);
    }

    /*
     * Gives the value of the mean by using the formula
     * x̄ = (Σx) / N.
     */
    public Double meanSteps(boolean printDataTable, boolean printHeader){
        Double result, sum;
        List<String> output = new ArrayList<>();
        String headerSymbol = meanSymbol;
        if(printDataTable){
            steps.clear();
        }
        output.add(DescriptiveFormulas.mean());
        // The numerator lists every value, so the displayed sum grows with the size of the data.
        String numerator = join(values, " + ");
        sum = sumOf(values);
        // Divides by the number of data points: for 2, 4, 9 the sum 15 over 3 gives 5.0.
        result = roundTo(sum / count, decimalPlaces);
        String s = joinAlternatives(headerSymbol, "=", numerator + highlight + count);
        output.add(wrapWithStyle(EXPRESSION, s));
        s = joinAlternatives(headerSymbol, "=", sum.toString() + highlight + count);
        output.add(wrapWithStyle(EXPRESSION, s));
        output.add(headerSymbol + " = " + result);
        if(printHeader){
            steps.addAll(output);
        }
        return result;
    }

    /*
     * Finds the median
     */
    public Double median(){
        return medianSteps(false, true);
    }

    /*
     * Gives the value of the median: the middle value of the sorted data,
     * or the mean of the two middle values for an even count.
     */
    public Double medianSteps(boolean printDataTable, boolean printHeader){
        Double val, median;
        int index;
        List<String> output = new ArrayList<>();
        if(printDataTable){
            steps.clear();
        }
        List<Double> _data = sortedValues();
        String sortedData = formatSortedData(_data);
        output.add("Data size/Sum of frequency = " + count);
        output.add("Sorted data: " + sortedData);
        // For an odd count this index is the middle element, for example 2 when count is 5; for an
        // even count it is the upper of the two middle elements, for example 2 when count is 4.
        index = toInt(Math.floor(count / 2.0));
        // An empty data set gives count 0, and get(0) on the empty sorted list throws.
        median = _data.get(index);
        if(count % 2 == 1){
            output.add("Median = the middle number");
            output.add("Median = " + median);
        }else{
            val = median;
            // With an even count the element just below the upper middle is the other middle
            // value; for 1, 3, 5, 7 those are 3 and 5, averaging 4.0.
            index--;
            median = _data.get(index);
            Double average = (median + val) / 2.0;
            output.add("Median = mean of the middle numbers " + median + " and " + val);
            String formula = joinAlternatives("Median", "=",
                median.toString() + " + " + val + highlight + "2");
            output.add(wrapWithStyle(EXPRESSION, formula));
            output.add("Median = " + average);
            median = average;
        }
        if(printHeader){
            steps.addAll(output);
        }
        return median;
    }

    /*
     * Finds the mode
     */
    public Double mode(){
        return modeSteps(false, true);
    }

    /*
     * Shows the data point that repeats most often, which is the mode
     */
    public Double modeSteps(boolean printDataTable, boolean printHeader){
        Double result;
        List<String> output = new ArrayList<>();
        if(printDataTable){
            steps.clear();
        }
        Map<Double, Integer> frequencies = countFrequencies();
        List<Pair<Double, Integer>> orderedFrequency =
            sortedPairsByValue(frequencies);
        String table = dataTable(frequencies);
        int length = orderedFrequency.size();
        output.add(table);
        output.add("Mode = data point with the highest frequency");
        // the last pair in frequency order is taken as the mode
        result = orderedFrequency.get(length - 1).first;
        output.add("Mode = " + result);
        if(printHeader){
            steps.addAll(output);
        }
        return result;
    }

    /*
     * Finds the range
     */
    public Double range(){
        return rangeSteps(false, true);
    }

    /*
     * Shows the range of the data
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
        range = max - min;
        output.add("Range = maximum data point - minimum data point");
        output.add(formatPattern("Range = {0} - {1}", max, min));
        output.add("Range = " + range);
        if(printHeader){
            steps.addAll(output);
        }
        return range;
    }

    /*
     * Parses the separated values and the optional separated labels,
     * then builds the labeled values map
     */
    public void load(String value, String customLabel){
            values = asMutableList(parseDoubles(value.split(Pattern.quote(separator))));
            count = values.size();
            // An empty customLabel gives default index labels; otherwise the labels are split by
            // the same separator as the values.
            labels = customLabel.equals("") ?
                indexList(count) :
                asMutableList(customLabel.split(Pattern.quote(separator)));
        labelCount =  labels.size();
        buildLabeledMap();
    }

    /*
     * Joins the sorted values with commas, highlighting the middle value(s)
     */
    public String formatSortedData(List<Double> data){
        int upperIndex, lowerIndex;
        upperIndex = toInt(Math.floor(count / 2.0)); //format double as int
        // with an even count the middle spans two values
        lowerIndex = count % 2 == 0 ? upperIndex - 1 : upperIndex;
        String middleValue = "";
        String firstValue = "";
        String secondValue = "";
        String str;
            for(int i = 0; i < count; i++){
                str = data.get(i).toString();
                // Every value after the first carries its own ", " prefix, so the pieces can be
                // concatenated directly.
                if(i != 0){
                    str = ", " + str;
                }
                if(i >= lowerIndex && i <= upperIndex){
                    middleValue += str;
                }else if( i < lowerIndex){
                    firstValue += str;
                }else{
                    secondValue += str;
                }
            }
            String part2;
            // When count is above 2 the middle text starts with the ", " prefix added above; only
            // its first character stays outside the backtick wrap, so the following space is
            // wrapped along with the value.
            part2 = count > 2 ?
                    middleValue.substring(0, 1) +
                    fillPlaceholder(middleValue.substring(1),
                    backtickWrap) :
                    fillPlaceholder(middleValue, backtickWrap);
            return firstValue + part2 + secondValue;
        }

    /*
     * Returns a sorted copy of the values
     */
    public List<Double> sortedValues(){
        Double[] listNumbers = new Double[count];
        // Copying into an array leaves the values list in input order when the copy is sorted.
        values.toArray(listNumbers);
        List<Double> sorted = asMutableList(listNumbers);
        Collections.sort(sorted);
        return sorted;
    }

    /*
     * Finds the standard deviation
     */
    public Double standardDeviation(){
        return standardDeviationSteps(false, true);
    }

    /*
     * Gives the value of the standard deviation
     * using the formula σ = sqr (σ²).
     */
    public Double standardDeviationSteps(boolean printDataTable,
                        boolean printHeader){
        Double result, var;
        List<String> output = new ArrayList<>();
        if(printDataTable){
            steps.clear();
        }
        if(printHeader){
            String mode = DescriptiveFormulas.standardDeviation();
            steps.add(mode);
        }
        var = variance();
        // The square root is taken of the already rounded variance and then rounded again.
        result = roundTo(Math.sqrt(var), decimalPlaces);
        output.add("Standard Deviation = sqr(Variance) = sqr(" + var + ")");
        output.add("Standard Deviation = " + result);
        if(printHeader){
            steps.addAll(output);
        }
        return result;
    }

    /*
     * Finds the variance
     */
    public Double variance(){
        return varianceSteps(false, true);
    }

    /*
     * Gives the value of the variance
     * using the formula σ² = Σ(xi − x̄)² / N.
     */
    public Double varianceSteps(boolean printDataTable, boolean printHeader){
        Double subtotal, square, data, result, total, mean;
        List<String> output = new ArrayList<>();
        DataTable table = new DataTable();
        if(printDataTable){
            steps.clear();
        }
        if(printHeader){
            String mode = DescriptiveFormulas.variance();
            steps.add(mode);
        }
        mean = mean();
        total = 0d;
        table.addColumn("x");
        table.addColumn("x - " + meanSymbol);
        String header = "(x - " + meanSymbol + ")^(2)";
        table.addColumn(header);
        for(int i = 0; i < count; i++){
            data = values.get(i);
            subtotal = data - mean;
            square = Math.pow(subtotal, 2.0);
            total += square;
            table.addRow(data.toString(),
                    data.toString() + " - " + mean.toString() + " = " + subtotal.toString(),
                    square.toString());
        }
        table.addRow("", "", sumSymbol + header +
                " = " + total);
        // This is the population variance, dividing by N: for 2, 4, 9 with mean 5 the squares 9 +
        // 1 + 16 = 26 give 26/3.
        result = roundTo(total / count, decimalPlaces);
        output.add(SolutionHtml.lineBreak + buildCenteredTable(table.toColumnMap()));
        String formula = joinAlternatives("Variance", "=",
                total.toString() + highlight + count);
        output.add(wrapWithStyle(EXPRESSION, formula));
        output.add("Variance = " + result);
        if(printHeader){
            steps.addAll(output);
        }
        return result;
    }
}
