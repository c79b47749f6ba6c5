// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/** Charts on x/y axes: each entry is drawn as a point, or as a bar when bars is set. */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final boolean bars;

    BarLineChartBase(Context context, boolean bars) {
        super(context);
        this.bars = bars;
    }

    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }

    @Override
    protected void drawData(Canvas canvas) {
        float w = getWidth(), h = getHeight(), maxX = maxX() + 1, maxY = maxY();
        for (DataSet<?> set : mData.getDataSets()) {
            int i = 0;
            for (Entry e : set.getEntries()) {
                paint.setColor(set.getColor(i++));
                float x = w * (e.getX() + 0.5f) / maxX, y = h - h * e.getY() / maxY;
                // Line charts get only points here, never the joining lines MPAndroidChart draws.
                if (bars) canvas.drawRect(x - w / maxX / 3, y, x + w / maxX / 3, h, paint);
                else canvas.drawCircle(x, y, 4, paint);
            }
        }
    }
}
