// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    /**
     * The label is dropped; MPAndroidChart keeps it.
     */
    public PieEntry(float value, String label) { super(0, value); }
}
