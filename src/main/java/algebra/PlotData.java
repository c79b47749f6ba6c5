/*
 * Collects chart series as five parallel lists; addSeries appends one entry to each, so index i in
 * every list describes the i-th series added.
 */
package algebra;

import app.quiz.ChartFactory;
import app.quiz.ChartStyle;

import java.util.ArrayList;
import java.util.List;

public class PlotData {
    public List<Double[]> xValues;
    public List<Double[]> yValues;
    public List<String> labels;
    public List<ChartStyle> styles;
    public List<ChartFactory.ChartType> chartTypes;

    public PlotData() {
        xValues = new ArrayList<Double[]>();
        yValues = new ArrayList<Double[]>();
        labels = new ArrayList<String>();
        styles = new ArrayList<ChartStyle>();
        chartTypes = new ArrayList<ChartFactory.ChartType>();
    }

    /**
     * The caller's arrays are stored as they are, so later edits to them show in the series.
     */
    public void addSeries(Double[] x, Double[] y, ChartFactory.ChartType chartType, String instructions, ChartStyle style) {
        xValues.add(x);
        yValues.add(y);
        chartTypes.add(chartType);
        labels.add(instructions);
        styles.add(style);
    }
}
