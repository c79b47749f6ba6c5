// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public LineDataSet(List<Entry> entries, String label) { super(entries, label); }
    /**
     * All styling here is ignored; no line or fill is drawn.
     */
    public void setLineWidth(float width) { }
    public void setCircleColor(int color) { }
    public void setCircleRadius(float radius) { }
    public void setCircleHoleRadius(float radius) { }
    public void setDrawCircleHole(boolean enabled) { }
    public void setDrawCircles(boolean enabled) { }
    public void setDrawFilled(boolean enabled) { }
    public void enableDashedLine(float lineLength, float spaceLength, float phase) { }
    public void setFillFormatter(IFillFormatter formatter) { }
    public void setFillAlpha(int alpha) { }
    public void setFillColor(int color) { }
}
