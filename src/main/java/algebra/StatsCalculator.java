package algebra;

import app.util2.ListUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Computes descriptive statistics for grouped frequency data. The two-argument measure methods can also record a
 * step-by-step explanation of the calculation in {@link #steps}.
 */
public class StatsCalculator {

	/** Display mode for grouped/ungrouped formulas across the calculator. */
	public static DescriptiveFormulas.CalcMode groupingMode = DescriptiveFormulas.CalcMode.GROUPED;

	/** Grouped class intervals with midpoints, boundaries and their frequencies. */
	public List<GroupedInterval> entries = new ArrayList<>();

	/** Frequencies associated with the intervals (parallel to {@link #entries}). */
	public List<Double> values = new ArrayList<>();

	/** Labels for the intervals. */
	public List<String> labels = new ArrayList<>();

	/** Number of intervals. */
	public int count = 0;

	/** Number of labels. */
	public int labelCount = 0;

	/** Step-by-step calculation body accumulated by the measure methods. */
	public List<String> steps = new ArrayList<>();

	/**
	 * Insertion order is kept by LinkedHashMap.
	 */
	public Map<String, Double> namedResults = new LinkedHashMap<>();

	/**
	 * Insertion order is kept by LinkedHashMap.
	 */
	public Map<Double, Double> doubleResults = new LinkedHashMap<>();

	/**
	 * Constructs a calculator over class intervals and frequencies, using default labels.
	 *
	 * @param stringLabels class intervals separated by {@link DescriptiveFormulas#separator}
	 * @param stringValues frequencies separated by {@link DescriptiveFormulas#separator}, parallel to {@code stringLabels}
	 */
	public StatsCalculator(String stringLabels, String stringValues) {
		// An empty third argument selects the default labels.
		this.load(stringLabels, stringValues, "");
	}

	/**
	 * Builds the grouped-interval list from the raw intervals paired with {@link #values}, sorts it via
	 * {@link DescriptiveFormulas#sortByValue(List)} and replaces {@link #values} with the sorted frequencies.
	 *
	 * @param intervals raw class-interval strings
	 */
	private void buildEntries(String[] intervals) {
		// count comes from the interval list. stringValues must therefore have at least count
		// frequencies, or values.get(i) fails.
		for (int i=0; i < count; i++) {
			this.entries.add(new GroupedInterval(intervals[i], ListUtils.toPrimitive(this.values.get(i))));
		}
		// Sorting reorders entries. The next loop rewrites values so that index i still refers to
		// the same class in both lists.
		this.entries = DescriptiveFormulas.sortByValue(entries);
		for (int i=0; i < count; i++) { this.values.set(i, ListUtils.boxed(entries.get(i).frequency)); }
	}

	/**
	 * Coefficient of Variation Result with a step-by-step summary
	 */
	public Double coefficientOfVariation() { return coefficientOfVariation(false, true); }

	/**
	 * Calculates the coefficient of variation (CV) as standard deviation / mean.
	 *
	 * @return the calculated CV
	 */
	public Double coefficientOfVariation(final boolean clearSteps, final boolean recordSteps) {
		List<String> cvSteps = new ArrayList<String>();
		if (clearSteps) { this.steps.clear(); }
		if (recordSteps) {this.steps.add(DescriptiveFormulas.coefficientOfVariationFor(StatsCalculator.groupingMode)); }
		// standardDeviation appends its own title and steps, including those of variance and mean,
		// so the CV summary follows them.
		double sd = this.standardDeviation();
		// Both flags are false so the mean is computed without adding a second mean table to
		// steps.
		double mean = this.mean(false, false);
		// sd and mean are each already rounded, so CV is the ratio of the rounded values. A mean
		// of 0 gives an infinite or NaN result.
		double cv = sd / mean;

		String fraction = MathFormat.joinAlternatives("CV", "=", sd + MathFormat.highlight + mean);
		cvSteps.add(MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, fraction));
		cvSteps.add("CV = " + cv);
		if (recordSteps) {
			this.steps.addAll(cvSteps);
		}
		return cv;
	}

	/**
	 * Mean Absolute Deviation Result with a step-by-step summary
	 */
	public Double meanAbsoluteDeviation() { return meanAbsoluteDeviation(false, true); }

	/**
	 * Calculates the mean absolute deviation for the data values.
	 * Prints a table formatted summary
	 *
	 * @return the MAD value rounded to decimal places
	 */
	public Double meanAbsoluteDeviation(final boolean clearSteps, final boolean recordSteps) {
		List<String> madSteps = new ArrayList<String>();
		if (clearSteps) { this.steps.clear(); }
		if (recordSteps) {this.steps.add(DescriptiveFormulas.meanAbsoluteDeviationFor(StatsCalculator.groupingMode)); }
		// The no-argument mean appends its table to steps before the MAD table.
		double mean = this.mean();
		String xMinusMean = DescriptiveFormulas.meanSymbol;
		String h1 = MathFormat.fillPlaceholder(MathFormat.fillPlaceholder("x - " + DescriptiveFormulas.meanSymbol, MathFormat.semicolonWrap), MathFormat.tildeWrap);
		String f_h1 = "f" + h1;
		Map<String, List<String>> table = new LinkedHashMap<>();
		List<String> intervals = new ArrayList<String>();
		List<String> f = new ArrayList<String>();
		List<String> xHat = new ArrayList<String>();
		List<String> xMinus = new ArrayList<String>();
		List<String> h1s = new ArrayList<String>();
		List<String> f_h1s = new ArrayList<String>();
		double sumF = 0;
		double sumH1F = 0;

		for (int i=0; i < count; i++) {
			GroupedInterval entry = entries.get(i);
			double x = entry.midpoint;
			double value = entry.frequency;
			double _x = x - mean;
			double h1Val = Math.abs(_x);
			double h1f = value * h1Val;

			sumF += value;
			sumH1F += h1f;

			intervals.add(entry.toString());
			f.add(value + "");
			xHat.add(entry.formatEquation());
			xMinus.add("x-" + mean + " = " + _x);
			h1s.add(h1Val + "");
			f_h1s.add(value + "*" + h1Val + " = " + h1f);
		}

		intervals.add("");
		f.add(DescriptiveFormulas.formatFrequency(sumF));
		xHat.add("");
		xMinus.add("");
		h1s.add("");
		f_h1s.add(DescriptiveFormulas.formatDeviation(sumH1F));

		table.put(GroupedInterval.classIntervalLabel, intervals);
		table.put(GroupedInterval.frequencyLabel, f);
		table.put(GroupedInterval.classCentreLabel, xHat);
		table.put("x-"+xMinusMean, xMinus);
		table.put(h1, h1s);
		table.put(f_h1, f_h1s);

		madSteps.add(SolutionHtml.lineBreak+MathFormat.buildCenteredTable(table));
		// The division is by the total frequency. With frequencies summing to 0 the result is NaN
		// or infinite.
		double result = ListUtils.round(sumH1F / sumF, DescriptiveFormulas.decimalPlaces);
		String completeResult = MathFormat.joinAlternatives("MAD", "=",  sumH1F + MathFormat.highlight + sumF);
		madSteps.add(MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, completeResult));
		madSteps.add("MAD = " + result);
		if (recordSteps) {
			this.steps.addAll(madSteps);
		}
		return result;
	}

	/**
	 * Mean Result with a step-by-step summary
	 *
	 * @return the mean rounded to {@link DescriptiveFormulas#decimalPlaces} decimal places
	 */
	public Double mean() { return mean(false, true); }

	/**
	 * Computes the arithmetic mean of the grouped data as sum(fx) / sum(f).
	 *
	 * @return the mean rounded to {@link DescriptiveFormulas#decimalPlaces} decimal places
	 */
	public Double mean(final boolean clearSteps, final boolean recordSteps) {
		List<String> meanSteps = new ArrayList<String>();
		if (clearSteps) { this.steps.clear(); }
		// The mean title is always shown in UNGROUPED_FREQ mode, independent of groupingMode.
		meanSteps.add(DescriptiveFormulas.meanFor(DescriptiveFormulas.CalcMode.UNGROUPED_FREQ));
		String meanSymbol = DescriptiveFormulas.meanSymbol;
		Map<String, List<String>> table = new LinkedHashMap<>();
		List<String> intervals = new ArrayList<String>();
		List<String> f = new ArrayList<String>();
		List<String> xHat = new ArrayList<String>();
		List<String> fx = new ArrayList<String>();
		double sumF = 0;
		double sumFx = 0;

		for (int i=0; i < count; i++) {
			GroupedInterval entry = entries.get(i);
			double x = entry.midpoint;
			double value = entry.frequency;
			// fx is taken from the entry as computed there, not recomputed from midpoint and
			// frequency here.
			double fx1 = entry.fx;

			sumF += value;

			intervals.add(entry.toString());
			f.add(value + "");
			xHat.add(entry.formatEquation());
			fx.add(entry.describeFx());
			sumFx += fx1;
		}

		intervals.add("");
		f.add(DescriptiveFormulas.formatFrequency(sumF));
		xHat.add("");
		fx.add(DescriptiveFormulas.formatSumFx(sumFx));

		table.put(GroupedInterval.classIntervalLabel, intervals);
		table.put(GroupedInterval.frequencyLabel, f);
		table.put(GroupedInterval.classCentreLabel, xHat);
		table.put(GroupedInterval.fxLabel, fx);

		meanSteps.add(SolutionHtml.lineBreak+MathFormat.buildCenteredTable(table));
		// Worked example: sum(fx) = 270 and sum(f) = 10 give a mean of 27.0 before rounding.
		double result = ListUtils.round(sumFx / sumF, DescriptiveFormulas.decimalPlaces);
		String completeResult = MathFormat.joinAlternatives(meanSymbol, "=",  sumFx + MathFormat.highlight + sumF);
		meanSteps.add(MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, completeResult));

		meanSteps.add(meanSymbol + " = " + result);
		if (recordSteps) {
			this.steps.addAll(meanSteps);
		}
		return result;
	}

	/**
	 * Median Result with a step-by-step summary
	 */
	public Double median() { return median(false, true); }

	/**
	 * Computes the median from a cumulative frequency table. The median class is the first class whose cumulative
	 * frequency reaches half of the total frequency; the median is then
	 * lower boundary + (0.5 * total - cumulative frequency before the class) * width / class frequency.
	 *
	 * @return the median
	 */
	public Double median(final boolean clearSteps, final boolean recordSteps) {
		List<String> medianSteps = new ArrayList<String>();
		if (clearSteps) { this.steps.clear(); }
		medianSteps.add(DescriptiveFormulas.medianFor(StatsCalculator.groupingMode));
		// The total is summed from values, which buildEntries keeps in step with entries.
		double g = ListUtils.sum(values);
		// Half the total, rounded up, is the threshold the running cumulative frequency must
		// reach. For a total of 25 it is 13, while the formula below uses the unrounded half,
		// 12.5.
		double k = Math.ceil(g / 2);
		double h = 0;
		double cumulativeBefore = 0;
		double l = 0;
		double f = 0;
		double median = 0;
		GroupedInterval entry = this.entries.get(0);
		// Only the first class's width is used, for every class, so the result holds only when all
		// classes have equal width.
		double w = entry.width;

		Map<String, List<String>> table = new LinkedHashMap<>();
		List<String> intervals = new ArrayList<String>();
		List<String> boundaries = new ArrayList<String>();
		List<String> freq = new ArrayList<String>();
		List<String> cumulative = new ArrayList<String>();

		boolean foundMedianClass = false;

		for (int i = 0; i < count; i++) {
			boolean thisIsMedianClass = false;
			entry = this.entries.get(i);
			double x = entry.midpoint;
			double value = entry.frequency;
			h += value;//update running cumulative frequency
			// The median class is the first class whose cumulative frequency reaches k. Later
			// classes that also pass k keep the values already captured.
			if (!foundMedianClass && h >= k) {
				thisIsMedianClass = true;
				foundMedianClass = true;//only the first class reaching half is the median class
				l = entry.lowerBoundary;
				f = value;
				// This is the cumulative frequency of all classes before the median class. With
				// frequencies 4, 6, 10 and the median class third, it is 10.
				cumulativeBefore = (h - value);
			}

			String intervalStr = entry.toString();
			intervalStr = thisIsMedianClass ? MathFormat.fillPlaceholder(intervalStr, MathFormat.colorPurple) : intervalStr;
			intervals.add(intervalStr);

			String boundaryStr = entry.boundaryRange();
			boundaryStr = thisIsMedianClass ? MathFormat.fillPlaceholder(boundaryStr, MathFormat.colorPurple) : boundaryStr;
			boundaries.add(boundaryStr);
			freq.add(thisIsMedianClass ? MathFormat.fillPlaceholder(value+"", MathFormat.colorPurple) : value+"");
			cumulative.add(thisIsMedianClass ?	MathFormat.fillPlaceholder(h, MathFormat.colorPurple) : h+"");
		}
		intervals.add("");
		boundaries.add("");
		freq.add(DescriptiveFormulas.formatFrequency(h));
		cumulative.add("");

		table.put(GroupedInterval.classIntervalLabel, intervals);
		table.put(GroupedInterval.classBoundaryLabel, boundaries);
		table.put(GroupedInterval.frequencyLabel, freq);
		table.put(GroupedInterval.cumulativeFrequencyLabel, cumulative);

		// l + (n/2 - cumulative before) * w/f
		median = l + ((0.5 * h) - cumulativeBefore) * w / f;
		medianSteps.add(SolutionHtml.lineBreak+MathFormat.buildCenteredTable(table));

		// This rebuilds the same arithmetic as text so that Expression2 can produce printable
		// evaluation steps. Only the shown median value is returned; the parsed result is not
		// used.
		String expansion = l + "+" + "(0.5*"+ h + "-" + cumulativeBefore +")" + "*" + w + "/"+f;
		Expression2 exp = new Expression2(expansion, true) ;
		exp.evaluateWith(null);
		String expansionPrefix = "Mode".equals("") ? "" : "Median";
		EquationSolver.addPrefixedLines(medianSteps, expansionPrefix, exp.settings.steps, "=" );

		if (recordSteps) {
			this.steps.addAll(medianSteps);
		}
		return median;
	}

	/**
	 * Mode Result with a step-by-step summary
	 */
	public Double mode() { return mode(false, true); }

	/**
	 * Computes the mode of the grouped data. The modal class is the one with the highest frequency; with
	 * delta its frequency minus that of the class before it and lamda its frequency minus that of the
	 * class after it, the mode is lower boundary + delta / (delta + lamda) * width.
	 *
	 * @return the mode
	 */
	public Double mode(final boolean clearSteps, final boolean recordSteps) {
		List<String> modeSteps = new ArrayList<String>();
		if (clearSteps) { this.steps.clear(); }
		modeSteps.add(DescriptiveFormulas.modeFor(StatsCalculator.groupingMode));
		// Find the modal interval
		double modal = ListUtils.maxValue(values);
		// indexOf returns the first class holding the highest frequency, so with tied maxima the
		// earliest class becomes the modal class. This relies on values being in the same order as
		// entries, which buildEntries ensures.
		int modalIndex = values.indexOf(modal);
		double mode = 0;
		GroupedInterval entry = this.entries.get(0);
		// As in median, the first class's width is applied to the modal class.
		double w = entry.width;

		Map<String, List<String>> table = new LinkedHashMap<>();
		List<String> intervals = new ArrayList<String>();
		List<String> boundaries = new ArrayList<String>();
		List<String> freq = new ArrayList<String>();

		double previousFrequency = 0;
		double deltaValue = 0;
		// With no class after the modal one, its frequency counts as 0.
		double lamdaValue = modal;
		double lowerBoundary = 0;

		for (int i = 0; i < count; i++) {
			entry = this.entries.get(i);
			double x = entry.midpoint;
			double value = entry.frequency;

			if (i == modalIndex) {
				lowerBoundary = entry.lowerBoundary;
				// For the first class previousFrequency is still 0.
				deltaValue = modal - previousFrequency;//less the frequency of the class before
			}

			String intervalStr = entry.toString();
			intervalStr = (i == modalIndex) ? MathFormat.fillPlaceholder(intervalStr, MathFormat.colorPurple) : intervalStr;
			intervals.add(intervalStr);

			String boundaryStr = entry.boundaryRange();
			boundaryStr = (i == modalIndex) ? MathFormat.fillPlaceholder(boundaryStr, MathFormat.colorPurple) : boundaryStr;
			boundaries.add(boundaryStr);
			freq.add((i == modalIndex) ? MathFormat.fillPlaceholder(value + "", MathFormat.colorPurple) : value + "");

			if (i == modalIndex + 1) {
				lamdaValue = modal - value;//less the frequency of the class after
			}

			// This is set after the modal check so the value seen at index i comes from class i -
			// 1.
			previousFrequency = value;
		}
		intervals.add("");
		boundaries.add("");
		freq.add("");
		table.put(GroupedInterval.classIntervalLabel, intervals);
		table.put(GroupedInterval.classBoundaryLabel, boundaries);
		table.put(GroupedInterval.frequencyLabel, freq);

		// Worked example: lowerBoundary = 29.5, delta = 8, lamda = 6, w = 10 gives 29.5 + 8 / 14 *
		// 10 ≈ 35.21.
		mode = lowerBoundary + (deltaValue / (deltaValue + lamdaValue)) * w;
		modeSteps.add(SolutionHtml.lineBreak+MathFormat.buildCenteredTable(table));
		String ingredients[] = new String[6];
		ingredients[0] = "Mode";
		ingredients[1] = "=";
		ingredients[2] = "" + lowerBoundary;
		ingredients[3] = "+";
		ingredients[4] = deltaValue + MathFormat.highlight + deltaValue + "+" + lamdaValue;
		ingredients[5] = "" + w;
		String completeResult = MathFormat.joinAlternatives(ingredients);

		modeSteps.add(MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, completeResult));

		// This is written as delta * w / (delta + lamda), which equals the formula above, so the
		// step text evaluates the same value.
		String expansion = lowerBoundary + "+" + deltaValue + "*" + w + "/("+deltaValue + "+" + lamdaValue+")";
		Expression2 exp = new Expression2(expansion, true) ;
		exp.evaluateWith(null);
		String expansionPrefix = "Mode";
		EquationSolver.addPrefixedLines(modeSteps, expansionPrefix, exp.settings.steps, "=" );

		if (recordSteps) {
			this.steps.addAll(modeSteps);
		}
		return mode;
	}

	/**
	 * Range Result with a step-by-step summary
	 */
	public Double range() { return range(false, true); }

	/**
	 * Returns the difference between the last and first midpoints of the sorted {@link #entries}.
	 *
	 * @return the range
	 */
	public Double range(final boolean clearSteps, final boolean recordSteps) {
		List<String> rangeSteps = new ArrayList<String>();
		if (clearSteps) { this.steps.clear(); }
		// A range summary has no title line, unlike the other measures.
		if (clearSteps) { this.steps.clear(); }
		Map<String, List<String>> table = new LinkedHashMap<>();
		List<String> intervals = new ArrayList<String>();
		List<String> midpoints = new ArrayList<String>();

		double minVal = 0, maxVal = 0;

		for (int i=0; i < this.count; i++) {
			GroupedInterval entry = this.entries.get(i);

			// entries are sorted, so the first and last midpoints are taken as the minimum and
			// maximum. One class gives a range of 0.
			if (i == 0) { minVal = entry.midpoint; }
			if (i == this.count - 1) { maxVal = entry.midpoint; };

			intervals.add(entry.toString());
			midpoints.add(entry.formatEquation());
		}
		intervals.add("");
		midpoints.add("");

		table.put(GroupedInterval.classIntervalLabel, intervals);
		table.put(GroupedInterval.classCentreLabel, midpoints);

		rangeSteps.add(SolutionHtml.lineBreak+MathFormat.buildCenteredTable(table));
		double result = maxVal - minVal;

		rangeSteps.add("Range = maximum x - minimum x");
		rangeSteps.add(ListUtils.formatMessage("Range = {0} - {1}", maxVal, minVal));
		rangeSteps.add("Range = " + result);
		if (recordSteps) {
			this.steps.addAll(rangeSteps);
		}
		return result;
	}

	/**
	 * Loads intervals and their frequencies into this instance, building the grouped-interval data and the labels.
	 * Default labels from {@link DescriptiveFormulas#indexList(int)} are used when none are supplied.
	 *
	 * @param labels        class intervals separated by {@link DescriptiveFormulas#separator}
	 * @param stringValues  frequencies separated by {@link DescriptiveFormulas#separator}, parallel to {@code labels}
	 * @param stringLabels  labels to use, or empty for default labels
	 */
	public void load(String labels, String stringValues, String stringLabels) {
		// Pattern.quote makes split treat the separator literally, even if it contains regex
		// metacharacters. Empty input yields one empty element, so count is 1, not 0.
		String[] inputIntervals = labels.split(Pattern.quote(DescriptiveFormulas.separator));
		String[] inputPoints = stringValues.split(Pattern.quote(DescriptiveFormulas.separator));
		// values must be set before buildEntries, which reads the frequencies from it.
		this.values = ListUtils.toList(ListUtils.parseDoubles(inputPoints));
		this.count = inputIntervals.length;
		this.buildEntries(inputIntervals);
		// An empty stringLabels selects the default index labels sized to count.
		this.labels = stringLabels.equals("") ? DescriptiveFormulas.indexList(this.count) : ListUtils.toList(stringLabels.split(DescriptiveFormulas.separator));
		this.labelCount = this.labels.size();
	}

	/**
	 * Standard Deviation Result with a step-by-step summary
	 */
	public Double standardDeviation() { return standardDeviation(false, true); }

	/**
	 * Computes the standard deviation by taking the square root of the variance.
	 *
	 * @param clearSteps whether to clear existing steps before adding new ones
	 * @param recordSteps  whether to append this result's steps to the calculator steps list
	 * @return the standard deviation rounded to {@link DescriptiveFormulas#decimalPlaces} decimal places
	 */
	public Double standardDeviation(final boolean clearSteps, final boolean recordSteps) {
		List<String> sdSteps = new ArrayList<String>();
		if (clearSteps) { this.steps.clear(); }
		if (recordSteps) {this.steps.add(DescriptiveFormulas.standardDeviationFor(StatsCalculator.groupingMode)); }
		double variance = this.variance();
		// The variance passed in is already rounded, and the root is rounded again.
		double sd = ListUtils.round(Math.sqrt(variance), DescriptiveFormulas.decimalPlaces);
		sdSteps.add("Standard Deviation = sqr(Variance) = sqr("+ variance +")");
		sdSteps.add("Standard Deviation = " + sd);
		if (recordSteps) {
			this.steps.addAll(sdSteps);
		}
		return sd;
	}

	/**
	 * Variance Result with a step-by-step summary
	 */
	public Double variance() { return variance(false, true); }

	/**
	 * Computes the population variance of the grouped data as sum(f * (x - mean)^2) / sum(f).
	 *
	 * @return the population variance rounded to {@link DescriptiveFormulas#decimalPlaces} decimal places
	 */
	public Double variance(final boolean clearSteps, final boolean recordSteps) {
		List<String> squaredDeviations = new ArrayList<String>();
		if (clearSteps) { this.steps.clear();}

		if (recordSteps) {
			this.steps.add(DescriptiveFormulas.varianceFor(StatsCalculator.groupingMode));
		}

		// The rounded mean is used for every deviation, so small rounding differences carry into
		// the variance.
		double mean = this.mean();
		double result;
		int places = DescriptiveFormulas.decimalPlaces;
		String squareDev = "(x - " + DescriptiveFormulas.meanSymbol+")^(2)";
		Map<String, List<String>> table = new LinkedHashMap<>();
		List<String> intervals = new ArrayList<String>();
		List<String> f = new ArrayList<String>();
		List<String> xHat = new ArrayList<String>();
		List<String> xMinus = new ArrayList<String>();
		List<String> h1 = new ArrayList<String>();
		List<String> h1f = new ArrayList<String>();
		double sumF = 0;
		double sumH1F = 0;

		for (int i=0; i < count; i++) {
			GroupedInterval entry = entries.get(i);
			double x = entry.midpoint;
			double _x = x - mean;
			double h1Val = Math.pow(_x, 2);
			double value = entry.frequency;
			double h1f1 = value * h1Val;

			sumF += value;

			intervals.add(entry.toString());
			f.add(value + "");
			xHat.add(entry.formatEquation());
			sumH1F += h1f1;
			xMinus.add("x-" + mean + " = " + _x);
			h1.add(h1Val + "");
			h1f.add(+value + "*" +  + h1Val + " = " + h1f1);

		}
		intervals.add("");
		f.add(DescriptiveFormulas.formatFrequency(sumF));
		xHat.add("");
		xMinus.add("");
		h1.add("");
		h1f.add(DescriptiveFormulas.formatSquaredDeviation(sumH1F));
		table.put(GroupedInterval.classIntervalLabel, intervals);
		table.put(GroupedInterval.frequencyLabel, f);
		table.put(GroupedInterval.classCentreLabel, xHat);
		table.put("x-" + DescriptiveFormulas.meanSymbol, xMinus);
		table.put(squareDev, h1);
		table.put("f" + squareDev, h1f);

		squaredDeviations.add(SolutionHtml.lineBreak+MathFormat.buildCenteredTable(table));
		// This divides by sum(f), giving the population variance rather than the sample variance
		// that would use n - 1.
		result = sumH1F / sumF;
		result = ListUtils.round(result, DescriptiveFormulas.decimalPlaces);
		String completion =  MathFormat.joinAlternatives("Variance", "=",  sumH1F + MathFormat.highlight + sumF);
		squaredDeviations.add(MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, completion));
		squaredDeviations.add("Variance = " + result);

		if (recordSteps) {
			this.steps.addAll(squaredDeviations);
		}
		return result;
	}


}
