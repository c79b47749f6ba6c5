/*
 * Displays a PDF as a vertical strip of pages that can be panned and pinch-zoomed, with a
 * page-number label on each page and a draggable scroll indicator. Every redraw renders the
 * visible pages through PdfRenderer into a fresh view-sized bitmap, and onDraw only copies that
 * bitmap to the screen. Each page's transform is its fit into the margined view area, then a
 * downward offset of one page stride per index, then the shared user matrix that panning, zooming,
 * double-tap and scrollToPage change. Each render also recomputes the pan limits, edge flags, zoom
 * floor and scroll fraction that later gestures and the indicator read. loadPdf must run before
 * anything is drawn, and closeRenderer or detaching releases the document.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.gallatec.qualera.R;

import com.zenvotro.svggraphics.ZoomPanTouchHandler;
import com.zenvotro.svggraphics.ZoomPanTouchHandler.GestureListener;

import svg.Alignment;

import java.io.File;

public class NicePdfViewer extends View
{
	protected Paint fillPaint;
	protected Paint textPaint;
	/**
	 * Indices of the first and last pages intersecting the view in the latest render, or -1 when
	 * none do; they are compared across renders to decide whether onPageChangedListener fires.
	 */
	protected int firstVisiblePage;
	protected int lastVisiblePage;
	/**
	 * Limits on a single scrollBy step, recomputed from page positions on every render so that one
	 * step cannot carry the pages past their edges.
	 */
	private float minDx = 0;
	private float maxDx = 0;
	private float minDy = 0;
	private float maxDy = 0;
	private float minZoom = 1;
	/**
	 * Converted to pixels in init; scrollbarMargin stays in raw pixels.
	 */
	private float scrollbarWidth = 20;
	private float scrollbarMargin = 10;
	private int indicatorColor = Color.argb(200, 51, 51, 51);
	private int indicatorActiveColor = Color.argb(200, 230, 74, 25);
	/**
	 * While true, every touch goes to the scrollbar handler and the indicator uses the active
	 * color.
	 */
	private boolean indicatorActive = false;
	/**
	 * Set by scrolling and zooming and cleared by the delayed hide task; the indicator is drawn
	 * only while this is true.
	 */
	private boolean interacting = false;
	/**
	 * Scrollable height in pixels at the current zoom, from the latest render; the scrollbar uses
	 * it to convert track drags into content movement.
	 */
	private float contentHeight = 0;
	private Handler handler;
	private Runnable hideIndicatorTask;
	protected int pageMargin = 8;
	protected PdfRenderer renderer = null;
	protected int pageWidth = 0;
	protected int pageHeight = 0;
	protected int backgroundColor = 0xffcccccc;
	protected int pageBackgroundColor = 0xffffffff;
	protected boolean atTopEdge = true;
	protected boolean atBottomEdge = false;
	protected boolean atLeftEdge = false;
	protected boolean atRightEdge = false;
	protected Alignment alignment = Alignment.MiddleCenter;
	/**
	 * User pan and zoom, applied after each page's layout transform; replacing it with a new
	 * Matrix returns the view to the top of page one, unzoomed.
	 */
	protected Matrix matrix = new Matrix();
	protected ZoomPanTouchHandler gestureDetector = null;
	protected ZoomPanTouchHandler scrollbarGestureDetector = null;
	Bitmap renderedBitmap = null;
	protected float maxScale = Float.MAX_VALUE;
	protected boolean zoomEnabled = true;
	protected boolean panEnabled = true;
	protected boolean delegateTouchToSuper = true;
	protected boolean flingEnabled = true;
	/**
	 * Re-entrancy guard for redraw: a request that arrives mid-render is recorded in renderPending
	 * and pendingInvalidate and replayed once afterwards.
	 */
	private boolean rendering = false;
	private boolean renderPending = false;
	private boolean pendingInvalidate = true;
	protected int textSizeDp = 10;
	/**
	 * Share of the content scrolled past, from 0 to 1, which positions the indicator along its
	 * track.
	 */
	protected float scrollFraction = 0;
	protected Runnable onPageChangedListener = null;

	/**
	 * With maxScale left at Float.MAX_VALUE any factor passes; otherwise only enlarging factors
	 * pass, and only while the current X scale is below maxScale.
	 */
	private boolean canZoom(float scale)
	{
		if (maxScale == Float.MAX_VALUE) return true;
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);
		float currentScale = matrixValues[Matrix.MSCALE_X];
		if (scale > 1f && currentScale < maxScale) return true;
		else return false;
	}

	public NicePdfViewer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.readAttributes(attrs);
		init();
	}

	private Bitmap renderToBitmap()
	{
		float scale = getResources().getDisplayMetrics().density;
		textPaint.setTextSize(textSizeDp * scale);
		// Margin and text size are in dp and are converted with the display density; the margin is
		// truncated to whole pixels.
		int pageMargin = (int)(this.pageMargin * scale);
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		if (backgroundColor != 0)
		{
			c.drawColor(backgroundColor);
		}
		int pageCount = renderer.getPageCount();
		// Pages are tested against, and clipped to, the area inside the side and top margins; the
		// bottom edge is the view's own.
		final RectF viewport = new RectF(pageMargin, pageMargin, getWidth() - pageMargin, getHeight());
		final Rect renderViewport = new Rect(pageMargin, pageMargin, getWidth() - pageMargin, getHeight());
		final RectF pageRect = getPageBounds();
		final Matrix pageMatrix = new Matrix();
		// Maps PDF page coordinates (pageWidth by pageHeight) onto pageRect; every page is laid
		// out with the first page's size.
		pageMatrix.postScale(pageRect.width() / pageWidth, pageRect.height() / pageHeight);
		pageMatrix.postTranslate(pageRect.left, pageRect.top);
		int previousFirstPage = firstVisiblePage;
		int previousLastPage = lastVisiblePage;
		// Reset so that the first page found visible sets firstVisiblePage.
		firstVisiblePage = lastVisiblePage = -1;
		// Half a stride: the extra scroll allowed past the last page, and also the upward step
		// limit that stays in force when the loop breaks before reaching the last page.
		float safetyMargin = pageRect.bottom / 2;
		minDy = -safetyMargin;
		// Height of the strip above the last page's top at zoom 1; it is scaled by the zoom below.
		float totalContentHeightPre = (pageCount - 1) * pageRect.bottom;
		float actualContentHeight = totalContentHeightPre;
		for (int i = 0; i < pageCount; i++)
		{
			Matrix m = new Matrix();
			m.postConcat(pageMatrix);
			m.postTranslate(0, i * pageRect.bottom);
			m.postConcat(this.matrix);
			RectF bounds = new RectF(0, 0, pageWidth, pageHeight);
			m.mapRect(bounds);
			if (i == 0)
			{
				// first page
				atLeftEdge = bounds.left >= pageRect.left;
				atRightEdge = bounds.right <= pageRect.right;
				atTopEdge = bounds.top >= pageRect.top;
				// Horizontal step limits keep the first page's edges from moving inside pageRect's
				// edges; maxDy keeps its top from moving below pageRect.top.
				minDx = pageRect.right - bounds.right;
				maxDx = pageRect.left - bounds.left;
				maxDy = pageRect.top - bounds.top;
				// A pinch factor below this would shrink the page narrower than its unzoomed
				// width; onScale raises factors up to it.
				this.minZoom = pageRect.width() / bounds.width();
				// Example: 5 pages with a stride of 1000 at zoom 2 give 4000 * 2 + 500 = 8500.
				actualContentHeight = totalContentHeightPre * bounds.height() / pageRect.height();
				actualContentHeight += safetyMargin;
				// Distance by which page 0's bottom lies above pageRect.bottom; for example, 4250
				// against a content height of 8500 gives 0.5, and a negative distance gives 0.
				float obscuredHeightAbovePage = pageRect.bottom - bounds.bottom;
				scrollFraction = Math.min(1f, Math.max(0, obscuredHeightAbovePage) / actualContentHeight);
			}
			if (i == pageCount - 1)
			{
				// Lets the last page's bottom rise to half a stride above pageRect.bottom and no
				// further.
				this.minDy = pageRect.bottom - bounds.bottom - safetyMargin;
			}
			// Overwritten on every iteration, so this is true only when the loop reaches the last
			// page and that page's bottom is at or above pageRect.bottom.
			atBottomEdge = i == pageCount - 1 && bounds.bottom <= pageRect.bottom;
			if (RectF.intersects(viewport, bounds))
			{
				if (firstVisiblePage < 0) firstVisiblePage = i;
				lastVisiblePage = i;
				if (pageBackgroundColor != 0)
				{
					fillPaint.setStyle(Paint.Style.FILL);
					fillPaint.setColor(pageBackgroundColor);
					c.drawRect(bounds, fillPaint);
				}
				// The page renders into the bitmap, clipped to renderViewport, after its
				// background fill and before its label, so the label draws over the page.
				renderPage(bitmap, i, renderViewport, m);
				c.drawText(
					(i + 1) + "/" + pageCount,
					bounds.left + 10,
					bounds.bottom - 10,
					textPaint);
			}
			else if (lastVisiblePage >= 0)
			{
				// Pages are stacked downward, so once the visible run has ended no later page can
				// intersect the view.
				break;
			}
		}
		contentHeight = actualContentHeight;
		if (interacting) drawIndicator(c);
		// The listener runs synchronously inside redraw; if it requests another redraw, that
		// request is queued by the rendering guard.
		if (lastVisiblePage != previousLastPage ||
			firstVisiblePage != previousFirstPage)
		{
			if (onPageChangedListener != null)
			{
				onPageChangedListener.run();
			}
		}
		return bitmap;
	}

	private void drawIndicator(Canvas c)
	{
		RectF indicatorRect = getIndicatorBounds();
		fillPaint.setColor(indicatorActive ? indicatorActiveColor : indicatorColor);
		fillPaint.setStyle(Paint.Style.FILL);
		// A corner radius of half the width draws a pill shape.
		c.drawRoundRect(indicatorRect, indicatorRect.width() / 2, indicatorRect.width() / 2, fillPaint);
	}

	/**
	 * Example: with a view height of 1000, margin 10 and width 40, the indicator is 160 tall and
	 * the track 820, so a fraction of 0.5 puts its top at 420. The bounds exist even when the
	 * indicator is not drawn, so onTouchEvent hit-tests this area at all times.
	 */
	private RectF getIndicatorBounds()
	{
		float screenWidth = getWidth();
		float screenHeight = getHeight();
		float fraction = scrollFraction;
		float indicatorHeight = 4 * scrollbarWidth;
		float trackLength = screenHeight - 2 * scrollbarMargin - indicatorHeight;
		float top = scrollbarMargin + trackLength * fraction;
		float right = screenWidth - scrollbarMargin;
		float left = right - scrollbarWidth;
		float bottom = top + indicatorHeight;
		return new RectF(left, top, right, bottom);
	}

	private void readAttributes(AttributeSet attrs)
	{
		// Recycled in finally so the TypedArray is released even if a read throws.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);
		try
		{
			backgroundColor = a.getColor(10, backgroundColor);
			pageBackgroundColor = a.getColor(25, pageBackgroundColor);
		}
		finally
		{
			a.recycle();
		}
	}

	private float getScrollTrackLength()
	{
		float screenHeight = getHeight();
		float trackHeight = screenHeight - 2 * scrollbarMargin - 4 * scrollbarWidth;
		return trackHeight;
	}

	private void scheduleIndicatorHide()
	{
		indicatorActive = false;
		requestRedraw();
		// Removing any pending hide first leaves a single timer, so the indicator disappears 3000
		// ms after the latest touch move.
		handler.removeCallbacks(hideIndicatorTask);
		handler.postDelayed(hideIndicatorTask, 3000);
	}

	/**
	 * dx and dy are deltas clamped to the limits from the latest render, not absolute positions;
	 * interacting is set even when the clamped step is zero, which keeps the indicator showing.
	 */
	private void scrollBy(float dx, float dy)
	{
		interacting = true;
		if (dx < minDx) dx = minDx;
		if (dx > maxDx) dx = maxDx;
		if (dy < minDy) dy = minDy;
		if (dy > maxDy) dy = maxDy;
		if (dx == 0 && dy == 0) return;
		matrix.postTranslate(dx, dy);
		requestRedraw();
	}

	private void clampScale()
	{
		float[] values = new float[9];
		matrix.getValues(values);
		values[Matrix.MSCALE_X] = Math.min(maxScale, values[Matrix.MSCALE_X]);
		// Y takes the clamped X scale, keeping the zoom uniform; the translation entries are left
		// as computed around the anchor.
		values[Matrix.MSCALE_Y] = Math.min(maxScale, values[Matrix.MSCALE_X]);
		matrix.setValues(values);
	}

	public void closeRenderer()
	{
		if (renderer != null)
		{
			renderer.close();
			renderer = null;
		}
	}

	public void requestRedraw()
	{
		redraw(true);
	}

	/**
	 * Renders synchronously on the calling thread, and only once a PDF is loaded and the view is
	 * at least 2 px each way; toScreen false refreshes the bitmap and state without invalidating.
	 * Requests made during a render collapse into one rerun that uses the latest toScreen.
	 */
	public void redraw(boolean toScreen)
	{
		if (renderer == null) return;
		if (getWidth() < 2 || getHeight() < 2) return;
		if (rendering)
		{
			renderPending = true;
			pendingInvalidate = toScreen;
			return;
		}
		rendering = true;
		renderedBitmap = renderToBitmap();
		if (toScreen) postInvalidate();
		rendering = false;
		if (renderPending)
		{
			renderPending = false;
			boolean pendingInv = pendingInvalidate;
			pendingInvalidate = false;
			redraw(pendingInv);
		}
	}

	public int getLastVisiblePage()
	{
		return lastVisiblePage;
	}

	public Runnable getOnPageChangedEvent()
	{
		return onPageChangedListener;
	}

	public int getPageCount()
	{
		if (renderer == null) return 0;
		return renderer.getPageCount();
	}

	/**
	 * Fits the first page's size, top-centered, into the view minus the side and top margins, then
	 * shifts the rectangle right and down by one margin into view coordinates.
	 */
	protected RectF getPageBounds()
	{
		float scale = getResources().getDisplayMetrics().density;
		int pageMargin = (int)(this.pageMargin * scale);
		RectF viewport = Alignment.computeViewport(
			pageWidth,
			pageHeight,
			getWidth() - 2 * pageMargin,
			getHeight() - pageMargin,
			Alignment.TopCenter);
		viewport.left += pageMargin;
		viewport.right += pageMargin;
		viewport.top += pageMargin;
		viewport.bottom += pageMargin;
		return viewport;
	}

	public void scrollToPage(int i)
	{
		// scrollToPage scrolls to the page with the specified index.
		// If the index is smaller than 0, it scrolls to the first page.
		// If the index is larger than the last page index, it scrolls to
		// the last page.
		if (renderer == null || renderer.getPageCount() == 0) return;
		i = Math.max(0, Math.min(i, renderer.getPageCount() - 1));
		// A fresh matrix also drops any zoom.
		matrix = new Matrix();
		RectF pageRect = getPageBounds();
		// Uses the layout stride pageRect.bottom, so the target page lands
		// at the top of the viewport.
		matrix.postTranslate(0, -i * pageRect.bottom);
		requestRedraw();
	}

	protected void init()
	{
		fillPaint = new Paint();
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint = new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		textPaint.setColor(Color.DKGRAY);
		textPaint.setStyle(Paint.Style.FILL);
		scrollbarWidth = 20 * getResources().getDisplayMetrics().density;
		// The hide task runs on the looper of the thread that constructs the view.
		handler = new Handler(Looper.myLooper());
		hideIndicatorTask = () ->
		{
			interacting = false;
			this.requestRedraw();
		};
		GestureListener gestureListener = new GestureListener()
		{
			@Override
			public void onTouchMove(float x, float y)
			{
				scheduleIndicatorHide();
			}

			@Override
			public void onTap(float x, float y) { }

			@Override
			public void onDoubleTap(float x, float y)
			{
				// Double tap discards zoom and pan, returning to the top of page one.
				matrix = new Matrix();
				requestRedraw();
			}

			@Override
			public void onPan(float dx, float dy)
			{
				if (!panEnabled) return;
				scrollBy(dx, dy);
			}

			@Override
			public void onScale(ScaleGestureDetector scaleGestureDetector)
			{
				if (!zoomEnabled) return;
				float scale = scaleGestureDetector.getScaleFactor();
				if (scale < minZoom) scale = minZoom;
				// canZoom checks the possibly raised factor; a factor of exactly 1 changes nothing
				// and is skipped.
				if (!canZoom(scale)) return;
				if (scale == 1f) return;
				interacting = true;
				// Scaling happens around the view center, not the pinch focus.
				float anchorX = getWidth() / 2;
				float anchorY = getHeight() / 2;
				matrix.postTranslate(-anchorX, -anchorY);
				matrix.postScale(scale, scale);
				matrix.postTranslate(anchorX, anchorY);
				clampScale();
				requestRedraw();
			}
		};
		gestureDetector = new ZoomPanTouchHandler(this, gestureListener);
		gestureDetector.setDoubleTapEnabled(flingEnabled);
		scrollbarGestureDetector = new ZoomPanTouchHandler(this, new GestureListener()
		{
			@Override
			public void onTouchMove(float x, float y)
			{
				scheduleIndicatorHide();
			}

			@Override
			public void onTap(float x, float y) { }

			@Override
			public void onDoubleTap(float x, float y) { }

			@Override
			public void onPan(float dx, float dy)
			{
				indicatorActive = true;
				// Converts finger travel along the track into content travel in the opposite
				// direction: with contentHeight 8500 and a track of 820, an 82 px drag down
				// becomes an 850 px upward translation.
				float translateY = -dy * contentHeight / getScrollTrackLength();
				scrollBy(0, translateY);
			}

			@Override
			public void onScale(ScaleGestureDetector scaleGestureDetector) { }
		});
	}

	/**
	 * If opening the file or the first render throws, renderer is left null and the view stays
	 * blank.
	 */
	public void loadPdf(String path)
	{
		// Clear current page change event to avoid unnecessary intermediate
		// events.
		Runnable cachedPageChangeEvent = this.onPageChangedListener;
		this.onPageChangedListener = null;

		try
		{
			if (renderer != null)
			{
				renderer.close();
				renderer = null;
			}
			renderer = new PdfRenderer(
				ParcelFileDescriptor.open(
					new File(path),
					ParcelFileDescriptor.MODE_READ_ONLY));
			// Only page 0 is measured, and its size lays out every page; an empty document keeps
			// the previous size.
			if (renderer.getPageCount() > 0)
			{
				PdfRenderer.Page page = renderer.openPage(0);
				pageWidth = page.getWidth();
				pageHeight = page.getHeight();
				page.close();
			}
			matrix = new Matrix();
			redraw(true);
		}
		catch (Exception e)
		{
			renderer = null;
		}
		finally
		{
			// Restored in finally so the listener survives a failed load; it does not fire for the
			// load's initial render.
			setOnPageChangedEvent(cachedPageChangeEvent);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// After detaching, renderer is null, so redraw does nothing until loadPdf runs again.
		closeRenderer();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (renderedBitmap != null)
		{
			// All rendering happens in redraw; this only copies the view-sized result.
			canvas.drawBitmap(renderedBitmap, 0, 0, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The bitmap matches the view size, so a size change needs a full re-render.
		requestRedraw();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Falls back only when zoom, pan and a loaded document are all absent.
		if (!zoomEnabled && !panEnabled && renderer == null)
			return delegateTouchToSuper ? super.onTouchEvent(event) : true;
		// Keeps parent scroll containers from taking over this gesture.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		float x = event.getX();
		float y = event.getY();
		RectF indicatorBounds = getIndicatorBounds();
		ZoomPanTouchHandler targetHandler = gestureDetector;
		// Once the indicator is active, every event, not only the down event, goes to the
		// scrollbar handler; a down event inside the indicator bounds starts that mode.
		if (indicatorActive)
		{
			targetHandler = scrollbarGestureDetector;
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (indicatorBounds.contains(x, y))
			{
				indicatorActive = true;
				targetHandler = scrollbarGestureDetector;
			}
		}
		targetHandler.handleTouchEvent(event);
		return delegateTouchToSuper ? super.onTouchEvent(event) : true;
	}

	public void renderPage(Bitmap bmp, int pageNumber, Rect viewport, Matrix m)
	{
		if (renderer == null) return;
		if (pageNumber >= renderer.getPageCount()) return;
		// PdfRenderer allows one open page at a time, so each call opens and closes its page.
		PdfRenderer.Page page = renderer.openPage(pageNumber);
		page.render(bmp, viewport, m, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		page.close();
	}

	public void setOnPageChangedEvent(Runnable runnable)
	{
		onPageChangedListener = runnable;
	}
}
