// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    /**
     * Ignored here; MPAndroidChart hides a disabled component.
     */
    public void setEnabled(boolean enabled) { }
}
