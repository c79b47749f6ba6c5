/*
 * Draws a progress box with a stroked outline inset from the view edges and a filled bar along its
 * bottom whose width follows completionLevel. It adds an optional bitmap centered above the bar
 * and, once completionLevel reaches 1, a vector icon in the top-right corner. All geometry comes
 * from getCornerSize, a quarter of the shorter view side, so the layout scales with the view. The
 * icon path is parsed once in initDrawing, and its own bounds are later mapped into the corner
 * square by getIconMatrix.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.gallatec.qualera.R;
import svg.Alignment;
import svg.PathParser;

public class NoteProgressIndicator extends AppCompatImageView {
    protected  float completionLevel = 0;
    protected  float outlineWidth=4;
    protected  int edgeColor=Color.LTGRAY;
    protected  int indicatorColor=Color.GREEN;
    protected  Bitmap iconBitmap = null;

    private  Path iconPath;
    private  Paint paint ;
    private String iconPathData="M12,2C6.48,2 2,6.48 2,12s4.48,10 10,10 10,-4.48 10,-10S17.52,2 12,2zM10,17l-5,-5 1.41,-1.41L10,14.17l7.59,-7.59L19,8l-9,9z";
    private RectF iconBounds;


    public NoteProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initDrawing() ;
    }

    /**
     * Inset on every side by half the corner size. Example: a 200 by 100 view gives corner size 25
     * and bounds 12.5, 12.5, 187.5, 87.5.
     */
    private RectF getProgressBounds() {
        final float extraMargin = getCornerSize()/2;

        final float l = extraMargin;
        final float t = extraMargin;
        final float r = getWidth() - extraMargin;
        final float b = getHeight() - extraMargin;
        RectF rect = new RectF(l, t, r, b);
        return rect;
    }

    /**
     * Bar as tall as half the corner size, along the bottom of the outline. Its right edge is the
     * margin plus the outline width times completionLevel capped at 1. Example continued: level
     * 0.5 gives 12.5, 75, 100, 87.5.
     */
    private RectF getCompletedBounds() {
        final float extraMargin = getCornerSize()/2;
        final float m = extraMargin;

        RectF rect1=getProgressBounds();
        final float l = rect1.left;
        final float t = rect1.bottom-m;
        final float r =  m+rect1.width()*Math.min(1, completionLevel);
        final float b = rect1.bottom;
        RectF rect = new RectF(l, t, r, b);
        return rect;
    }

    /**
     * Largest square fitting above the bar with a further margin, centered in that space. Example
     * continued: w 175, h 62.5, side min(175, 50) = 50, placed at 75, 18.75.
     */
    private RectF getIconBounds() {
        final float extraMargin = getCornerSize()/2;
        final float m = extraMargin;

        RectF rect1 = getProgressBounds();

        float w=rect1.width();
        float h=rect1.height()-m;

        float w1 = Math.min(w,h-m);
        float h1 = w1;

        float x1=rect1.left+(w-w1)/2;
        float y1=rect1.top+(h-h1)/2;

        final float l = x1;
        final float t = y1;
        final float r = l + w1;
        final float b = t + h1;
        RectF rect = new RectF(l, t, r, b);
        return rect;
    }

    /**
     * Square of side getCornerSize in the view's top-right corner.
     */
    private RectF getCornerBounds() {
        float size=getCornerSize();
        final float r=getWidth();
        final float t=0;
        final float b=getHeight();
        RectF rect=  new RectF(r-size,t,r,t+size);
        return rect;
    }
    private float getCornerSize() {
        return Math.min(getWidth(),getHeight())/4;
    }
    /**
     * Maps the path's own bounds into the corner square with Alignment.alignmentMatrix and
     * MiddleCenter; the result is in view coordinates.
     */
    private Matrix getIconMatrix()
    {
        RectF rect1 =getCornerBounds();
        RectF rect2=iconBounds;
           Matrix matrix = Alignment. alignmentMatrix(rect2,rect1 ,Alignment.MiddleCenter);
        RectF rect3= new RectF(rect2);
           matrix. mapRect(rect3);
        return matrix;
    }
    private void readAttributes(AttributeSet attrs) {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);


        try {
            completionLevel = styledAttributes.getFloat(4, completionLevel);
            // The default of 4 is used as raw pixels, with no density scaling.
            outlineWidth=styledAttributes.getDimension(24, outlineWidth );
            edgeColor=styledAttributes.getColor(5, Color.LTGRAY);
            indicatorColor = styledAttributes.getColor(15, Color.GREEN);
        } finally {
            styledAttributes.recycle();
        }
    }
    public float getCompletionLevel() {
        return completionLevel;
    }

    public int getEdgeColor() {
        return edgeColor;
    }

    public Bitmap getIcon() {
        return iconBitmap;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    /**
     * Runs from the constructor, so the parsed path and its bounds, which getIconMatrix needs,
     * exist before any draw.
     */
    protected void initDrawing() {
              paint = new Paint();
              paint.setFlags(Paint.ANTI_ALIAS_FLAG);
             iconPath = new PathParser(iconPathData).toPath();
        iconBounds = new RectF();
             iconPath.  computeBounds(iconBounds, true);
         }


    @Override
    protected void onDraw(Canvas canvas) {

           // Draw the outer border
        RectF  rect1=getProgressBounds();
        paint.setColor(edgeColor);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke straddles the outline rectangle, half inside and half outside it.
        paint.setStrokeWidth(outlineWidth);

           canvas.drawRect(rect1,paint);

        // Draw the completion indicator bar
        RectF  rect2=getCompletedBounds();
        paint.setColor(indicatorColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect2,paint);

        // Draw the SVG icon (checkmark at 100% completion)
        if (completionLevel >= 1) {
            canvas.save();
            // setMatrix replaces the canvas matrix with the icon mapping, and restore puts the
            // previous one back. The icon is filled in indicatorColor because the paint still
            // holds the bar's color and fill style.
            Matrix matrix=getIconMatrix();
            canvas.setMatrix(matrix);
            canvas.drawPath(iconPath,paint);
            canvas.restore();
        }

        // Drawn last, over the bar and outline.
        if(iconBitmap!=null)
        {
            canvas.drawBitmap(iconBitmap,null,getIconBounds(),paint);
        }

        }

    /**
     * Only this setter invalidates; the others take effect on the next redraw.
     */
    public void setCompletionLevel(float completionLevel) {
        this.completionLevel = completionLevel;
        invalidate();
    }

    public void setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
    }
    public void setIcon(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }
}
