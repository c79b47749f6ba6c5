/*
 * Builds MPAndroidChart views (bar, line, pie, progress ring and scatter) from arrays of Double
 * values. Helper converters turn value arrays into library entries, using each value's array index
 * as its x position when no x values are given. The create methods wrap those entries in a data
 * set, apply axis, legend and colour settings, attach the data and call invalidate. Line charts
 * all pass through createLineChart, which builds one styled data set per series and hands the
 * combined data to buildLineChart for shared axis and legend setup. Every chart view is
 * constructed with the Context given to the constructor.
 */
package app.quiz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import algebra.PlotData;

import java.util.ArrayList;
import java.util.List;

public class ChartFactory {
    /**
     * LineStyle.Dash switches a line series to a dashed stroke in createLineChart; Solid leaves
     * the library's default continuous line.
     */
    public enum LineStyle{Solid,Dash};
    public enum ChartType{Pie,Bar,Column,Point,Area,Line,Scatter};

    //a set of 6 colors
    public static int[] palette = new int[] {
            Color.parseColor("#ff6361"), //red
            Color.parseColor("#003f5c"), //blue
            Color.parseColor("#bc5090"), //purple
            Color.parseColor("#ec9b3b"), //orange
            Color.parseColor("#00818a"), //green
            Color.parseColor("#94aa2a")  //yellow
    };
    //static vars
    public static int[] defaultColors=ColorTemplate.COLORFUL_COLORS;
    public static double defaultMargin =10;
    /**
     * Duration in milliseconds for the bar and progress chart animations; pie charts built from a
     * ChartStyle use that style's own duration instead.
     */
    public int animationDuration =500;
    //non static vars
    private Context context;
    /**
     * The context is stored and passed to the constructor of every chart view created below.
     */
    public ChartFactory(Context context){
        this.context=context;
    }



