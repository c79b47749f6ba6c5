package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.gallatec.qualera.R;
import app.util2.BitmapUtils;

/**
 * A 'chat bubble' button.
 */
public class ChatButton extends AppCompatTextView
{
    /**
     * Pressed swaps the fill and stroke colours, giving an inverted look while touched.
     */
    private boolean pressed;
    private Bitmap icon;
    /**
     * textPad is in pixels. outlineWidth is also the inset of the bubble from every side of its
     * square.
     */
    protected int focusColor, unfocusColor, textPad;
    protected float outlineWidth;
    private Paint paint;
    private TextPaint textPaint;

    /**
     * Constructs a new ChatButton
     * @param context The context to run under.
     */
    public ChatButton(Context context)
    {
        super(context);
        icon = null;
        focusColor = Color.WHITE;
        unfocusColor = Color.parseColor("#2196F3");
        outlineWidth = 8;
        textPad = 2;
        pressed = false;
        initPaints();
    }

    /**
     * Constructs a new ChatButton
     * @param context The context to run under.
     * @param attrs   Attributes to initialize with.
     */
    public ChatButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        icon = null;
        focusColor = Color.WHITE;
        unfocusColor = Color.parseColor("#2196F3");
        outlineWidth = 8;
        textPad = 2;
        pressed = false;
        // Attributes are read before the paints are created, and their fallbacks are the defaults
        // set just above.
        readAttributes(attrs);
        initPaints();
    }

    /**
     * The label is drawn in the lower half of the bubble, wrapped to the bubble's width, using the
     * current stroke colour.
     */
    private void drawLabel(Canvas canvas)
    {
        String text = getText().toString();
        if (text == null || text.length() == 0)
            return;
        RectF r = getLabelBounds();
        textPaint.setTypeface(this.getTypeface());
        textPaint.setTextSize(this.getTextSize());
        textPaint.setColor(pickStrokeColor());
        final int w = (int) r.width();
        StaticLayout layout;
        Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            layout = StaticLayout.Builder
                    .obtain(text, 0, text.length(), textPaint, w)
                    .setLineSpacing(0, 1)
                    .setAlignment(align)
                    .setIncludePad(false)
                    .build();
        }
        else
        {
            layout = new StaticLayout(text, textPaint, w, align, 1, 0, false);
        }
        final int x = (int) r.left;
        final int y = (int) r.top;
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
    }

    private int pickFillColor()
    {
        if (pressed)
            return focusColor;
        return unfocusColor;
    }

    private int pickStrokeColor()
    {
        if (pressed)
            return unfocusColor;
        return focusColor;
    }

    /**
     * Square corner at the bottom right, then a 270-degree counter-clockwise arc over the rest of
     * the circle, which gives the chat-bubble tail.
     */
    private Path buildOutlinePath()
    {
        RectF r = getSquareBounds();
        PointF bl = new PointF(r.left + r.width() / 2, r.bottom);
        PointF br = new PointF(r.right, r.bottom);
        PointF tr = new PointF(r.right, r.top + r.height() / 2);
        Path p = new Path();
        p.moveTo(bl.x, bl.y);
        p.lineTo(br.x, br.y);
        p.lineTo(tr.x, tr.y);
        RectF rCircle = new RectF(r);
        p.arcTo(rCircle, 0, -270);
        p.close();
        return p;
    }

    /**
     * Largest centred square, inset by outlineWidth on each side. Example: a 100x60 view with
     * outline 8 gives a 44px square at (28,8).
     */
    private RectF getSquareBounds()
    {
        final int w = this.getWidth();
        final int h = this.getHeight();
        final float wh = Math.min(w, h) - outlineWidth * 2;
        final float l = (w - wh) / 2;
        final float t = (h - wh) / 2;
        final float r = l + wh;
        final float b = t + wh;
        return new RectF(l, t, r, b);
    }

    private RectF getIconBounds()
    {
        RectF r = getTopHalfBounds();
        // The icon side is two thirds of the top half. It is bottom-aligned so it sits just above
        // the middle of the bubble.
        float s = r.height() * 2 / 3;
        float l = r.left + (r.width() - s) / 2;
        float t = r.top + (r.height() - s);
        float rt = l + s;
        float b = t + s;
        return new RectF(l, t, rt, b);
    }

    private RectF getLabelBounds()
    {
        RectF r = getSquareBounds();
        float l = r.left;
        float t = r.top + r.height() / 2 + textPad;
        float rt = r.right;
        float b = r.bottom;
        return new RectF(l, t, rt, b);
    }

    private RectF getTopHalfBounds()
    {
        RectF r = getSquareBounds();
        float l = r.left;
        float t = r.top;
        float rt = r.right;
        float b = r.top + r.height() / 2;
        return new RectF(l, t, rt, b);
    }

    private void initPaints()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // The button must be clickable, or super.onTouchEvent would not report clicks.
        setClickable(true);
    }

    private void readAttributes(AttributeSet attrs)
    {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);
        try
        {
            if (arr.hasValue(12))
            {
                int rid = arr.getResourceId(12, 0);
                if (rid != 0)
                {
                    icon = BitmapUtils.getResourceBitmap(getContext(), rid);
                }
            }
            focusColor = arr.getColor(11, focusColor);
            unfocusColor = arr.getColor(32, unfocusColor);
            outlineWidth = arr.getDimension(24, outlineWidth);
        }
        finally
        {
            arr.recycle();
        }
        // This value is never used. outlineWidth comes straight from getDimension, so it is
        // already in pixels.
        final float dp = getResources().getDisplayMetrics().density;
    }

    /**
     * Gets the fill color while pressed, which is also the outline, label and icon color while not pressed.(Defaults to white)
     * @return A color integer.
     */
    public int getFocusColor()
    {
        return focusColor;
    }

    /**
     * Gets the icon shown inside the chat button.
     * @return A Bitmap object.
     */
    public Bitmap getIcon()
    {
        return icon;
    }

    /**
     * Gets the outline width, by which the bubble is inset from each side.(Defaults to 8 pixels)
     * @return A width, in pixels.
     */
    public float getOutlineWidth()
    {
        return outlineWidth;
    }

    /**
     * Gets the pad between the label and the middle of the bubble.
     * @return A width, in pixels.
     */
    public int getTextPad()
    {
        return textPad;
    }

    /**
     * Gets the fill color while not pressed, which is also the outline, label and icon color while pressed.(Defaults to #2196F3)
     * @return A color integer.
     */
    public int getUnfocusColor()
    {
        return unfocusColor;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (this.getWidth() < 4 || this.getHeight() < 4)
            return;
        RectF squareRect = getSquareBounds();
        Path outline = buildOutlinePath();
        RectF topHalf = getTopHalfBounds();
        RectF labelRect = getLabelBounds();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pickFillColor());
        canvas.drawPath(outline, paint);
        int strokeColor = pickStrokeColor();

        if (icon != null)
        {
            RectF iconRect = getIconBounds();
            // A tinted copy is made on every draw, so the stored icon keeps its original colours.
            canvas.drawBitmap(BitmapUtils.tintBitmap(icon, strokeColor), null, iconRect, paint);
        }
        drawLabel(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        canvas.drawPath(outline, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A disabled button still consumes touches, so they do not reach views behind it.
        if (!isEnabled())
            return true;
        final int action = event.getActionMasked();
        final boolean prev = pressed;
        if (action == MotionEvent.ACTION_DOWN)
        {
            pressed = true;
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            pressed = false;
        }
        // The view is redrawn only when the pressed state actually changes, not on every move
        // event.
        if (prev != pressed)
            invalidate();
        return super.onTouchEvent(event);
    }

    /**
     * Sets the fill color while pressed, which is also the outline, label and icon color while not pressed.
     * @param color A color integer.
     */
    public void setFocusColor(int color)
    {
        this.focusColor = color;
    }

    /**
     * Sets the icon to show inside the chat button. Set this value to null if you do not want one displayed.
     * @param bmp A Bitmap object.
     */
    public void setIcon(Bitmap bmp)
    {
        this.icon = bmp;
    }

    /**
     * Sets the outline width, by which the bubble is inset from each side.
     * @param width The desired width, in pixels.
     */
    public void setOutlineWidth(float width)
    {
        this.outlineWidth = width;
    }

    /**
     * Sets the text pad.
     * @param pad The desired length, in pixels.
     */
    public void setTextPad(int pad)
    {
        this.textPad = pad;
    }

    /**
     * Sets the fill color while not pressed, which is also the outline, label and icon color while pressed.
     * @param color A color integer.
     */
    public void setUnfocusColor(int color)
    {
        this.unfocusColor = color;
    }
}
