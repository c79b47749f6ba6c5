// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The series a chart draws. */
public class ChartData<T extends DataSet<?>> {
    private final List<T> sets;

    public ChartData(List<T> sets) { this.sets = new ArrayList<>(sets); }
    public List<T> getDataSets() { return sets; }
    public int getDataSetCount() { return sets.size(); }
    /**
     * Ignored; values are never drawn here.
     */
    public void setValueTextSize(float size) { }
    public void setValueTextColor(int color) { }
}
