/*
 * Gives a LinearLayoutCompat its own rounded-rectangle background: an optional fill and an
 * optional outline, both following one path inset by half the outline width. The radius and
 * outline width are absolute pixel dimensions. The shape is painted in onDraw, which runs before
 * the children are drawn, so it sits behind them.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.gallatec.qualera.R;

public class RoundLinearLayout extends LinearLayoutCompat {
    /**
     * Corner radius in pixels.
     */
    protected float edgeRadius = 10;
    /**
     * 0 means no outline is stroked.
     */
    protected float outlineWidth=0;
    /**
     * Transparent, which is 0, means no fill is drawn.
     */
    protected int fillColor=Color.TRANSPARENT;
    protected int edgeColor=Color.DKGRAY;
    private Paint paint;


    public RoundLinearLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        readAttributes(attrs);
        initPaint();
    }
    private void readAttributes(AttributeSet attrs) {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);

        try {

            edgeColor=styledAttributes.getColor(5, edgeColor);
            fillColor=styledAttributes.getColor(10,fillColor );
            edgeRadius=styledAttributes.getDimension(6, edgeRadius );
            outlineWidth=styledAttributes.getDimension(24, outlineWidth );
        } finally {
            styledAttributes.recycle();
        }
    }
    private void initPaint(  ) {



        paint=new Paint();
        paint.setAntiAlias(true);

        // ViewGroups skip onDraw by default; without this the shape would never be painted.
        setWillNotDraw(false);


    }

    public int getEdgeColor() {
        return edgeColor;
    }

    public float getEdgeRadius() {
        return edgeRadius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path pathe;

        pathe = new Path();
        // Inset by half the stroke so the outline stays inside the view. Example: outlineWidth 4
        // in a 100 by 50 view gives 2, 2, 98, 48.
        float margin=outlineWidth/2;
        RectF rect1 = new RectF(margin,margin,getWidth()-margin,getHeight()-margin);
        pathe.addRoundRect(rect1,edgeRadius,edgeRadius, Path.Direction.CCW);
        pathe.close();
        if(fillColor!=0)
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawPath(pathe,paint);
        }

        // The outline needs both a positive width and a nonzero color.
        if(outlineWidth>0&&edgeColor!=0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(edgeColor);
            paint.setStrokeWidth(outlineWidth);
            canvas.drawPath(pathe, paint);
        }
        // Whatever LinearLayoutCompat draws itself, such as dividers, goes over the shape.
        super.onDraw(canvas);
    }

    /**
     * These setters do not invalidate; changes show on the next redraw.
     */
    public void setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    /**
     * Stores the value as edgeRadius, an absolute radius in pixels rather than a fraction.
     */
    public void setRadiusRelativeSize(float edgeRadius) {
        this.edgeRadius = edgeRadius;
    }
}
