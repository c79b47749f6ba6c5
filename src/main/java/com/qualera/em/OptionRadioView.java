/*
 * Draws a multiple-choice option as one view. A letter label fills the left half, a
 * correct-or-wrong mark sits in a square at the exact centre, and a radio circle lies to the right
 * of the mark, all sized from the current width and height. Colours come from XML attributes, and
 * sizes are scaled by screen density in applyAttributes before init builds the paints and parses
 * the two mark paths. A tap toggles checked through performClick, while setChecked also notifies
 * checkListener, and the pressed state switches the background colour. onMeasure replaces only
 * AT_MOST dimensions with a size computed to fit this layout.
 */
package com.qualera.em;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SizeF;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.gallatec.qualera.R;
import app.util2.ResultCallback2;

import svg.Alignment;
import svg.PathParser;
import svg.SvgUtils;

public class OptionRadioView extends AppCompatTextView {

    // computed
    protected Path checkedPath;
    protected Path uncheckedPath;
    /**
     * Bounds of checkedPath only; drawMark maps both paths from this same source rectangle into
     * getMarkBounds.
     */
    protected RectF markBounds;

    private Paint circlePaint;
    private TextPaint labelPaint;

    /**
     * Given in dp until applyAttributes multiplies it by density.
     */
    float minSize = 16.0F;
    protected int correctColor = Color.parseColor("#4CAF50");
    protected int wrongColor = Color.parseColor("#E64A19");

    // properties
    public int optionNumber = 1;
    public int checkColor = Color.parseColor("#303F9F");
    public int uncheckColor = Color.BLACK;
    public int focusColor = Color.parseColor("#F5F5F5"); //WHITE_SMOKE;
    public int unfocusColor = Color.WHITE;

    protected boolean pressed = false;
    protected boolean checked = false;
    protected int radioWidth = 2;
    protected boolean addMark = false;
    /**
     * Chooses which path and colour drawMark uses; it has no effect unless addMark is true.
     */
    protected boolean isCorrect = false;
    /**
     * Side of the centred square mark area; the label and the circle share the rest of the width.
     */
    protected int markWidth = 12;

    /**
     * Called from setChecked only when the value actually changes; performClick flips checked
     * without calling it.
     */
    public ResultCallback2<OptionRadioView> checkListener = null;

    public OptionRadioView(Context context, AttributeSet attrs) {

        super(context, attrs);
        applyAttributes(attrs);
        init();
    }

    private void applyAttributes(AttributeSet attrs) {

        Resources res = getContext().getResources();
        float density = res.getDisplayMetrics().density;

        // The indices below are positions within the R.styleable.NiceView array, not resource
        // ids.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);

        try {
            focusColor = typedArray.getColor(11, focusColor);
            unfocusColor = typedArray.getColor(32, unfocusColor);
            checkColor = typedArray.getColor(3, checkColor);
            uncheckColor = typedArray.getColor(31, uncheckColor);
        } finally {
            typedArray.recycle();
        }

        minSize *= density;

        // radioWidth and markWidth are ints, so the compound multiply truncates: at density 2.75,
        // 2 becomes 5 and 12 becomes 33.
        radioWidth *= density;
        markWidth *= density;
    }

    /**
     * Example at density 1 (radioWidth 2, markWidth 12) with "A" measuring 10 by 14: width =
     * max(16, 14 * 1.5) = 21, height = max(21, 12) + 4 = 25, and total width = (6 + 21) * 2 + 12 =
     * 66; getCircleBounds then yields a circle of (66 - 12) / 2 - 6 = 21, equal to width.
     */
    private SizeF computePreferredSize() {

        float circleWidth = radioWidth;
        labelPaint.setTypeface(getTypeface());
        labelPaint.setTextSize(getTextSize());

        Size textSize = SvgUtils.measureText("A", labelPaint);

        float width = Math.max(textSize.getWidth(), textSize.getHeight());
        width = Math.max(minSize, width * 1.5f);

        float height = Math.max(width, markWidth);
        height += circleWidth * 2f;

        // label and circle on either side of the mark
        return new SizeF((3f * circleWidth + width) * 2f + markWidth, height);
    }

