package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.gallatec.qualera.R;

/**
 * A progress bar that looks like a bulb holding a coloured liquid.
 */
public class BulbProgressBar extends AppCompatTextView
{
    /**
     * strokeWidth is in pixels; the path builders inset the shape by half of it on each side so
     * the edge stroke stays inside the view.
     */
    private int backColor, fillColor, edgeColor, strokeWidth;
    private float tubeThickness, completionLevel;

    private Paint paint;
    private TextPaint textPaint;

    /**
     * Constructs a new BulbProgressBar
     * @param context The context to run under.
     * @param attrs   Attributes to initialize with.
     */
    public BulbProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        backColor = Color.DKGRAY;
        fillColor = Color.parseColor("#E64A19");
        edgeColor = Color.WHITE;
        strokeWidth = 2;
        // Tube thickness is a fraction of the bulb's height (horizontal) or width (vertical); 0.6
        // gives a tube 60% as thick as the bulb.
        tubeThickness = 0.6f;
        completionLevel = 0f;
        readAttributes(attrs);
        initPaints();
    }

    /**
     * Returns a rectangle covering the filled share of the view, later intersected with the tube
     * so only the liquid inside the outline is painted.
     */
    private Path buildLevelClipPath()
    {
        Path p = new Path();
        float x0 = 0, y0 = this.getHeight(), x1, y1;
        int w = this.getWidth();
        int h = this.getHeight();
        // Wide views fill left to right and tall views fill bottom to top, matching the
        // orientation chosen in onDraw. For example, w=200 and level 0.25 fill from x=0 to x=50.
        if (w >= h)
        {
            x1 = w * completionLevel;
            y1 = 0;
        }
        else
        {
            x1 = w;
            y1 = h - h * completionLevel;
        }
        p.addRect(x0, y1, x1, y0, Path.Direction.CCW);
        p.close();
        return p;
    }

    /**
     * Builds a bulb on the left joined to a tube with a rounded right end. The bulb diameter is
     * the smaller of the inner width and height.
     */
    private Path buildHorizontalTubePath()
    {
        Path p = new Path();
        float l = strokeWidth / 2f;
        float t = strokeWidth / 2f;
        float r = this.getWidth() - l * 2;
        float b = this.getHeight() - t * 2;
        float bDia = Math.min(r, b);
        RectF leftCircleRect = new RectF(l, t, l + bDia, t + bDia); //Circle bounds.
        float thick = b * tubeThickness;
        float tubeTopY = (b - thick) / 2 + t;
        float tubeBottomY = tubeTopY + thick;
        float corner = bDia / 2;
        // Horizontal distance from the circle's centre to where the tube meets it.
        float pinchX = (float) Math.sqrt(bDia * bDia / 4f - thick * thick / 4f);
        float tubeLeftX = corner + l + pinchX;
        float tubeRightX = r - thick / 2 - l;
        RectF midRect = new RectF(tubeLeftX, tubeTopY, tubeRightX, tubeBottomY);
        RectF rightCircleRect = new RectF(tubeRightX - thick / 2, tubeTopY, r + l, tubeBottomY);
        // Half-angle, in degrees, of the gap in the bulb circle where the tube attaches. For
        // example, thick=30 and bDia=60 give asin(0.5), which is 30 degrees.
        float sweepMid = (float) (Math.asin(thick * .5f / (bDia * .5f)) * 180.0 / Math.PI);
        // The arc goes from the lower tube edge all the way round to the upper edge, skipping the
        // gap that the tube occupies.
        float sweepLeft = 360 - 2 * sweepMid;
        p.arcTo(leftCircleRect, sweepMid, sweepLeft);
        p.lineTo(midRect.right, midRect.top);
        // A half-circle from the top to the bottom through the right side forms the rounded tube
        // end.
        p.arcTo(rightCircleRect, 270, 180);
        p.lineTo(midRect.left, midRect.bottom);
        p.close();
        return p;
    }

    /**
     * Builds a bulb at the bottom with a tube rising to a rounded top, mirroring the horizontal
     * layout.
     */
    private Path buildVerticalTubePath()
    {
        Path p = new Path();
        float l = strokeWidth / 2f;
        float t = strokeWidth / 2f;
        float w = this.getWidth() - l * 2;
        float h = this.getHeight() - t * 2;
        float right = this.getWidth();
        float bottom = this.getHeight();
        float bDia = Math.min(w, h);
        RectF bottomCircleRect = new RectF(l, bottom - bDia - t, l + bDia, bottom - t);
        float tubeWidth = w * tubeThickness;
        float tubeLeft = (w - tubeWidth) / 2 + l;
        float tubeTop = t + tubeWidth / 2;
        // Vertical position where the tube meets the bottom circle.
        float tubeBottom = h - bDia / 2 - (float) Math.sqrt(bDia * bDia / 4f - tubeWidth * tubeWidth / 4f);
        float tubeRight = tubeLeft + tubeWidth;
        RectF midRect = new RectF(tubeLeft, tubeTop, tubeRight, tubeBottom + tubeTop);
        RectF leftCircleRect = new RectF(tubeLeft, t, tubeRight, tubeWidth + t);
        // Angle measured from horizontal to where the tube meets the circle, so the arc can start
        // just right of the tube and sweep round the bottom.
        final float sweepMid = 90 - (float) (Math.asin(tubeWidth * .5f / (bDia * .5f)) * 180.0 / Math.PI);
        final float sweepLeft = sweepMid * 2 + 180;

        p.arcTo(bottomCircleRect, -sweepMid, sweepLeft);
        p.lineTo(tubeLeft, midRect.top);
        p.arcTo(leftCircleRect, 180, 180);

        p.close();
        return p;
    }

    private void initPaints()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(getTypeface());
    }

    /**
     * Fallbacks are the constructor defaults, so readAttributes must run after they are set. The
     * default stroke is scaled by density, which makes 2 mean 2dp.
     */
    private void readAttributes(AttributeSet attrs)
    {
        final float dp = getContext().getResources().getDisplayMetrics().density;
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);
        try
        {
            fillColor = arr.getColor(10, fillColor);
            backColor = arr.getColor(2, backColor);
            edgeColor = arr.getColor(5, edgeColor);
            // The dimension is truncated to whole pixels.
            strokeWidth = (int) arr.getDimension(24, (float) (strokeWidth * dp));
            completionLevel = arr.getFloat(4, completionLevel);
            tubeThickness = arr.getFloat(30, tubeThickness);
        }
        finally
        {
            // A TypedArray must be recycled even when reading fails, so this is done in finally.
            arr.recycle();
        }
    }

    private void drawText(Canvas canvas)
    {
        String text = getText().toString();
        if (text == null || text.length() == 0)
            return;
        textPaint.setTypeface(this.getTypeface());
        textPaint.setTextSize(this.getTextSize());
        textPaint.setColor(this.getCurrentTextColor());

        final int w = getWidth();
        StaticLayout layout;
        // StaticLayout.Builder only exists from API 23. Older devices use the constructor, which
        // takes spacing multiplier 1 and extra 0 in the reverse order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            layout = StaticLayout.Builder
                    .obtain(text, 0, text.length(), textPaint, w)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(0, 1)
                    .setIncludePad(false)
                    .build();
        }
        else
        {
            layout = new StaticLayout(text, textPaint, w, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        }
        final int textHeight = layout.getHeight();
        final int h = getHeight();
        // Centres the wrapped text block vertically. This can be negative when the text is taller
        // than the view.
        int y = (h - textHeight) / 2;
        canvas.save();
        canvas.translate(0, y);
        layout.draw(canvas);
        canvas.restore();
    }


    /**
     * Gets the color used to draw the empty tube with.
     * @return A color integer.
     */
    public int getBackColor()
    {
        return backColor;
    }


    /**
     * Gets the level the progress bar is completed to.
     * @return A float value between 0 and 1, inclusive.
     */
    public float getCompletionLevel()
    {
        return completionLevel;
    }

    /**
     * Gets the color of the tube's edge.
     * @return A color integer.
     */
    public int getEdgeColor()
    {
        return edgeColor;
    }

    /**
     * Gets the color of the 'filled' part of the tube.
     * @return A color integer.
     */
    public int getFillColor()
    {
        return fillColor;
    }

    /**
     * Gets the line width of the tube's edge stroke.
     * @return A width, in pixels.
     */
    public int getStrokeWidth()
    {
        return strokeWidth;
    }

    /**
     * Gets the tube thickness.
     * @return A value between 0 and 1 inclusive.
     */
    public float getTubeThickness()
    {
        return tubeThickness;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Below 4px the inset and stroke leave no room for a shape, so nothing is drawn.
        if (this.getWidth() < 4 || this.getHeight() < 4)
            return;
        Path tube = null;

        if (getWidth() >= getHeight())
            tube = buildHorizontalTubePath(); //Horizontal tube.
        else
            tube = buildVerticalTubePath(); //Vertical tube.

        paint.setColor(backColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(tube, paint);

        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        Path levelClip = buildLevelClipPath();
        // op mutates levelClip in place. The tube is copied so it stays intact for the edge stroke
        // below. Fill is drawn only if the intersection succeeds.
        if(levelClip.op(new Path(tube), Path.Op.INTERSECT))
            canvas.drawPath(levelClip, paint);

        // A zero or negative stroke width skips the edge. For Paint, a width of 0 would mean a
        // hairline.
        if (strokeWidth > 0)
        {
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(edgeColor);
            canvas.drawPath(tube, paint);
        }
        drawText(canvas);
    }

    /**
     * Sets the color of the empty tube.
     * @param color A color integer.
     */
    public void setBackColor(int color)
    {
        this.backColor = color;
    }

    /**
     * Sets the progress bar's completion level.
     * @param level A float value between 0 and 1, inclusive.
     */
    public void setCompletionLevel(float level)
    {
        // The value is not clamped and no redraw is requested. Callers must keep it within 0..1
        // and invalidate the view themselves.
        this.completionLevel = level;
    }

    /**
     * Sets the color of the tube's edge.
     * @param edgeColor A color integer.
     */
    public void setEdgeColor(int edgeColor)
    {
        this.edgeColor = edgeColor;
    }

    /**
     * Sets the color of the 'filled' part of the tube.
     * @param color A color integer.
     */
    public void setFillColor(int color)
    {
        this.fillColor = color;
    }

    /**
     * Sets the line width of the tube's edges.
     * @param width A width, in pixels.
     */
    public void setStrokeWidth(int width)
    {
        this.strokeWidth = width;
    }

    /**
     * Sets the tube thickness ratio.
     * @param value The desired value between 0 and 1, inclusive.
     */
    public void setTubeThickness(float value)
    {
        this.tubeThickness = value;
    }
}