    /**
     * Applies the settings shared by all line charts to already built LineData: x axis at the
     * bottom, no right axis, a word-wrapped legend, and optional text labels for x positions.
     */
    private View buildLineChart(LineData dataset,
                                String[] axisLabels, String description
    ) {
        LineChart chart = new LineChart(context);// create a new chart object
        chart.getDescription().setText(description);
        // The description text is set but then disabled, so it is never drawn on the chart.
        chart.getDescription().setEnabled(false);
        Legend legend = chart.getLegend();
        legend.setWordWrapEnabled(true);
        //hide the legend when there are more than 3 datasets
        if(dataset.getDataSetCount()>3)legend.setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //do not show values on right axis
        chart.getAxisRight().setEnabled(false);
        ValueFormatter vf;
        // With null axisLabels the x axis keeps the library's numeric labels.
        if(axisLabels!=null) {
            vf = new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    // The float axis position is truncated to an index, e.g. 2.0 gives
                    // axisLabels[2], so axisLabels needs an entry for every x position the axis
                    // shows.
                    return axisLabels[(int) value];
                }
            };
            xAxis.setValueFormatter(vf);
            // A step of 1 keeps ticks on whole positions, so no two ticks truncate to the same
            // label.
            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        }
        //end of set axis labels
        chart.setData(dataset);
        chart.invalidate();
        return chart;
    }

    //region -- data extraction

    public static Double[] indexValues(int length){
        // Produces 0.0 up to length - 1; e.g. length 3 gives [0.0, 1.0, 2.0], which serve as x
        // values when none are supplied.
        Double[] ret = new Double[length];
        for(int i=0;i< length;i++) ret[i] = (double)i;
        return ret;
    }
    /**
     * Bar i is placed at x = i, which is the index the bar chart's label formatter reads from
     * labels; a null element in y fails when unboxed to double.
     */
    public static List<BarEntry> toBarEntries(Double[] y,String[] labels){
        List<BarEntry> rv = new ArrayList<>();
        int i=0;
        for(double v:y){
            //labels not supported
            rv.add(new BarEntry(i,(float)v));
            i++;
        }
        return rv;
    }

    /*xvalue compulsory, create indexValues if not given*/
    public static List<Entry> toEntries(Double[] y,Double[] x){
        List<Entry> rv = new ArrayList<>();
        // The loop runs over y's length, so a supplied x must have at least as many values.
        int length= y.length;
        if(x==null)x= indexValues(length);
        for(int i=0;i<length;i++){
            double v=y[i];
            // x[i] is unboxed to double and then narrowed to float, because Entry stores floats.
            rv.add(new Entry((float)(double)x[i],(float)v));
        }
        return rv;
    }
    /**
     * Pairs each value with the label at the same index, so labels must be at least as long as y.
     */
    public static List<PieEntry> toPieEntries(Double[] y,String[] labels){
        List<PieEntry> rv = new ArrayList<>();
        int i=0;
        for(double v:y){
            rv.add(new PieEntry((float)v,labels[i]));
            i++;
        }
        return rv;
    }

    //endregion

    /*---------------------------------------------------------------
    Start creating the charts.
    - Bar and Pie chart share similar patterns
    - Line chart will be different
    these functions use pie and bar
    ---------------------------------------------------------------*/

    //region --Bar chart

    public View createBarChart(Double[] y, String[] labels, String label) {
        // Defaults: an empty description, the legend hidden and no animation.
        return createBarChartWithOptions(y,labels,label,"",false,false);
    }
    //assumption: y and labels have same length.

    public View createBarChartWithOptions(Double[] y, String[] labels,
            String desc1, String desc2, boolean showLegend, boolean showSlices
    ) {
        //-- create empty chart
        BarChart chart = new BarChart(context);// create a new chart object
        // desc2 is stored as the description text, but the description is disabled, so it is not
        // drawn.
        Description desc = chart.getDescription();
        desc.setText(desc2);
        desc.setEnabled(false);
        chart.setClickable(false);
        Legend legend = chart.getLegend();
        legend.setEnabled(showLegend);
        chart.getXAxis().setDrawGridLines(true);
        chart.getAxisLeft().setDrawGridLines(true);

        //-- create xaxis labels
        ValueFormatter vf = new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Bars sit at x = 0, 1, 2 and so on, so the truncated axis value is the bar's
                // index; labels must cover every bar or the lookup throws.
                return labels[(int) value];
            }
        };
        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(vf);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //do not show values on right axis
        chart.getAxisRight().setEnabled(false);
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1

        //-- create the dataset
        List<BarEntry> coords = toBarEntries(y,labels);
        // desc1 becomes the data set label, which shows in the legend only when showLegend is
        // true.
        BarDataSet dataset = new BarDataSet(coords,desc1);
        dataset.setAxisDependency(YAxis.AxisDependency.LEFT);
        //set some basic colors
        dataset.setColors(defaultColors);

        //-- set the dataset
        BarData data = new BarData(dataset);
        chart.setData(data);

        //-- finish and display
        if(showSlices){
            chart.animateY(animationDuration);
        }
        // invalidate makes the view redraw now that its data is attached.
        chart.invalidate();
        return chart;
    }

    //endregion

    //region --Line chart
