// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    /**
     * Ignored; no legend is drawn here.
     */
    public void setWordWrapEnabled(boolean enabled) { }
    public void setXEntrySpace(float space) { }
    public void setYEntrySpace(float space) { }
}
