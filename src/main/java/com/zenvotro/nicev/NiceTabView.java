/*
 * Draws a horizontal strip of tabs and lets the user pan it sideways and tap to select a tab. Each
 * tab is a TextImageCell with a title and an optional bitmap. measureTabs lays the cells out left
 * to right in content coordinates and records contentWidth. Drawing and hit-testing then shift
 * those bounds left by scrollOffset, which measureTabs and panning keep between 0 and contentWidth
 * minus the view width. Touches go through ZoomPanTouchHandler: a touch-down highlights a tab, a
 * pan moves scrollOffset, and a tap on another tab calls selectTab, which remeasures, scrolls the
 * tab into view and notifies tabChangeListener.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatTextView;

import com.gallatec.qualera.R;
import app.util2.ResultCallback2;
import com.zenvotro.svggraphics.ZoomPanTouchHandler;
import svg.Alignment;
import svg.SvgUtils;

import java.util.ArrayList;
import java.util.List;

public class NiceTabView extends AppCompatTextView {
    /**
     * Selected tab, drawn with indicatorColor text and an underline bar.
     */
    protected int currentTabIndex = 0;
    /**
     * Total width of the laid-out tabs in content pixels, set by measureTabs; the pan limit comes
     * from it.
     */
    protected float contentWidth = 0;
    /**
     * Horizontal scroll in pixels, subtracted from content x to get view x. Example: contentWidth
     * 800 in a 300-pixel view allows offsets 0 to 500.
     */
    private float scrollOffset = 0;

    /**
     * Background of the pressed tab; a value of 0 skips the fill.
     */
    public int focusColor = Color.parseColor("#F5F5F5");
    /**
     * Background of every other tab; the default transparent value is 0, so by default nothing is
     * filled.
     */
    public int unfocusColor = Color.TRANSPARENT;
    protected int indicatorColor = Color.GREEN;
    /**
     * Height in pixels of the bar drawn under the selected tab.
     */
    protected float outlineWidth = 3;

    /**
     * Tab under the current touch-down, or -1; it gets focusColor until a move clears it.
     */
    protected int pressedTabIndex = -1;
    /**
     * Cleared by addTab and set only by a measure taken once the view has a height, so draws keep
     * remeasuring until then.
     */
    protected boolean layoutValid = false;

    protected List<TextImageCell> items = new ArrayList<>();
    /**
     * Called with the index exactly as passed to selectTab, whether the selection came from a tap
     * or from code.
     */
    public ResultCallback2<Integer> tabChangeListener = null;

    private Paint paint;
    private TextPaint textPaint;
    private ZoomPanTouchHandler gestureHelper;

    public NiceTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initViews();
    }

    private void initViews() {
        paint = new Paint();
        paint.setColor(focusColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        textPaint=new TextPaint();
        textPaint .setAntiAlias(true);

        // Callbacks receive view coordinates; scale and double-tap gestures are ignored.
        gestureHelper = new ZoomPanTouchHandler(this, new ZoomPanTouchHandler.GestureListener() {
            @Override
            public void onTouchDown(float x, float y) {
                // A touch-down highlights the tab under the finger, or none when it lands between
                // tabs.
                pressedTabIndex=tabIndexAt(x,y);
                invalidate();
            }

            @Override
            public void onTouchMove(float dx, float dy) {
                // Any movement clears the highlight, so a drag across tabs leaves none lit.
                pressedTabIndex=-1;
                invalidate();
            }

            @Override
            public void onScale(ScaleGestureDetector detector) {

            }

            @Override
            public void onTap(float x, float y) {
                // A tap outside every tab gives -1 and keeps the selection; tapping the already
                // selected tab does nothing further.
                int idx=tabIndexAt(x,y);
                int preIdx=currentTabIndex;
                if(idx>-1)
                    currentTabIndex=idx;

                if(preIdx!=currentTabIndex)
                {
                    selectTab(currentTabIndex);
                }
            }

            @Override
            public void onDoubleTap(float x, float y) {

            }

            @Override
            public void onPan(float dx, float dy) {
                // dx is subtracted so content follows the finger. max is applied last, so content
                // narrower than the view pins the offset at 0, because contentWidth minus width is
                // then negative. The view is redrawn only when the offset changed.
                float preScrollOffset=scrollOffset;
                scrollOffset-=dx;
                scrollOffset=Math.max(0,Math.min(scrollOffset,contentWidth-getWidth()));
                if( preScrollOffset!=scrollOffset)
                    invalidate();
            }

        });
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);
        final float scale = getResources().getDisplayMetrics().density;

        try {
            focusColor = styledAttributes.getColor(11, focusColor);
            unfocusColor = styledAttributes.getColor(32, unfocusColor);

            indicatorColor = styledAttributes.getColor(15, indicatorColor);
            // getDimension returns pixels for a set attribute; only the default of 3 is scaled by
            // density here. Example: density 2 gives a 6-pixel default.
            outlineWidth = styledAttributes.getDimension(24, outlineWidth * scale);

        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            styledAttributes.recycle();
        }
    }

    /**
     * Appends a cell and forces a remeasure on the next draw or selection; it does not invalidate,
     * so the tab appears on the next redraw.
     */
    public void addTab(String title,Bitmap bm)
    {
        TextImageCell cell=new TextImageCell(title,bm);
        items.add(cell);
        layoutValid=false;
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public int getFocusColor() {
        return focusColor;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    /**
     * Returns the backing list itself; addTab is the path that also clears layoutValid.
     */
    public List<TextImageCell> getItems() {
        return items;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public int getUnfocusColor() {
        return unfocusColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTabs(canvas) ;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps parents such as scroll containers from intercepting, so horizontal pans stay with
        // this view; returning true keeps the rest of each gesture coming here.
        getParent().requestDisallowInterceptTouchEvent(true);
        gestureHelper.handleTouchEvent(event);
        return true;
    }
    /**
     * Linear search by exact title; the first of duplicate titles wins, and -1 means no match.
     */
    public int indexOfTab(String name)
    {
        int i=0;
        for(TextImageCell item:items)
        {
            if(item.text.equals(name))
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Hit-tests view coordinates against each cell's text bounds moved left by scrollOffset; the
     * first containing cell wins, and -1 means none.
     */
    protected  int tabIndexAt( float x, float y)
    {
        if(items.size()==0)
            return -1;
        int i=0;
        for(TextImageCell item:items)
        {
            RectF rect1=item.getTextBounds();
            RectF rect=new RectF(rect1.left-scrollOffset,rect1.top,rect1.right-scrollOffset,rect1.bottom);
            if(rect.contains(x,y))
            {
                return i;
            }
           i++;
        }
        return -1;
    }

    /**
     * Selects and scrolls without notifying tabChangeListener.
     */
    public void setCurrentTabIndex(int currentTabIndex) {
        // The index is clamped into the valid range. With no items it becomes max(0,-1)=0, and there
        // is no tab to scroll to.
        this.currentTabIndex=Math.max(0,Math.min(currentTabIndex,items.size()-1));
        if(items.isEmpty())
            return;
        if(!layoutValid)
        {
            measureTabs();
        }
        // The tab's bounds in view coordinates are compared against the whole view rectangle.
        RectF rect1=items.get(this.currentTabIndex).getTextBounds();
        RectF rect=new RectF(rect1.left-scrollOffset,rect1.top,rect1.right-scrollOffset,rect1.bottom);
        RectF rect2=new RectF(0,0,getWidth(),getHeight());

        // For a partly hidden tab, one starting right of 0 is scrolled until its right edge meets
        // the view's right edge; otherwise it is scrolled until its left edge meets 0. Example:
        // view width 300, tab at 350..450, offset 0 gives offset 150 and the tab at 200..300.
        if(!rect2.contains(rect))
        {
            if( rect.left>0)
                scrollOffset+=rect.right-rect2.right;
            else
                scrollOffset+=rect.left-rect2.left;
        }
        invalidate();
    }

    /**
     * Selects by title without notifying the listener; unknown titles are ignored.
     */
    public void setCurrentTabIndex(String name) {
        int idx=indexOfTab(name);
        if(idx >=0) {
            setCurrentTabIndex(idx);

        }
    }
    /**
     * Color and width setters do not invalidate; changes show on the next redraw.
     */
    public void setFocusColor(int focusColor) {
        this.focusColor = focusColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public void setUnfocusColor(int unfocusColor) {
        this.unfocusColor = unfocusColor;
    }

    /**
     * Lays cells out left to right, each starting at the previous cell's right edge, using the
     * view's current typeface, size and text color. The rectangles are in content coordinates.
     */
    public void measureTabs()
    {
        contentWidth=0;
        Typeface typeface=getTypeface();
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(getCurrentTextColor());

        float x2=0;
        for(TextImageCell item:items)
        {
            RectF rect2=item.layout(textPaint,x2,getWidth(),getHeight(),getPaddingLeft(),getPaddingTop());
            x2=rect2.right;
        }
        contentWidth=x2;
        // Re-clamped because contentWidth or the view width may have changed since the last pan.
        scrollOffset=Math.max(0,Math.min(scrollOffset,x2-getWidth()));
        // A measure taken before layout, at height 0, leaves layoutValid false so drawTabs
        // measures again.
        layoutValid=getHeight()>0;

    }
    /**
     * Always remeasures, then scrolls to the tab, then notifies, even when the index is unchanged.
     */
    public void selectTab(int index)
    {
        measureTabs();
        setCurrentTabIndex(index);
        if(tabChangeListener!=null)
            tabChangeListener.onResult(index);
    }

    /**
     * Like selectTab, but by title; unknown titles are ignored.
     */
    public void selectTabByName(String name)
    {
        int idx=indexOfTab(name);
        if(idx>=0)
            selectTab(idx);
    }

    protected void drawTabs(Canvas canvas)
    {
        if(!layoutValid)
            measureTabs();

        // Paint settings are reapplied on each draw because typeface, size or text color may have
        // changed after measureTabs.
        Typeface typeface=getTypeface();
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(getCurrentTextColor());

        // Canvas.setMatrix replaces the canvas matrix, so everything below is drawn in content
        // coordinates shifted left by scrollOffset.
        Matrix matrix=new Matrix();
        matrix.postTranslate(-scrollOffset,0);
        canvas.setMatrix(matrix);
        int i=0;
        for(TextImageCell item:items)
        {
            RectF rect=item.getTextBounds();

            if(i==pressedTabIndex)
            {
                if(focusColor!=0)
                {
                    paint.setColor(focusColor);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(rect,paint);
                }
            }else
            {
                if(unfocusColor!=0)
                {
                    paint.setColor(unfocusColor);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(rect,paint);
                }
            }
            // The selected tab's title uses indicatorColor; the others use the view's current text
            // color.
            textPaint.setColor(i==currentTabIndex?indicatorColor:getCurrentTextColor());
            SvgUtils.drawTextWithMatrix(canvas,item.text,textPaint,rect, Alignment.MiddleCenterNoScale,matrix);

            // The scroll matrix is set again after the text helper so the image and bar get the
            // same shift as the text.
            canvas.setMatrix(matrix);
            if(item.hasImage())
                canvas.drawBitmap(item. image,null,item.getImageBounds(),paint);
            if(i==currentTabIndex)
            {
                // Strip of height outlineWidth along the bottom of the selected tab's text bounds.
                RectF rect2=new RectF(rect.left,rect.bottom-outlineWidth,rect.right,rect.bottom);
                paint.setColor(indicatorColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rect2,paint);
            }

            i++;
        }
    }
}
