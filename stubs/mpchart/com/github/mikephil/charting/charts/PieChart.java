// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

/** Slices in proportion to the entries' values, an optional hole and centre text. */
public class PieChart extends Chart<PieData> {
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;

    public PieChart(Context context) { super(context); }

    /**
     * Ignored here: no rotation, entry labels or translucent ring, unlike MPAndroidChart.
     */
    public void setRotationEnabled(boolean enabled) { }
    public void setDrawEntryLabels(boolean enabled) { }
    public void setDrawSlicesUnderHole(boolean enabled) { }
    public void setEntryLabelTextSize(float size) { }
    public void setTransparentCircleAlpha(int alpha) { }
    public void setTransparentCircleRadius(float percent) { }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public void setCenterText(CharSequence text) { centerText = text; }
    public void setCenterTextSize(float size) { centerTextSize = size; }

    @Override
    protected void drawData(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()), total = 0;
        RectF box = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        DataSet<?> set = mData.getDataSets().get(0);
        for (Entry e : set.getEntries()) total += e.getY();
        float start = -90;
        int i = 0;
        for (Entry e : set.getEntries()) {
            float sweep = total == 0 ? 0 : 360 * e.getY() / total;
            paint.setColor(set.getColor(i++));
            canvas.drawArc(box, start, sweep, true, paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(box.centerX(), box.centerY(), size / 2 * holeRadius / 100, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(centerTextSize);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        canvas.drawText(centerText.toString(), box.centerX(), box.centerY() + centerTextSize / 3, paint);
    }
}
