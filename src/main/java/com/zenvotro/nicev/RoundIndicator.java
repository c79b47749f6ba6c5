/*
 * Draws a circular progress ring with the view's text centered over it, using its own drawing in
 * place of TextView's. A filled disc comes first, then a full ring in emptyColor, then an arc in
 * indicatorColor starting at the top and covering completionLevel of the circle. Ring thickness is
 * a fraction of the radius, so the ring scales with the view. Sizes come from the measured width
 * and height.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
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

import androidx.appcompat.widget.AppCompatTextView;

import com.gallatec.qualera.R;

public class RoundIndicator extends AppCompatTextView{
    private Paint paint;
    private TextPaint textPaint;
    private int fillColor = Color.YELLOW;
    private int indicatorColor = Color.GREEN;
    private int emptyColor=Color.DKGRAY;

        /**
         * Ring stroke width as a fraction of the outer radius.
         */
        private float thickness = 0.2f;
        /**
         * Fraction of the circle to fill; getSweepAngle multiplies it by 360.
         */
        private float completionLevel = 0.4f;
        /**
         * -90 starts the arc at the top, since Android angles run clockwise from the 3 o'clock
         * position. Being static, it is shared by every instance.
         */
        static float startAngle = -90;

        public RoundIndicator(Context context, AttributeSet attrs) {
            super(context, attrs);
            readAttributes(attrs );

            initPaints( );
        }

    private void readAttributes(AttributeSet attrs) {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);
        try {
            fillColor = styledAttributes.getColor(10, fillColor);
            indicatorColor = styledAttributes.getColor(15, indicatorColor);
            emptyColor = styledAttributes.getColor(7, emptyColor);
            thickness = styledAttributes.getFloat(16, thickness);
            completionLevel = styledAttributes.getFloat(4, completionLevel);
        } finally {
            styledAttributes.recycle();
        }
    }
    /**
     * Colors and typeface are set again on each draw, so these values only seed the paints.
     */
    private void initPaints( ) {
        paint = new Paint();
        paint.setColor(fillColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.BUTT);

        textPaint = new TextPaint();
        Typeface typeface = getTypeface();
        textPaint.setTypeface(typeface);
    }

        public void setIndicatorThickness(float thickness) {
            this.thickness = thickness;
        }

        public float getIndicatorThickness() {
            return thickness;
        }

        public void setIndicatorColor(int color) {
            this.indicatorColor = color;
        }

        public int getIndicatorColor() {
            return indicatorColor;
        }

        public int getEmptyColor() {
            return emptyColor;
        }

        public void setFillColor(int color) {
            this.fillColor = color;
        }

        public int getFillColor() {
            return fillColor;
        }

        /**
         * These setters do not invalidate; changes show on the next redraw.
         */
        public void setCompletionLevel(float completion) {
            this.completionLevel =completion;
        }

        public float getCompletionLevel() {
            return completionLevel;
        }

    private void drawText(Canvas canvas) {

        String displayText = getText().toString();

        if (displayText == null || displayText.length() == 0)
            return;
        Typeface typeface = getTypeface();
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(getTextSize());

        textPaint.setColor(this.getCurrentTextColor());
        // The text wraps to the full measured width and is centered horizontally.
        int w = getMeasuredWidth();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;


        StaticLayout staticLayout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(displayText, 0, displayText.length(), textPaint, w)
                    .setAlignment(alignment)
                    .setLineSpacing(0, 1)
                    .setIncludePad(false);
            staticLayout = builder.build();
        } else {
            staticLayout = new StaticLayout(displayText, textPaint, w, alignment, 1, 0, false);
        }
        int h = staticLayout.getHeight();
        // Vertical centering; text taller than the view gets a negative offset.
        int y = (getMeasuredHeight() - h) / 2;
        canvas.save();
        canvas.translate(0, y);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    private void drawRing(Canvas canvas) {

        final float w = getMeasuredWidth();
        final float h = getMeasuredHeight();
        final float centerX = w / 2;
        final float centerY = h / 2;
        final float radius = Math.min(w,h) / 2;
        float edgeW=radius*thickness;

        // The stroke is centered on innerRadius, so its outer edge meets the disc edge. Example: a
        // 200 by 200 view with thickness 0.2 gives radius 100, stroke 20 and innerRadius 90, so
        // the band spans radii 80 to 100.
        final float innerRadius=radius-edgeW/2;
        RectF bounds = new RectF(centerX - radius, centerY - radius,centerX + radius, centerY + radius);

        RectF innerCircleBounds = new RectF(centerX - innerRadius, centerY - innerRadius,
                centerX + innerRadius, centerY + innerRadius);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        // The disc covers the full radius, so fillColor shows inside the ring.
        canvas.drawCircle(centerX,centerY,radius,paint);

        paint.setColor(emptyColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(edgeW);
        // Full-circle track in emptyColor; the indicator arc is then drawn over part of it.
        canvas.drawArc(innerCircleBounds, startAngle, 360, false, paint);




        // Paint the completed fraction of the ring
        paint.setColor(indicatorColor);

        // Example: completionLevel 0.4 sweeps 144 degrees clockwise from the top.
        canvas.drawArc(innerCircleBounds, startAngle, getSweepAngle(), false, paint);

        // Draw the text label
        drawText(canvas);
    }

        @Override
        protected void onDraw(Canvas canvas) {
            drawRing(canvas);
        }

        /**
         * Only delegates, so the size is what TextView measures.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * Not clamped; a completionLevel above 1 gives a sweep above 360.
         */
        public float getSweepAngle() {
            return (completionLevel * 360f);
        }
    }
