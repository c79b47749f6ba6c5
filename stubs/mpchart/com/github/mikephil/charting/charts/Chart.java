// Stand-in for MPAndroidChart (not served by Maven Central): only what app.quiz.ChartFactory calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/** A view holding the data it is given and drawing it plainly (bars, points or slices). */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        setMinimumHeight(200);
    }

    public void setData(T data) { mData = data; }
    public T getData() { return mData; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public void setTouchEnabled(boolean enabled) { setClickable(enabled); }
    /**
     * Ignores the duration and only redraws, unlike MPAndroidChart, which animates over it.
     */
    public void animateX(int durationMillis) { invalidate(); }
    public void animateY(int durationMillis) { invalidate(); }

    protected float maxY() {
        float max = 0;
        for (DataSet<?> set : mData.getDataSets())
            for (Entry e : set.getEntries()) max = Math.max(max, e.getY());
        return max == 0 ? 1 : max;
    }

    protected float maxX() {
        float max = 0;
        for (DataSet<?> set : mData.getDataSets())
            for (Entry e : set.getEntries()) max = Math.max(max, e.getX());
        return max == 0 ? 1 : max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData != null) drawData(canvas);
    }

    protected abstract void drawData(Canvas canvas);
}
