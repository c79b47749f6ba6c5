// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    /**
     * Ignored; axes are never drawn here.
     */
    public void setValueFormatter(ValueFormatter f) { }
    public void setGranularity(float granularity) { }
    public void setDrawGridLines(boolean enabled) { }
}