/*create a line chart from data and labels*/
    public View createLineChart(
            List<Double[]> data, List<Double[]> ent, List<String> lab,
            String[] xaxis, String desc, List<ChartStyle> styles) {
        // data, ent, lab and styles are read in parallel by index. The loop length comes from
        // data, so the other three lists need at least as many items; an ent item may be null,
        // which makes toEntries fall back to index x values.
        List<ILineDataSet> rv = new ArrayList<>();
        int sz = data.size();
        for(int i=0;i<sz;i++){
            ChartStyle style= styles.get(i);
            List<Entry> coords = toEntries(data.get(i),ent.get(i));
            LineDataSet ds = new LineDataSet(coords,lab.get(i));
            // basic style
            if(style.showAxes) ds.setLineWidth(style.strokeWidth);
            // Colours cycle through defaultColors by series index; with a 5-colour array, series 5
            // would reuse colour 0.
            ds.setColor(defaultColors[i % defaultColors.length]);
            // data points
            ds.setDrawValues(style.showValues);
            ds.setCircleColor(defaultColors[i % defaultColors.length]);
            // Circle radius is read from style.barSpacing and the hole radius from
            // style.lineWidth.
            ds.setCircleRadius(style.barSpacing);
            ds.setCircleHoleRadius(style.lineWidth);
            ds.setCircleColor(style.accentColor);
            // boolean options
            ds.setDrawCircleHole(style.smooth);
            ds.setDrawCircles(style.showLegend);
            ds.setDrawFilled(style.showGrid);
            // enableDashedLine(6f, 6f, 0f) draws 6-unit dashes separated by 6-unit gaps, starting
            // at phase 0.
            if(style.fillStyle == LineStyle.Dash) {
                //dashed
                ds.enableDashedLine(6f,6f,0f);
            }
            ds.setAxisDependency(YAxis.AxisDependency.LEFT);
            // fill up under the line
            if(style.showGrid) {
                // The fill reaches to y = style.offset instead of the axis minimum; the value is
                // held in a local that the anonymous formatter captures.
                float zeroPos = style.offset;
                IFillFormatter fc = new IFillFormatter() {
                    @Override
                    public float getFillLinePosition(
                            ILineDataSet d, LineDataProvider l
                    ) {
                        return zeroPos;
                    }
                };
                ds.setFillFormatter(fc);
                // Fill alpha uses the 0 to 255 scale, so 50 gives a faint fill of roughly 20
                // percent opacity.
                ds.setFillAlpha(50);
                ds.setFillColor(style.primaryColor);
            }
            rv.add(ds);
        }
        // All series go into one LineData, so they share the left y axis each was bound to above.
        LineData dataset = new LineData(rv);
        return buildLineChart(dataset,xaxis,desc);
    }

    /**
     * Passes a PlotData's parallel series lists straight to createLineChart, with no x-axis text
     * labels and an empty description.
     */
    public View createLineChartFor(PlotData pd) {
        return createLineChart(
            pd.yValues,pd.xValues,pd.labels,null,"",pd.styles
        );
    }

    public View createSingleLineChart(Double[] y,Double[] xValues,
                                        String title,String[] labels,
                                        String description,
                                        ChartStyle style
    ) {
        // The single series is wrapped in one-element lists so that it can reuse the multi-series
        // path.
        List<Double[]> values = new ArrayList<>();
        List<Double[]> xaxis =new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<ChartStyle> styles = new ArrayList<>();
        values.add(y);
        xaxis.add(xValues);
        titles.add(title);
        styles.add(style);
        return createLineChart(values,xaxis,titles,labels,description,styles);
    }
    //endregion

    //region --pie chart

