/*
 * Builds chart series that graph equations or draw a tangent at a point, then attaches the
 * finished chart view to a container on the UI thread. plotGraph turns each equation whose left
 * side is the independent variable into a vertical x = value entry and evaluates every other one
 * over its points. Exact equalities become lines and other operators become filled areas, through
 * lists that stay index-aligned until addVerticalMarkers and addAreaSeries read them. solveTangent
 * plots the curve, a short line through the point, the contact point and a rise/run triangle, and
 * returns the written steps. All series go into one PlotData that the posted UI task may read
 * after the method returns, so it must not change afterwards.
 */
package algebra;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.quiz.ChartFactory;
import app.quiz.ChartStyle;
import app.util2.DataTable;
import app.util2.ListUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphPlotter {
    public static List<Double> defaultRange = WorkingsFormatter.generateSteps(0.0, 400, 0, 100.0);
    public static int sampleCount = 300;
    /**
     * Decimal places used when printing the tangent's slope, intercept, contact value and triangle
     * legs.
     */
    public static int roundDigits = 4;
    /**
     * Fallback window for solveTangent: a point at 15 with a range of 0..10 is plotted over 5..25
     * with 100 steps.
     */
    public static int defaultSteps = 100, defaultPadding = 10;
    /**
     * axisPaddingRatio widens a value range by half its magnitude on each side, so -4..10 pads to
     * -6..15, while 2..10 pads to 1..15 and stays above zero.
     */
    public static Double epsilon = 1e-7, axisPaddingRatio = 0.5;

    // Plots the equations with their vertical markers and shaded inequality areas
    public static List<String> plotGraph(final View view, Equation[] equations, List<Double[]> pointsList, int xSteps, Double yMin,
                                         Double yMax, String independent, Map<String, String> parameters
    ) {
        final List<String> graphHistory = new ArrayList<String>();
        ChartFactory factory = new ChartFactory(view.getContext());
        ChartFactory.ChartType chartType = ChartFactory.ChartType.Pie;
        int equationCount = equations.length;
        final DataTable dataPoints = new DataTable();
        // These lists, stringList and titleList each get one entry per equation, in equation
        // order, so addAreaSeries can read them all by the same index.
        final List<Double[]> xList = new ArrayList<Double[]>(), yList = new ArrayList<Double[]>();
        final List<String> titleList = new ArrayList<String>();
        final List<String> stringList = new ArrayList<String>();
        final List<Equation> equationList = new ArrayList<Equation>();
        // markerRef, lineStyeList and equationList only get entries for vertical equations, and
        // they stay aligned with each other for addVerticalMarkers.
        final List<Double> markerRef = new ArrayList<Double>();
        final List<ChartFactory.LineStyle> lineStyeList = new ArrayList<ChartFactory.LineStyle>();
        // x range initialization
        final Double[] xRange = ListUtils.toArray(WorkingsFormatter.generateSteps(1.0, xSteps, 0, 1.0));
        int pointsCount = pointsList.size();
        final PlotData data = new PlotData();

        // xMin and xMax collect the smallest and largest evaluated value of the non-vertical
        // equations and are passed on as the y bounds. If equation 0 is vertical they start from
        // 0.0, so the range then always includes zero; with no non-vertical equation it stays
        // 0..0.
        Double xMin = 0.0;
        Double xMax = 0.0;
        // find y axis range
        for (int equNumber = 0; equNumber < equationCount; equNumber++) {
            // Equations past the last points array reuse that last array; pointsList must hold at
            // least one array, or the index becomes -1.
            Double[] points = pointsList.get(Math.min(equNumber, pointsCount - 1));
            Equation equation = equations[equNumber];
            String constraint = equation.operator;
            String title = MathFormat.replaceEntries(equation.toString(), MathFormat.inequalitySymbols());
            stringList.add(constraint);
            ChartFactory.LineStyle style = ChartFactory.LineStyle.Dash;
            // Any operator containing the equals operator draws solid, and strict inequalities
            // stay dashed.
            if (constraint.contains(WorkingsFormatter.equalsOp)) style = ChartFactory.LineStyle.Solid;
            // A left side that prints exactly as the independent variable marks a vertical line,
            // and its right side is evaluated with no substitutions to give the x position.
            if (equation.left.toString().equals(independent)) {
                Expression2 rightTerm = equation.right.clone();
                Double replacement = rightTerm.evaluateWith(null);
                markerRef.add(replacement);
                lineStyeList.add(style);
                equationList.add(equation);
                titleList.add(title);
                Double[] x;
                // The empty y array added below tells addAreaSeries to supply padded bounds for
                // this entry.
                if (constraint.contains(WorkingsFormatter.lessOp)) x = new Double[]{replacement, yMin};
                else x = new Double[]{replacement, yMax};
                xList.add(x);
                yList.add(new Double[0]);
                continue;
            }
            // extract y value ranges etc
            Double[] values = equation.evaluateAt(points);
            yList.add(values);
            xList.add(points);
            titleList.add(title);
            if (equNumber == 0) {
                xMax = ListUtils.max(values);
                xMin = ListUtils.min(values);
            } else {
                xMax = Math.max(xMax, ListUtils.max(values));
                xMin = Math.min(xMin, ListUtils.min(values));
            }
            String independentTerm = equation.left.toString();
            // Only an operator exactly equal to the equals operator draws a curve here;
            // inequalities become areas in addAreaSeries.
            if (constraint.equals(WorkingsFormatter.equalsOp)) {
                data.addSeries(points, values, ChartFactory.ChartType.Line, title, createStyle(style));
            }
        }
        addVerticalMarkers(data, view, equationList, independent, markerRef, lineStyeList, xMin, xMax);
        addAreaSeries(data, stringList, xList, yList, xMin, xMax, titleList);
        // View work must run on the UI thread, so it is posted there; view's context must be an
        // Activity and view a ViewGroup, or the casts fail.
        final ChartFactory chart = factory;
        ((Activity) view.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View canvas = chart.createLineChartFor(data);
                GraphPlotter.addGraphToLayout(canvas, (ViewGroup) view);
            }
        });

        return graphHistory;
    }

    /**
     * Line style for every plotted series: a stroke width of 4, the given solid or dashed pattern
     * and hidden axes; createFillStyle adds the fill baseline and a grid.
     */
    private static ChartStyle createStyle(ChartFactory.LineStyle style) {
        ChartStyle chartStyle = new ChartStyle();
        chartStyle.strokeWidth = 4.0F;
        chartStyle.fillStyle = style;
        chartStyle.showAxes = false;
        return chartStyle;
    }

    private static ChartStyle createFillStyle(float lowerY, ChartFactory.LineStyle style) {
        ChartStyle chartStyle = new ChartStyle();
        chartStyle.strokeWidth = 4.0F;
        chartStyle.fillStyle = style;
        chartStyle.offset = lowerY;
        chartStyle.showGrid = true;
        chartStyle.showAxes = false;
        return chartStyle;
    }

    /**
     * Returns three x values centred on xValue, one unit on either side, where a unit is the span
     * of xArr divided by (ChartFactory.defaultMargin - 1). For example, a span of 5..25 with a
     * divisor of 10 gives {13, 15, 17} for xValue 15. Only xArr's extent and xValue affect the
     * result.
     */
    private static Double[] computeSpreadPoints(
            Equation equation, String x, String y,
            Double[] xArr, Double[] yArr, Double xValue
    ) {
        Double xValMin, xValMax, yValMin, yValMax;
        xValMin = ListUtils.min(xArr);
        xValMax = ListUtils.max(xArr);
        yValMin = ListUtils.min(yArr);
        yValMax = ListUtils.max(yArr);
        Double unit = (xValMax - xValMin) / (ChartFactory.defaultMargin - 1.0);
        xValMin = xValue - unit;
        xValMax = xValue + unit;
        return new Double[]{xValMin, xValue, xValMax};
    }

    /**
     * Draws each vertical equation whose operator is exactly the equals operator as a two-point
     * line across the padded range, so x = 3 with a range of -4..10 runs from (3, -6) to (3, 15).
     * equations, xValue and styleList must be aligned by index.
     */
    public static void addVerticalMarkers(PlotData data, View view, List<Equation> equations, String variable, List<Double> xValue,
                                          List<ChartFactory.LineStyle> styleList, Double lowerY, Double upperY) {
        Double dashedMaxValue = upperY + axisPaddingRatio * Math.abs(upperY),
                dashedMinValue = lowerY - axisPaddingRatio * Math.abs(lowerY);
        int equationCount = xValue.size();
        ChartFactory.ChartType type = ChartFactory.ChartType.Line;
        for (int i = 0; i < equationCount; i++) {
            Double x = xValue.get(i);
            String name = MathFormat.replaceEntries(equations.get(i).toString(), MathFormat.inequalitySymbols());
            Double[] xV = {x, x}, yV = {dashedMinValue, dashedMaxValue};
            if (equations.get(i).operator.equals(WorkingsFormatter.equalsOp)) {
                data.addSeries(xV, yV, type, name, createStyle(styleList.get(i)));
            }
        }
    }

    /**
     * operator, yArr and seriesTitles are read by the same index, while xArr falls back to its
     * last array when it is shorter.
     */
    public static void addAreaSeries(PlotData plotData, List<String> operator, List<Double[]> xArr, List<Double[]> yArr,
                                     Double lowerY, Double upperY, List<String> seriesTitles) {
        int arrCount = yArr.size();
        int xArrCount = xArr.size();
        // pad the y range on both sides
        Double dashedMaxValue = upperY + axisPaddingRatio * Math.abs(upperY),
                dashedMinValue = lowerY - axisPaddingRatio * Math.abs(lowerY);
        Double baseline;
        for (int i = 0; i < arrCount; i++) {
            Double[] xValues = xArr.get(Math.min(i, xArrCount - 1)), yValues = yArr.get(i);
            String sign = operator.get(i);
            // A vertical entry gets a flat edge at the padded bound opposite its baseline: with a
            // padded range of -6..15, a less-than entry gets y {15, 15} and fills down to -6, and
            // any other entry gets {-6, -6} and fills up to 15.
            if (yValues.length == 0) {
                if (sign.contains(WorkingsFormatter.lessOp)) yValues = new Double[]{dashedMaxValue, dashedMaxValue};
                else yValues = new Double[]{dashedMinValue, dashedMinValue};
            }
            if (sign.equals(WorkingsFormatter.equalsOp)) continue;
            // A less-than fill reaches down to the bottom bound, any other inequality up to the
            // top bound; inequalities that also allow equality get a solid edge.
            baseline = sign.contains(WorkingsFormatter.lessOp) ? dashedMinValue : dashedMaxValue;
            ChartFactory.LineStyle fillStyle = sign.contains(WorkingsFormatter.equalsOp) ? ChartFactory.LineStyle.Solid : ChartFactory.LineStyle.Dash;
            plotData.addSeries(xValues, yValues, ChartFactory.ChartType.Area, seriesTitles.get(i), createFillStyle(Float.valueOf("" + baseline), fillStyle));
        }
    }

    /**
     * Returns a map whose 'workings' entry holds the step list and whose 'answer' entry gives the
     * slope and line equation. Each side of the equation needs at least one variable: the first on
     * the right is taken as independent and the first on the left as dependent.
     */
    public static Map<String, Object> solveTangent(View view, Equation equation, Double xValue, Map<String, String> options, Double minX, Double maxX, int xSteps, Double incrementBy) {
        Map<String, Object> output = new LinkedHashMap<String, Object>();
        // A range of 0..0, or one that excludes xValue, is replaced by the default window around
        // the point.
        if ((minX == 0 && maxX == 0) || xValue < minX || xValue > maxX) {
            minX = xValue - defaultPadding;
            maxX = xValue + defaultPadding;
            xSteps = defaultSteps;
        }
        // A zero step count is replaced by defaultSteps only when incrementBy is also zero.
        int steps = xSteps == 0 && incrementBy == 0 ? defaultSteps : xSteps;
        List<String> history = new ArrayList<String>();
        final Double[] xArr = ListUtils.toArray(WorkingsFormatter.generateSteps(minX, maxX, steps, incrementBy));
        final PlotData data = new PlotData();
        final ChartFactory factory = new ChartFactory(view.getContext());
        ChartFactory.ChartType chartType = ChartFactory.ChartType.Line;

        final DataTable dataPoints = new DataTable();
        final String independent = equation.right.getVariables().get(0), dependent = equation.left.getVariables().get(0);
        final Double[] yArr = equation.evaluateAt(xArr);

        data.addSeries(xArr, yArr, chartType, options.get("title"), createStyle(ChartFactory.LineStyle.Solid));

        // slope at the given point
        Map<String, Expression2> slope = new LinkedHashMap<String, Expression2>();
        slope.put(independent, Expression2.fromDouble(xValue));
        Map<String, Double> substitutions = new LinkedHashMap<String, Double>();
        substitutions.put(independent, xValue);
        // The slope is the 'answer' entry of evaluate, with the independent variable bound to
        // xValue, converted to a double.
        Double slopeTerm = ListUtils.toDouble(equation.evaluate(independent, slope).get("answer"));
        Expression2 rightEquation = equation.right.clone();
        Double contactY = rightEquation.evaluateWith(substitutions);
        // c = y0 - m*x0, so a slope of 4 at x0 = 2 with y0 = 4 gives an intercept of -4.
        Double interceptTerm = contactY - slopeTerm * xValue;
        // final expression of drawn line
        Equation line = new Equation(dependent + "=" + ListUtils.roundTo(slopeTerm, roundDigits) + "*" + independent + " + (" + ListUtils.roundTo(interceptTerm, roundDigits) + ")");
        Double[] lineXArr = computeSpreadPoints(line, independent, dependent, xArr, yArr, xValue), lineYArr = line.evaluateAt(lineXArr);
        line.collectWorkings();
        data.addSeries(lineXArr, lineYArr, chartType, "Slope Line: " + line.toString(), createStyle(ChartFactory.LineStyle.Solid));

        // contact point ( x=.., y =..)
        Double[] x1 = new Double[1], y1 = new Double[1];
        x1[0] = xValue;
        y1[0] = contactY;
        ChartStyle contactStyle = createStyle(ChartFactory.LineStyle.Solid);
        contactStyle.showLegend = true;
        contactStyle.smooth = true;
        data.addSeries(x1, y1, chartType, "Contact Point: (" + xValue + ", " + ListUtils.roundTo(y1[0], roundDigits) + ")", contactStyle);
        // triangle legs
        Double xrefLine = lineXArr[0], yrefLine = lineYArr[2];
        if (lineYArr[0] < lineYArr[2]) xrefLine = lineXArr[2];
        if (lineYArr[0] < lineYArr[2]) yrefLine = lineYArr[0];
        Double[] legVx = {xrefLine, xrefLine}, legVy = {lineYArr[0], lineYArr[2]};
        Double[] legHx = {lineXArr[0], lineXArr[2]}, legHy = {yrefLine, yrefLine};
        // legs are dashed
        Double yRise = ListUtils.roundTo(legVy[1] - legVy[0], roundDigits), xRun = ListUtils.roundTo(legHx[1] - legHx[0], roundDigits);
        String riseTitle = "\u0394" + dependent + "=" + yRise;
        ChartFactory.LineStyle dashedStyle = ChartFactory.LineStyle.Dash;
        data.addSeries(legVx, legVy, chartType, riseTitle, createStyle(dashedStyle));
        data.addSeries(legHx, legHy, chartType, "\u0394" + independent + "=" + xRun, createStyle(dashedStyle));
        history.add(equation.toString());
        history.add(MathFormat.fillPlaceholder("At " + independent + " = " + xValue, MathFormat.colorBlueAlt));
        String slopeW = MathFormat.joinAlternatives("Slope", "=", "\u0394" + dependent + MathFormat.highlight + "\u0394" + independent,
                "=", yRise.toString() + MathFormat.highlight + xRun.toString());
        history.add(MathFormat.wrapWithStyle(MathFormat.FormatStyle.EXPRESSION, slopeW));
        slopeW = "Slope = " + slopeTerm;
        history.add(slopeW);
        Equation intercept = new Equation(dependent + "=" + slopeTerm + independent + "+ c");
        history.add(MathFormat.fillPlaceholder("Computing equation of slope ...", MathFormat.colorBlueAlt));
        history.add(MathFormat.fillPlaceholder("Equation of a straight line is ...", MathFormat.colorBlueAlt));
        history.add("y = m*x + c");
        history.add(MathFormat.fillPlaceholder("Where m = slope and c is y-intercept", MathFormat.colorBlueAlt));
        history.add(MathFormat.fillPlaceholder("So the equation of the slope is ...", MathFormat.colorBlueAlt));
        history.add(intercept.toString());
        Equation working = equation.clone();
        history.add(MathFormat.fillPlaceholder("At " + independent + " = " + xValue + " ...", MathFormat.colorBlueAlt));
        substitutions.put(independent, xValue);
        working.right.substituteValues(substitutions);
        history.addAll(working.workingsFor(dependent));
        history.add(MathFormat.fillPlaceholder("Solving for c ...", MathFormat.colorBlueAlt));
        // With the dependent value added, both sides of intercept receive x0 and y0, leaving c as
        // the only unknown for solveFor.
        substitutions.put(dependent, contactY);
        intercept.left.substituteValues(substitutions);
        intercept.right.substituteValues(substitutions);

        // The chart is posted before the remaining steps run; those steps only add to history and
        // do not touch data.
        final ChartFactory chart = factory;
        final PlotData lineToShow = data;
        ((Activity) view.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View canvas = chart.createLineChartFor(lineToShow);
                GraphPlotter.addGraphToLayout(canvas, (ViewGroup) view);
            }
        });
        history.addAll(intercept.solveFor("c"));
        history.add(MathFormat.fillPlaceholder("So the equation of slope becomes ...", MathFormat.colorBlueAlt));
        history.add(line.toString());
        // By this point slopeW holds the plain 'Slope = m' text, not the formatted rise/run line.
        String result = slopeW + ", slope equation: " + line.toString();
        output.put("workings", history);
        output.put("answer", result);
        return output;
    }

    /*
     * Sizes the container and adds the chart view to it
     */
    public static void addGraphToLayout(View view, ViewGroup group ) {
        // Sizes are in pixels, and the chart is 20 pixels smaller than its container in each
        // direction.
        group.setLayoutParams(new LinearLayout.LayoutParams(600, 500));
        group.addView(view, new LinearLayout.LayoutParams(580, 480));
    }


}
