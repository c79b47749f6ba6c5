/*
 * Draws the view's text centred, with a horizontal stroke on each side at mid-height, in place of
 * the normal TextView rendering. One TextPaint draws both the lines and the text, so each draw
 * first copies the current text colour, size and typeface into it. When the text is empty, a
 * single line spans the full width instead.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.gallatec.qualera.R;

/**
 * A text view drawn between two horizontal lines.
 */
public class LineTextView extends AppCompatTextView
{
    private int lineWidth;
    private TextPaint textPaint;

    /**
     * Constructs a new LineTextView
     * @param context The context to run under.
     */
    public LineTextView(Context context)
    {
        super(context);
        lineWidth = 4;
        initPaint();
    }

    /**
     * Constructs a new LineTextView
     * @param context The context to run under.
     * @param attrs   Attributes to initialize with.
     */
    public LineTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        lineWidth = 4;
        readAttributes(attrs);
        initPaint();
    }

    private void initPaint()
    {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
    }

    private void readAttributes(AttributeSet attrs)
    {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);
        try
        {
            // Read as a plain integer, so the width is used as raw pixels with no density scaling.
            lineWidth = arr.getInteger(19, lineWidth);

        }
        finally
        {
            arr.recycle();
        }


    }

    private void drawTextWithLines(Canvas canvas)
    {
        textPaint.setColor(this.getCurrentTextColor());
        textPaint.setTextSize(this.getTextSize());
        textPaint.setTypeface(this.getTypeface());
        // The stroke style is for the lines; it is switched to FILL before the text is drawn.
        textPaint.setStrokeWidth(lineWidth);
        textPaint.setStyle(Paint.Style.STROKE);
        float w = this.getMeasuredWidth();
        float h = this.getMeasuredHeight();
        // A null or empty text draws a single line across the whole width at mid-height.
        if(this.getText() == null || ("" + this.getText()).length() == 0)
        {
            canvas.drawLine(0, h / 2f, w, h / 2f, textPaint);
            return;
        }
        String text = "" + this.getText();
        Rect boun = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), boun);
        // Centres the measured text box. For example, width 200 and text width 60 give x = 70, so
        // the text spans 70 to 130; with the 12-pixel gap, the lines run from 0 to 58 and from 142
        // to 200.
        float x = (w - boun.width()) / 2;
        float y = (h - boun.height()) / 2;
        RectF textRect = new RectF(x, y, boun.width() + x, boun.height() + y);
        final float pd = 12;
        // The lines sit at h/2 + lineWidth/2; for example, h 40 and width 4 put them at y = 22.
        // Each rectangle's top equals its bottom, and only the top is used.
        RectF lLineRect = new RectF(0, h / 2 + lineWidth / 2f, textRect.left - pd, h / 2 + lineWidth / 2f);
        RectF rLineRect = new RectF(textRect.right + pd, h / 2 + lineWidth / 2f, w, h / 2 + lineWidth / 2f);
        canvas.drawLine(lLineRect.left, lLineRect.top, lLineRect.right, lLineRect.top, textPaint);
        canvas.drawLine(rLineRect.left, rLineRect.top, rLineRect.right, rLineRect.top, textPaint);
        textPaint.setStyle(Paint.Style.FILL);
        // The baseline is placed at the bottom of the centred bounds box.
        canvas.drawText(text, textRect.left, textRect.bottom, textPaint);
    }

    /**
     * Gets the line-width, in pixels.
     * @return An integer, in pixels.
     */
    public int getLineWidth()
    {
        return lineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // super.onDraw is not called, so only this custom drawing appears.
        drawTextWithLines(canvas);
    }

    /**
     * Sets the line-width for this control.
     * @param width An integer, in pixels.
     */
    public void setLineWidth(int width)
    {
        this.lineWidth = width;
    }
}
