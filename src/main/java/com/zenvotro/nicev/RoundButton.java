/*
 * Draws a rounded button itself, without calling TextView's own drawing. It paints a filled
 * rounded rectangle with an optional contrasting outline, an optional square icon and centered
 * multi-line text. The corner radius and icon size are fractions of the shorter side of the
 * background, which is inset by half the outline width. Touch handling only tracks a pressed flag
 * that swaps the fill for a darker color, then defers to TextView for clicks. Attributes are read
 * once in the attribute constructor, and setters change fields without redrawing.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.gallatec.qualera.R;
import app.util2.BitmapUtils;
import svg.ColorUtils;

public class RoundButton extends AppCompatTextView {
    private Bitmap iconBitmap = null;
    /**
     * Icon side as a fraction of the background's shorter side.
     */
    private float iconRelativeSize = 0.6f;
    /**
     * Compared by exact equality with Gravity.CENTER and Gravity.RIGHT; 0 and every other value,
     * including combined flags, place the icon on the left.
     */
    private int iconGravity;

    private int fillColor = Color.GREEN;
    /**
     * At 1 the corner radius is half the shorter side, giving fully round ends.
     */
    private float radiusRelativeSize = 1.0f;
    /**
     * Outline width in pixels; 0 disables the outline.
     */
    private int edgeWidth = 2;

    private Paint paint;
    private TextPaint textPaint;
    private boolean pressed = false;
    /**
     * When false, the outline uses fillColor in place of a contrasting gray.
     */
    private boolean modifyEdgeColor=true;
    /**
     * Transparent means the icon is used without tinting.
     */
    protected int iconTintColor=Color.TRANSPARENT;

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Clickable, so TextView's touch handling turns taps into clicks.
        setClickable(true);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);
        try {

            // The tint is read before the icon so the loaded bitmap can be tinted at once;
            // changing iconTintColor later does not retint it.
            iconTintColor=styledAttributes.getColor(14,  iconTintColor);

            if(styledAttributes.hasValue(12))
            {
                // A missing or zero resource id leaves iconBitmap null, and drawIcon then draws
                // nothing.
                int resId=styledAttributes.getResourceId(12,0);
                if(resId!=0) {
                    iconBitmap = BitmapUtils.getResourceBitmap(getContext(), resId);
                    if (iconTintColor != Color.TRANSPARENT)
                        iconBitmap = BitmapUtils.tintBitmap(iconBitmap, iconTintColor);
                }
            }
            iconGravity = styledAttributes.getInteger(23, iconGravity);
            iconRelativeSize = styledAttributes.getFloat(13, iconRelativeSize);
            fillColor = styledAttributes.getColor(10, fillColor);
            radiusRelativeSize = styledAttributes.getFloat(27, radiusRelativeSize);
            // The dimension is truncated to whole pixels; the default of 2 is raw pixels.
            edgeWidth = (int) styledAttributes.getDimension(24, edgeWidth);
        } finally {
            styledAttributes.recycle();
        }
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initPaints();
    }

    /**
     * Code-only constructor: no attributes are read, so every field keeps its default.
     */
    public RoundButton(Context context) {
        super(context);
        initPaints();
    }

    public int getFillColor() {
        return fillColor;
    }

    public Bitmap getIcon() {
        return iconBitmap;
    }

    public int getIconGravity() {
        return iconGravity;
    }

    public float getIconRelativeSize() {
        return iconRelativeSize;
    }

    public int getIconTintColor() {
        return iconTintColor;
    }

    public float getRadiusRelativeSize() {
        return radiusRelativeSize;
    }
    /**
     * Inset by half the outline width so the centered stroke stays inside the view. Example:
     * edgeWidth 4 in a 100 by 40 view gives 2, 2, 98, 38.
     */
    private RectF getBackBound() {
        int w = getWidth();
        int h = getHeight();

        float margin = edgeWidth / 2f;
        RectF rect = new RectF(margin, margin, w - margin, h - margin);
        return rect;
    }

    private int getEdgeColor() {

        if(!modifyEdgeColor)
            return fillColor;

        // Perceived brightness from 0 to 1 with the 0.299, 0.587 and 0.114 weights. Example: pure
        // green gives 0.587, so LTGRAY; white gives 1.0, so DKGRAY.
        double avg = (Color.red(fillColor) * 0.299 + Color.green(fillColor) * 0.587 + Color.blue(fillColor) * 0.114) / 255;

        return avg > 0.6 ? Color.DKGRAY : Color.LTGRAY;
    }

    private int getKeyDownColor() {
        // Pressed fill from ColorUtils.darken with factor 0.6.
        return ColorUtils.darken(fillColor, 0.6f);
    }

    private void drawBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        RectF backBound = getBackBound();

        // Example: a 96 by 36 back bound with radiusRelativeSize 1 gives radius 18, a pill shape.
        float r = Math.min(backBound.width(), backBound.height());
        float cornerRadius = r * radiusRelativeSize / 2;

        paint.setColor(pressed ?getKeyDownColor() : fillColor);
        paint.setStyle(Paint.Style.FILL);

        canvas. drawRoundRect(backBound, cornerRadius, cornerRadius, paint);
         // The outline is stroked over the fill on the same rectangle.
         if (edgeWidth > 0) {

             paint.setColor(getEdgeColor());
            // The outline is stroked with edgeWidth.
            paint.setStrokeWidth(edgeWidth);
            paint.setStyle(Paint.Style.STROKE);


            canvas. drawRoundRect(backBound, cornerRadius, cornerRadius, paint);
         }
    }

    private void drawIcon(Canvas canvas) {
        if(iconBitmap==null)
            return;
        final float w = getWidth() ;
        final float h = getHeight() ;
        final RectF backBound =getBackBound();
        // Example: a 200 by 50 view with edgeWidth 2 gives a 196 by 46 back bound, size 27.6 and
        // y1 11.2. Left placement then puts x at 11.2, the same gap as above and below.
        final float size = Math.min(backBound.width(), backBound.height())*iconRelativeSize;
        final float y1 = (h - size) / 2;

        float x;

        if(iconGravity==Gravity.CENTER)
            x=(w - size) / 2;
        else if(iconGravity==Gravity.RIGHT)
            x=backBound.width() - size - y1 + backBound.left;
        else
            x=y1;

        canvas.drawBitmap(iconBitmap, null, new RectF(x, y1, x + size, y1 + size), paint);
    }

    private void drawText(Canvas canvas) {

        // The text is laid out across the full view width and centered vertically.
        String displayText = getText().toString();

        if (displayText == null || displayText.length() == 0)
            return;
        Typeface typeface = getTypeface();
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(getTextSize()) ;

        textPaint.setColor(this.getCurrentTextColor());
        int w = getWidth();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        // Exact match only, so combined gravity flags fall back to centered text.
        if (getGravity() == Gravity.LEFT)
            alignment = Layout.Alignment.ALIGN_NORMAL;
        else if (getGravity() == Gravity.RIGHT)
            alignment = Layout.Alignment.ALIGN_OPPOSITE;

        StaticLayout staticLayout;
        // Both branches lay text out the same way: line spacing multiplier 1, extra 0 and no font
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(displayText, 0, displayText.length(), textPaint, w)
                    .setLineSpacing(0, 1)
                    .setAlignment(alignment)
                    .setIncludePad(false);
            staticLayout = builder.build();
        } else {
            staticLayout = new StaticLayout(displayText, textPaint, w, alignment, 1, 0, false);
        }
        int h = staticLayout.getHeight();
        // Text taller than the view gives a negative offset and is clipped top and bottom.
        int y = (getHeight() - h) / 2;

        canvas.save();
        canvas.translate(0, y);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Views smaller than 4 pixels on a side draw nothing.
        if (getWidth() < 4 || getHeight() < 4)
            return;

          // Painted back to front: background, then icon, then text on top.
          drawBackground(canvas);
        drawIcon(canvas);
        drawText(canvas);



    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled button consumes touches without changing the pressed state or clicking.
        if (!isEnabled()) {
            return true;
        }
        int action = event.getActionMasked();
        boolean prePressed = pressed;
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressed = false;
        }
        // Redrawn only when the pressed state flips; the super call still runs, so clicks fire.
        if (prePressed != pressed)
            invalidate();
        return super.onTouchEvent(event);
    }

    /**
     * These setters do not invalidate; changes show on the next redraw.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setIcon(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public void setIconGravity(int iconGravity) {
        this.iconGravity = iconGravity;
    }

    public void setIconRelativeSize(float iconRelativeSize) {
        this.iconRelativeSize = iconRelativeSize;
    }

    public void setIconTintColor(int iconTintColor) {
        this.iconTintColor = iconTintColor;
    }

    public void setModifyEdgeColor(boolean modifyEdgeColor) {
        this.modifyEdgeColor = modifyEdgeColor;
    }


    public void setRadiusRelativeSize(float radius) {
        this.radiusRelativeSize = radius;
    }


}
