package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.RelativeLayout;

import com.gallatec.qualera.R;

/**
 * Layout that wraps one input view (child 0). It draws a rounded outline with a gap for the label
 * text at the top, plus an optional feedback line below, coloured by the error and focus state.
 */
public class WrappedInputBox extends RelativeLayout {

    protected String feedbackText  = "";
    protected int    unfocusColor  = Color.DKGRAY;
    protected int    focusColor    = Color.parseColor("#303F9F");
    protected int    errorColor    = Color.RED;
    protected boolean focused = false;
    protected boolean inputError  = false;
    protected float  relativeRadius = 0.25f;  // rounded corner relative to half the height of the view
    protected boolean addOutline = true;
    protected boolean addFeedback = true;
    protected float  outlineWidth = 1f; // units considered to be specified in standard pixels
    protected String text  = "";
    protected float  textSize   = 14f;           // specified in font pixels on construction, converted to screen pixels later on

    private Paint   strokePaint;    // Paint to stroke lines of outline
    private TextPaint textPaint;    // Paint to draw 'text' and feedback texts

    private RectF   outlineRect;    // the outline's rectangle
    private RectF   textRect;       // the rectangle of the text above the outline
    private RectF   inputBoxBounds;      // rectangle of the contained input view
    private RectF   feedbackRect;   // the feedback area's rectangle (below input area)

    protected Size  textBounds = new Size(0, 0);
    private boolean layoutDone = false;

    @Override
    public boolean isFocused() {
        return focused;
    }

    public boolean isInputError() {
        return inputError;
    }

    /**
     * The height is split into units: 8 with feedback, 6 without. This is integer division, so a
     * height of 100 with feedback gives 12, not 12.5.
     */
    protected float getUnitSize() {
        return getHeight() / (addFeedback ? 8 : 6);
    }

