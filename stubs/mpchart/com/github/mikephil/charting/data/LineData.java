// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    public LineData(List<ILineDataSet> sets) { super(toSets(sets)); }

    private static List<LineDataSet> toSets(List<ILineDataSet> sets) {
        List<LineDataSet> list = new ArrayList<>();
        // Throws on sets not of LineDataSet.
        for (ILineDataSet s : sets) list.add((LineDataSet) s);
        return list;
    }
}
