/*
 * Holds the drawing settings for one chart as public fields that callers read and change directly.
 * The constructor gives every field a starting value, and the default colour is taken from the
 * shared ChartFactory palette.
 */
package app.quiz;

import android.graphics.Color;

public class ChartStyle {
    public int primaryColor;
    public int accentColor;
    public boolean showGrid;
    public boolean showLegend;
    public float textSize;
    public float titleSize;
    public int animationDuration;
    public boolean animated;
    public float strokeWidth;
    public float padding;
    public float lineWidth;
    public ChartFactory.LineStyle fillStyle;
    public float offset;
    public float barSpacing;
    public boolean showValues;
    public boolean rotated;
    public boolean stacked;
    public boolean smooth;
    public boolean enabled;
    public float rotation;
    public int alphaValue;
    public boolean showAxes;
    public int[] palette;
    public int defaultColor;
    public boolean hidden;
    public String title;

    public ChartStyle() {
        this.fillStyle = ChartFactory.LineStyle.Solid;
        this.offset = 0.0f;
        this.strokeWidth = 2.0f;
        this.primaryColor = Color.parseColor("#607D8B");
        this.showGrid = false;
        this.showLegend = false;
        this.animated = false;
        this.barSpacing = 3.0f;
        this.accentColor = Color.parseColor("#FF5722");
        this.smooth = false;
        this.lineWidth = 2.0f;
        this.showValues = false;
        this.showAxes = true;
        this.stacked = false;
        this.animationDuration = 500;
        this.textSize = 14.0f;
        // This only copies the array reference, so this style and ChartFactory.defaultColors point
        // at the same array, and writing to palette elements changes the shared defaults.
        this.palette = ChartFactory.defaultColors;
        this.padding = 0.0f;
        this.rotated = false;
        // This must stay after the palette assignment because it reads palette[0]. An empty
        // palette would throw ArrayIndexOutOfBoundsException here.
        this.defaultColor = this.palette[0];
        this.hidden = false;
        this.title = "";
        this.titleSize = 16.0f;
        this.enabled = true;
        this.rotation = 0.0f;
        // 0xFF is 255, the top of Android's 0 to 255 alpha range, so colours start fully opaque.
        this.alphaValue = 0xFF;
    }
}
