// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/** The entries of one series and its colours. */
public class DataSet<T extends Entry> {
    private final List<T> entries;
    private int[] colors = { 0xff000000 };

    public DataSet(List<T> entries, String label) { this.entries = entries; }
    public List<T> getEntries() { return entries; }
    public void setColors(int... colors) { this.colors = colors; }
    public void setColor(int color) { colors = new int[]{ color }; }
    public int getColor(int index) { return colors[index % colors.length]; }
    /**
     * Ignored; this stub never draws values.
     */
    public void setDrawValues(boolean enabled) { }
    public void setAxisDependency(YAxis.AxisDependency dependency) { }
}
