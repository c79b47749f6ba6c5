// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.data;

import java.util.Collections;

public class ScatterData extends ChartData<ScatterDataSet> {
    public ScatterData(ScatterDataSet set) { super(Collections.singletonList(set)); }
}