/*for convenience, labels and xValues are grouped together,
assuming that a data point will not be without a label.*/
    public View createPieChart(Double[] y, String[] labels, String desc) {
        // Uses a default ChartStyle in which values are shown, with an empty footnote.
        return createPieChartWithOptions(y,labels,desc,"",true);
    }

    /**
     * Pie appearance comes from the ChartStyle: rotation follows style.hidden, entry labels follow
     * style.rotated, the legend follows style.animated and touch follows style.enabled. Hole
     * settings come from style.lineWidth, style.rotation and style.smooth.
     */
    public View buildPieChart(Double[] y, String[] labels,
            String desc, String footnote, ChartStyle style
    ) {
        PieChart chart = new PieChart(context);
        Description chartDesc = chart.getDescription();
        chartDesc.setText(footnote);
        chartDesc.setEnabled(false);
        chart.setRotationEnabled(style.hidden);
        chart.setDrawEntryLabels(style.rotated);
        Legend legend = chart.getLegend();
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(5f);
        legend.setEnabled(style.animated);
        chart.setTouchEnabled(style.enabled);

        List<PieEntry> coords = toPieEntries(y,labels);

        chart.setDrawSlicesUnderHole(false);
        PieDataSet dataset = new PieDataSet(coords,desc);
        dataset.setColors(style.palette);
        dataset.setSliceSpace(style.padding);
        dataset.setDrawValues(style.showValues);
        PieData data = new PieData(dataset);
        data.setValueTextSize(style.textSize);
        // Value text colour is fixed to white; only its size comes from style.textSize.
        data.setValueTextColor(Color.WHITE);
        //label text style
        chart.setEntryLabelTextSize(style.textSize);
        chart.setTransparentCircleAlpha(style.alphaValue);
        chart.setTransparentCircleRadius(style.rotation);
        chart.setHoleRadius(style.lineWidth);
        chart.setDrawHoleEnabled(style.smooth);
        chart.setData(data);
        // Both the Y and the X animation depend on style.stacked and use style.animationDuration
        // rather than the factory's animationDuration.
        if(style.stacked) {
            chart.animateY(style.animationDuration);
        }
        if(style.stacked){
            //animates left-right
            chart.animateX(style.animationDuration);
        }
        chart.invalidate();
        return chart;
    }
    public View createPieChartWithOptions(Double[] y, String[] labels,
            String desc, String footnote, boolean showLabels
    ) {
        ChartStyle style = new ChartStyle();
        // Only showValues is changed from the ChartStyle defaults; every other pie setting comes
        // from ChartStyle's own initial field values.
        style.showValues = true;//always show values set to true
        return buildPieChart(y,labels,desc,footnote,style);
    }
    //endregion

    //region --progress bar
    public View createProgressChart(Double value, String desc) {
        // value is treated as a percentage: 72 gives a Complete slice of 72 and an Incomplete
        // slice of 28, which together fill the ring.
        Double[] y = new Double[]{value,100-value};
        String[] labels = new String[]{"Complete","Incomplete"};
        PieChart chart = new PieChart(context);
        // create the chart and set display properties
        Description chartDesc = chart.getDescription();
        chartDesc.setEnabled(false);
        chart.setRotationEnabled(false);
        chart.setDrawEntryLabels(false);
        chart.setHoleRadius(50f);
        chart.setDrawHoleEnabled(true);
        // The caller's desc is drawn in the centre hole instead of as a chart description.
        chart.setCenterText(desc);
        chart.setCenterTextSize(24f);
        Legend legend = chart.getLegend();
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(5f);
        legend.setEnabled(false);

        List<PieEntry> coords = toPieEntries(y,labels);

        PieDataSet dataset = new PieDataSet(coords,"");
        // The first colour fills the Complete slice and the second fills Incomplete, matching the
        // order of y.
        int[] colors = new int[]{
            Color.parseColor("#ffae42"),
            Color.parseColor("#BDBDBD")
        };
        dataset.setColors(colors);
        dataset.setDrawValues(false);
        PieData data = new PieData(dataset);
        chart.setData(data);
        // The Y and X animations both last animationDuration milliseconds.
        chart.animateY(animationDuration);
        chart.animateX(animationDuration);
        chart.invalidate();
        return chart;
    }

    /**
     * Plots y against xValues as unconnected points; when xValues is null it uses index positions
     * 0, 1, 2 and so on.
     */
    public View createScatterChart(Double[] y, Double[] xValues, String title) {
        int length = y.length;
        if(xValues==null)xValues= indexValues(length);
        ScatterChart chart = new ScatterChart(context);
        List<Entry> coords = toEntries(y,xValues);

        ScatterDataSet dataSet=new ScatterDataSet(coords,title);
        ScatterData scatterData=new ScatterData(dataSet);

        Description desc = chart.getDescription();
        desc.setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        //do not show values on right axis
        chart.getAxisRight().setEnabled(false);

        chart.setData(scatterData);
        chart.invalidate();
        return chart;
    }

    //endregion
}
