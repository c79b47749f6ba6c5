// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    /**
     * Ignored; MPAndroidChart draws this text.
     */
    public void setText(String text) { }
}
