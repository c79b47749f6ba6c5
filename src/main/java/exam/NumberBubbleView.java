/*
 * Draws one numbered question bubble. The bubble is a rounded rectangle whose fill shows whether
 * the question was attempted. A focus border is drawn when the bubble is focused. An optional
 * bottom band is coloured by score and shows the seconds spent. The setters only store state: of
 * them, only setAttempted and setIsFocused call invalidate, so changes made through the others
 * appear only after an explicit invalidate. onDraw paints the fill, then the mark band, then the
 * border, then the label, so the border and label sit on top of the band.
 */
package exam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

import androidx.appcompat.widget.AppCompatTextView;

import app.util2.BitmapUtils;
import svg.Alignment;
import svg.SvgUtils;

public class NumberBubbleView extends AppCompatTextView {

    public int number;
    /**
     * Corner radius in pixels for drawRoundRect, used for the fill, the band and the border alike.
     */
    public int radius = 4;
    protected int timeSpent;
    protected float score;
    /**
     * Stroke width of the focus border. bubbleBounds insets by half of this so the stroke stays
     * inside the view.
     */
    protected int focusBorderSize = 6;
    protected int focusColor = Color.parseColor("#F0F8FF");
    protected int attemptColor = Color.parseColor("#F0F8FF");
    protected int unattemptColor = Color.parseColor("#F5F5F5");
    protected boolean addMark = false;
    protected boolean focused = false;
    protected boolean attempted = false;
    /**
     * The default of 10 is used as raw pixels. Only a value passed through setMarkTextSize is
     * scaled by screen density.
     */
    protected float markTextSize = 10;

    protected int correctColor = Color.parseColor("#388E3C");
    protected int wrongColor = Color.parseColor("#E64A19");

    private Paint fillPaint;
    private TextPaint textPaint;

    public NumberBubbleView(Context context) {
        super(context); initPaints();
    }
    private RectF bubbleBounds() {
        // A stroke is centred on its path, so insetting by half its width keeps it inside the
        // view. For example, a width of 6 on a 40x40 view gives the bounds (3, 3, 37, 37).
        final int offset = focusBorderSize / 2;
        return new RectF(offset, offset, getWidth() - offset, getHeight() - offset);
    }
    private void initPaints() {
        fillPaint = new Paint(); fillPaint.setAntiAlias(true); fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint(); textPaint.setAntiAlias(true); textPaint.setStyle(Paint.Style.FILL);
    }
    public int getAttemptColor() { return attemptColor; }
    public boolean getAttempted() { return attempted; }
    public int getFocusBorderSize() { return focusBorderSize; }
    public int getFocusColor() { return focusColor; }
    public boolean getIsFocused() { return focused; }
    public float getMarkTextSize() { return markTextSize; }
    public int getNumber() { return number; }
    public int getRadius() { return radius; }
    public float getScore() { return score; }
    public int getTimeSpent() { return timeSpent; }
    public int getUnattemptColor() { return unattemptColor; }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Views under 10 px in either dimension draw nothing at all, not even the label.
        if (width < 10 || height < 10) {
            return;
        }
        RectF bounds = bubbleBounds();
        int fillColor = currentFillColor();
        int textColor = getTextColor();

        // draw filled circle or band
        fillPaint.setStyle(Paint.Style.FILL); fillPaint.setColor(fillColor);
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        // Drawn after the fill and before the border, so the focus stroke overlays the band's
        // edges.
        drawMarkBand(canvas, bounds);

        // draw border
        if(focused) {
            // The shared fillPaint is switched to STROKE here. The fill step above and
            // drawMarkBand both set FILL again before filling, so the next frame is unaffected.
            fillPaint.setStyle(Paint.Style.STROKE); fillPaint.setColor(focusColor); fillPaint.setStrokeWidth(focusBorderSize);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        }

        // draw number
        textPaint.setTypeface(getTypeface()); textPaint.setColor(getTextColor()); textPaint.setTextSize(getTextSize()); String label = getLabel();
        SvgUtils.drawText(canvas, label, textPaint, bounds, Alignment.MiddleCenterNoScale);
    }
    /**
     * Clips to the bottom 30% of the bounds and redraws the whole rounded rect there, so the band
     * keeps the rounded bottom corners. For example, bounds from top 3 with height 34 give a band
     * starting at 3 + 23.8 = 26.8.
     */
    protected void drawMarkBand(Canvas canvas, RectF bounds) {
        if(!addMark) return;
        // save/restore limits the clip to the band fill. The time text below is centred in
        // clipRect but is drawn without the clip.
        canvas.save();
        float height = bounds.height();
        Path clipPath = new Path();

        RectF clipRect = new RectF(bounds.left, bounds.top + (7 * height / 10), bounds.right, bounds.bottom);
        clipPath.addRect(clipRect, Path.Direction.CCW); canvas.clipPath(clipPath);

        // Any positive score counts as correct. Zero and negative scores both use wrongColor.
        int markColor = (score > 0)? correctColor : wrongColor;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(markColor); canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        canvas.restore();

        // The time text colour is chosen against the band colour rather than the bubble fill.
        int timeColor = BitmapUtils.contrastTextColor(markColor);
        String timeText = "" + timeSpent + "s";

        textPaint.setTextSize(markTextSize);
        textPaint.setColor(timeColor);
        SvgUtils.drawText(canvas, timeText, textPaint, clipRect, Alignment.MiddleCenterNoScale);
    }
    public int currentFillColor() {
        if(attempted) return attemptColor; return unattemptColor;
    }
    public void setAddMark(boolean allow) { addMark = allow; }
    public void setAttemptColor(int color) { attemptColor = color; }
    public void setAttempted(boolean isAttempted) { attempted = isAttempted; this.invalidate(); }
    public void setFocusBorderSize(int size) { focusBorderSize = size; }
    public void setFocusColor(int color) { focusColor = color; }
    public void setIsFocused(boolean val) { focused = val; this.invalidate(); }
    /**
     * Converts the given size into pixels, e.g. 10 at density 2 becomes 20. The argument replaces
     * the old value, so repeated calls do not compound.
     */
    public void setMarkTextSize(float markTextSize) { this.markTextSize = markTextSize * getContext().getResources().getDisplayMetrics().density; }
    public void setNumber(int number) { this.number = number; }
    public void setRadius(int radius){ this.radius = radius; }
    public void setScore(float score) { this.score = score; }
    public void setTimeSpent(int seconds) { timeSpent = seconds; }
    public void setUnattemptColor(int color) { unattemptColor = color; }
    /**
     * Uses the view's own text when it is non-empty and otherwise the number, e.g. empty text with
     * number 7 gives "7".
     */
    protected String getLabel() {
        String str = getText().toString();
        return (str == null || str.length() == 0)? "" + number : str;
    }
    protected int getTextColor() {
        // if focused
        if(focused){
            return focusColor;
        }
        else {
            // An unfocused label is white or black, whichever contrasts with the attempted or
            // unattempted fill.
            return BitmapUtils.pickContrastColor(currentFillColor(), Color.WHITE, Color.BLACK);
        }
    }
}