    // When view is added, make sure the contained EditText gets a focus change listener assigned.
    // Otherwise it'd be too easy for client programs to forget to do this.
    //
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        attachFocusListener();
        invalidate();
    }

    public WrappedInputBox(Context context) {
        super(context);
        init();
    }

    public WrappedInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        init();
    }

    private void init() {
        // Sizes are converted once here. The text uses scaledDensity so it follows the user's font
        // scale, and the outline uses density.
        textSize = textSize * Resources.getSystem().getDisplayMetrics().scaledDensity;
        outlineWidth *= Resources.getSystem().getDisplayMetrics().density;

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(outlineWidth);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        measureText();

        // Our client may forget to assign a focus change listener, but without it the outline
        // cannot show the focus color during input. So we assign here to make sure it's always there.
        //
        attachFocusListener();

        // Since we are sub-class of RelativeLayout (which is a View Group) this method must be
        // called for onDraw to actually be called.
        //
        setWillNotDraw(false);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);
        try {
            if(a.hasValue(9)) {
                feedbackText = a.getString(9);
            }
            unfocusColor = a.getColor       (32, unfocusColor);
            focusColor = a.getColor         (11, focusColor);
            errorColor = a.getColor         (8, errorColor);
            relativeRadius = a.getFloat     (28, relativeRadius);
            addOutline = a.getBoolean       (1, addOutline);
            addFeedback = a.getBoolean      (0, addFeedback);
            float density = Resources.getSystem().getDisplayMetrics().density;
            outlineWidth = a.getDimension   (24, outlineWidth * density) / density;
        }
        finally {
            a.recycle();
        }

        TypedArray b = getContext().obtainStyledAttributes(attrs, new int[] {android.R.attr.text});

        try {
            CharSequence t = b.getText(0);
            if (t != null) {
                text = t.toString();
            }
        }
        finally {
            b.recycle();
        }
    }

    private void measureText() {
        if (this.text == null) {
            textBounds = new Size(0, 0);
        } else {
            Rect bounds = new Rect();
            this.textPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
            // 16 px is added to the text width so the gap in the outline leaves room on either
            // side of the label.
            textBounds = new Size(bounds.width() + 16, bounds.height());
        }
    }

    private void drawText(Canvas canvas, int color, RectF area, String text, float sizeCorrection){
        if(text == null || text.length() == 0){
            return;
        }

        textPaint.setTextSize(getTextSize() * sizeCorrection);
        textPaint.setColor(color);

        StaticLayout textLayout;
        int avWidth = (int) (area.width());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, avWidth)
                    .setLineSpacing(0, 1)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setIncludePad(false)
                    .build();
        }
        else {
            textLayout = new StaticLayout(
                    text, textPaint, avWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        }

        int textHeight = textLayout.getHeight();
        int x = (int) area.left;
        // The laid-out text block is centred vertically inside the area, and its left edge is
        // kept.
        int y = (int) (area.top + (area.height() - textHeight) / 2);

        canvas.save();
        canvas.translate(x, y);
        textLayout.draw(canvas);
        canvas.restore();
    }

    // Assign a focus change listener to the contained view (if there is one).
    // Set the focused field and repaint on focus change.
    //
    private void attachFocusListener() {
        View contained = getInputBox();
        // The rectangles are recomputed here because onViewAdded may call this before layout.
        // Before layout the size is zero, so all rectangles start out empty.
        layoutRects();

        if (contained != null) {
            contained.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    focused = hasFocus;
                    invalidate();
                }
            });
        }
    }

    protected void drawOutline(Canvas canvas) {
        strokePaint.setStyle(Paint.Style.STROKE);

        Path path = buildOutlinePath(outlineRect);

        canvas.drawPath(path, strokePaint);
    }

    protected void drawLabels(Canvas canvas, int outlineColor) {
        // textBounds is recomputed only by measureText, so a label change must go through setText.
        if(textBounds.getWidth() > 0) {
            drawText(canvas, outlineColor, textRect, text, 1.0f);
        }

        if(addFeedback && feedbackText != null && feedbackText.length() > 0){
            drawText(canvas, outlineColor, feedbackRect, feedbackText, 0.8f);
        }
    }

    public int currentColor() {
        int outlineColor =  inputError ? errorColor : (focused ? focusColor: unfocusColor);
        return outlineColor;
    }

    // Create the path of the outline of the widget, excluding any gap at the top due to the text.
    //
    protected Path buildOutlinePath(RectF rect) {
        Path pa = new Path();

        float adj = 0;  // width of text
        float gap = 2; // horizontal space on either side of the text
        float rad = getRadius();
        // adj is the padded label width. The top edge stops just before the label and starts again
        // after it, leaving the label over a break in the line.
        adj = textBounds.getWidth();

        // Without a label, the outline is a plain closed rounded rectangle.
        if(text == null || text.length() == 0){
            pa.addRoundRect(rect, rad, rad, Path.Direction.CW);
            return pa;
        }

        float x0 = rad*2;
        float x1 = rect.left;
        float y0 = rect.top;

        float x = x1;
        float y = y0;

        float w = rect.width();
        float h = rect.height();

        x += 0;
        y += h - rad;
        pa.moveTo(x, y);

        x += 0;
        y -= h - rad*2;
        pa.lineTo(x, y);

        RectF ovalrect = new RectF(x1, y0, x0 + x1, x0 + y0);
        pa.arcTo(ovalrect, 180, 90);

        x += rad;
        y = y0;
        // Math.max keeps the top edge from running back over the top-left corner when the label
        // starts close to it.
        pa.lineTo(Math.max(x, (textRect.left - gap * 5)), y);

        // Math.min keeps the restart point from going past the top-right corner's arc.
        x = Math.min(rect.right - rad, (textRect.left) + adj + 2);
        pa.moveTo(x, y);
        x = rect.right - rad;
        pa.lineTo(x, y);

        // Create rounded corner (a quarter cirlce). Since this corner has no dog-leg we can use arcTo directly.
        //
        float fp = ovalrect.width();
        ovalrect.left = rect.right - x0;
        ovalrect.right =  ovalrect.left + fp;
        pa.arcTo(ovalrect, 270, 90);

        x = rect.right;
        y = rect.bottom - rad;
        pa.lineTo(x, y);

        // Round the bottom right corner.
        //
        fp = ovalrect.height();
        ovalrect.top = rect.bottom - x0;
        ovalrect.bottom =  ovalrect.top + fp;
        pa.arcTo(ovalrect, 0, 90);

        x = x1 + rad;
        y = rect.bottom;
        pa.lineTo(x, y);

        fp = ovalrect.width();
        ovalrect.left = x1;
        ovalrect.right =  ovalrect.left + fp;
        pa.arcTo(ovalrect, 90, 90);

        return pa;
    }

    public void resetLayout() {
        layoutDone = false;
        layoutRects();
        invalidate();
    }


    public int getErrorColor() {
        return errorColor;
    }

    public String getFeedbackText() {
        return feedbackText;
    }

    // Get color to use when the contained input view has the focus.
    //
    public int getFocusColor() {
        return focusColor;
    }

    public View getInputBox() {
        if(getChildCount() == 0){
            return null;
        }

        return getChildAt(0);
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public float getRadius() {
        // The radius is relativeRadius times half the height. A view 60 px high with 0.25 gives a
        // 7.5 px radius.
        float r = (float) ((relativeRadius * getHeight()) / 2.0);
        return r;
    }

    public float getRelativeRadius() {
        // Radius of rounded corners relative to half the height of the view
        return relativeRadius;
    }

    public String getText() {
        // Text displayed at top
        return text;
    }

    public float getTextSize() {
        return textSize;
    }

    // Get default color of line surrounding this box
    //
    public int getUnfocusColor() {
        return unfocusColor;
    }

    /**
     * Compute the outline, text and feedback rectangles.
     */
    protected void layoutRects() {
        float x = 0;
        float y = 0;
        float w = getWidth();
        float h = getHeight();
        float unit = getUnitSize();

        x = 0;
        y = unit;
        w = getWidth();
        // The outline covers units 1 to 6. The label band takes the top two units and overlaps the
        // outline's top edge, and with feedback the last two units sit below it.
        h = unit * 5;
        // The outline is inset by its width plus 1 so the stroke is not clipped at the sides.
        float delta = outlineWidth+1;

        // Area of the outline --
        //
        outlineRect = new RectF(delta, y, x + w - delta, h + y - 1);
        // The label starts at least one unit in, or past the corner radius plus the stroke width,
        // plus 12 px, so it never overlaps the curved corner.
        x = Math.max(unit, (getRadius() + outlineWidth)) + 6 + 6;
        y = 0;
        w = getWidth();
        h = getUnitSize() * 2;
        textRect = new RectF(x, y, w, h + y);

        x = outlineWidth;
        y = getHeight() - unit * 2;
        w = getWidth();
        h = unit * 2;
        feedbackRect = new RectF(x, y, w, h + y);
        layoutInputBox();
    }

    /**
     * Compute the bounds of the single contained input view.
     */
    protected void layoutInputBox() {
        float unit = getUnitSize();
        float boxWidth = getWidth();
        View contained = getInputBox();

        if(contained == null) {
            inputBoxBounds = new RectF(0, 0, 0, 0);
            return;
        }

        float x = unit;
        // The child is centred vertically on the outline rectangle, ignoring the label band above
        // it.
        float y = outlineRect.top + (outlineRect.height() - contained.getMeasuredHeight())/2;  // align with outline, not text
        float w = boxWidth - unit * 2;
        float h = contained.getMeasuredHeight();
        inputBoxBounds = new RectF(x, y, w + x, h + y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Tiny sizes are skipped; the layout arithmetic would give negative or empty rectangles.
        if(getWidth() < 4 || getHeight() < 4){
            return;
        }

        // The child is positioned once on the first real draw, which covers children added before
        // the size was known. resetLayout clears the flag to force this again.
        if(!layoutDone){
            positionInputBox();
            layoutDone = true;
        }

        drawAll(canvas);
    }

    protected void drawAll(Canvas canvas){
        int outlineColor = currentColor();
        strokePaint.setColor(outlineColor);

        if (addOutline) {
            drawOutline(canvas);
        }

        drawLabels(canvas, outlineColor);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew,yNew,xOld,yOld);
        positionInputBox();
        invalidate();
    }

    protected void positionInputBox() {
        View contained = getInputBox();
        layoutRects();

        if(contained == null) {
            return;
        }

        // This cast assumes the child carries RelativeLayout.LayoutParams, which holds for
        // children of this layout.
        RelativeLayout.LayoutParams fLayoutParams =
                (RelativeLayout.LayoutParams)contained.getLayoutParams();

        fLayoutParams.leftMargin = (int)inputBoxBounds.left;
        fLayoutParams.topMargin = (int)inputBoxBounds.top;
        // Only the left and top margins and the width are set; the child keeps its own height.
        fLayoutParams.width = (int)inputBoxBounds.width();

        contained.setLayoutParams(fLayoutParams);
    }

    public void setAddFeedback(boolean addFeedback) {
        this.addFeedback = addFeedback;
        layoutRects();
        invalidate();
    }

    public void setAddOutline(boolean addOutline) {
        this.addOutline = addOutline;
        invalidate();
    }

    public void setErrorColor(int errorColor) {
        this.errorColor = errorColor;
    }

    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
    }

    public void setFocusColor(int focusColor) {
        this.focusColor = focusColor;
        invalidate();
    }

    /**
     * Redraws only when the state actually changes.
     */
    public void setFocused(boolean hasFocus) {
        boolean re = focused;
        focused = hasFocus;

        if(re != hasFocus) {
            invalidate();
        }
    }

    public void setInputError(boolean inputError) {
        boolean be = this.inputError;
        this.inputError = inputError;

        if(be != inputError) {
            invalidate();
        }
    }
    /**
     * The width is used as given in pixels, with no density scaling, and the rectangles are not
     * recomputed.
     */
    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
        strokePaint.setStrokeWidth(outlineWidth);
    }

    public void setRelativeRadius(float radius) {
        this.relativeRadius = radius;
        layoutRects();
        invalidate();
    }

    /**
     * This does not redraw or relayout. The new label shows on the next draw, and the outline gap
     * uses the new width.
     */
    public void setText(String text) {
        this.text = text;
        measureText();
    }

    public void setTextSize(float textSize) {
        // The argument is in font pixels, the same unit as the constructor's default.
        this.textSize = textSize * Resources.getSystem().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(this.textSize);
        measureText();
        layoutRects();
        invalidate();
    }

    // Set default color for outline of this box
    //
    public void setUnfocusColor(int unfocusColor) {
        this.unfocusColor = unfocusColor;
        invalidate();
    }
}