    private void init() {

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);

        PathParser parser;

        String pathString =
                "M 20.292969 5.2929688 L 9 16.585938 L 4.7070312 12.292969 L 3.2929688 13.707031 L 9 "
                        + "19.414062 L 21.707031 6.7070312 L 20.292969 5.2929688 z";

        parser = new PathParser(pathString);
        checkedPath = parser.toPath();

        pathString =
                "M 5.6367188 4.2226562 L 4.2226562 5.6367188 L 10.585938 12 L 4.2226562 18.363281 L "
                        + "5.6367188 19.777344 L 12 13.414062 L 18.363281 19.777344 L 19.777344 18.363281 L "
                        + "13.414062 12 L 19.777344 5.6367188 L 18.363281 4.2226562 L 12 10.585938 L 5.6367188 "
                        + "4.2226562 z";

        parser = new PathParser(pathString);
        uncheckedPath = parser.toPath();

        markBounds = new RectF();
        checkedPath.computeBounds(markBounds, true);
    }

    public boolean getAddMark() {
        return addMark;
    }

    public int getCheckColor() {
        return checkColor;
    }

    public boolean getChecked() {
        return checked;
    }

    public int getFocusColor() {
        return focusColor;
    }

    public boolean getIsCorrect() {
        return isCorrect;
    }

    public int getMarkWidth() {
        return markWidth;
    }

    public int getOptionNumber() {
        return optionNumber;
    }

    public int getRadioWidth() {
        return radioWidth;
    }

    public int getUncheckColor() {
        return uncheckColor;
    }

    public int getUnfocusColor() {
        return unfocusColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Views under 10 px on either side draw nothing, not even the background.
        if (getWidth() < 10 || getHeight() < 10) {
            return;
        }

        // Drawing order sets the stacking: background first, then label and circle, with the mark
        // on top.
        canvas.drawColor(getBackgroundColor());

        drawLabel(canvas);
        drawCircle(canvas);
        drawMark(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // EXACTLY and UNSPECIFIED dimensions keep the size from super.onMeasure; an AT_MOST
        // dimension takes the preferred size, which is not limited to the spec's size.
        if (widthMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec.AT_MOST) {
            return;
        }

        SizeF size = computePreferredSize();

        if (widthMode == MeasureSpec.AT_MOST) {
            width = (int) size.getWidth();
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            height = (int) size.getHeight();
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // Only DOWN, UP and CANCEL change pressed, and a redraw is requested only on a change;
        // super still receives every event, which is what leads to performClick.
        boolean old = pressed;

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }

        if (old != pressed) {
            invalidate();
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {

        // Flips checked directly instead of going through setChecked, so checkListener is not
        // called for taps.
        checked = !checked;
        invalidate();
        return super.performClick();
    }

    protected void drawMark(Canvas canvas) {

        if (!addMark) {
            return;
        }

        RectF bounds = getMarkBounds();
        // Maps markBounds (taken from checkedPath) onto the centred square; the same matrix serves
        // both paths.
        Matrix mx = Alignment.alignmentMatrix(markBounds, bounds, Alignment.MiddleCenter);

        Path markPath = checkedPath;
        int drawColor = correctColor;

        if (!isCorrect) {
            markPath = uncheckedPath;
            drawColor = wrongColor;
        }

        circlePaint.setStrokeWidth(radioWidth);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(drawColor);

        canvas.save();
        // setMatrix replaces the canvas matrix rather than concatenating with it; restore brings
        // back the previous one.
        canvas.setMatrix(mx);
        canvas.drawPath(markPath, circlePaint);
        canvas.restore();
    }

    protected void drawCircle(Canvas canvas) {

        RectF outBounds = getCircleBounds();

        // The inner dot has half the outer diameter and the same centre; it is filled only when
        // checked, in the same colour as the ring.
        float width = outBounds.width() / 2f;
        float left = outBounds.left + (outBounds.width() - width) / 2f;
        float top = outBounds.top + (outBounds.height() - width) / 2f;

        RectF inBounds = new RectF(left, top, left + width, top + width);

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(getCircleColor());
        circlePaint.setStrokeWidth(radioWidth);
        canvas.drawCircle(outBounds.centerX(), outBounds.centerY(), outBounds.width() / 2f, circlePaint);

        if (checked) {

            circlePaint.setStyle(Paint.Style.FILL);
            float radius = inBounds.width() / 2f;
            canvas.drawCircle(inBounds.centerX(), inBounds.centerY(), radius, circlePaint);
        }
    }

    public void setAddMark(boolean addMark) {
        this.addMark = addMark;
    }

    public void setCheckColor(int checkColor) {
        this.checkColor = checkColor;
    }

    public void setChecked(boolean checked) {

        // fire is true only for a real change; the listener runs before invalidate and sees the
        // new value.
        boolean fire = this.checked != checked;
        this.checked = checked;

        if (fire && checkListener != null) {
            checkListener.onResult(this);
        }

        if (fire) {
            invalidate();
        }
    }

    public void setFocusColor(int focusColor) {
        this.focusColor = focusColor;
    }

    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    public void setMarkWidth(int markWidth) {
        this.markWidth = markWidth;
    }

    public void setOptionNumber(int optionNumber) {
        this.optionNumber = optionNumber;
    }

    public void setRadioWidth(int radioWidth) {
        this.radioWidth = radioWidth;
    }

    public void setUncheckColor(int uncheckColor) {
        this.uncheckColor = uncheckColor;
    }

    public void setUnfocusColor(int unfocusColor) {
        this.unfocusColor = unfocusColor;
    }

    protected void drawLabel(Canvas canvas) {

        // option 1 is shown as 'A', 2 as 'B', ...
        char ans = (char) ((int) optionNumber + 64);
        String label = "" + ans;

        labelPaint.setTypeface(getTypeface());
        labelPaint.setTextSize(getTextSize());
        labelPaint.setColor(getCircleColor());

        RectF outBounds = getLabelBounds();

        Alignment mode = Alignment.MiddleCenterNoScale;

        SvgUtils.drawText(canvas, label, labelPaint, outBounds, mode);
    }

    protected int getBackgroundColor() {
        // focusColor while a touch is down, unfocusColor otherwise.
        return pressed ? focusColor : unfocusColor;
    }

    protected int getCircleColor() {
        // Also colours the label letter, so the label and the circle change colour together when
        // checked.
        return checked ? checkColor : uncheckColor;
    }

    /**
     * A square of side markWidth centred in the view: with width 200 and markWidth 12, x runs from
     * 94 to 106.
     */
    protected RectF getMarkBounds() {

        int width = 1 * markWidth;
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - width) / 2;

        return new RectF(left, top, left + width, top + width);
    }

    /**
     * Starts 2 x radioWidth to the right of the mark, with side (width - markWidth) / 2 - 3 x
     * radioWidth, centred vertically: for width 200, markWidth 12 and radioWidth 2 that gives left
     * 110 and side 88. The half width is integer-divided before the subtraction.
     */
    protected RectF getCircleBounds() {

        float x = radioWidth * 2f;
        float width = getMarkBounds().right;

        float left = width + x;
        width = (getWidth() - markWidth) / 2;
        width -= (radioWidth * 3f);
        float top = (getHeight() - width) / 2f;

        return new RectF(left, top, left + width, top + width);
    }

    /**
     * Full height, from x 0 to the mark's left edge: 0 to 94 for width 200 and markWidth 12.
     */
    protected RectF getLabelBounds() {

        float left = 0f;
        float width = (getWidth() - markWidth) / 2;

        return new RectF(left, 0f, width, getHeight());
    }
}
