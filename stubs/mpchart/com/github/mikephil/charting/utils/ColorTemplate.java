// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] COLORFUL_COLORS = { 0xffc12552, 0xffff6600, 0xfff5c700, 0xff6a961f, 0xffb36435 };
}
