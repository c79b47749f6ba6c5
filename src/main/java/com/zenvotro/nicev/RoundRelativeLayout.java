/*
 * A RelativeLayout that paints its own rounded-rectangle background, an optional fill and an
 * optional outline, drawn under its child views. Colours, corner radius and outline width come
 * from the NiceView styleable attributes when the view is inflated from XML. The setters later
 * replace them with pixel values. onDraw builds one rounded path from the current fields and uses
 * it for both the fill and the stroke.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.gallatec.qualera.R;

public class RoundRelativeLayout extends RelativeLayout {

    /**
     * These defaults are multiplied by screen density only when used as fallbacks for absent
     * attributes; values read from attributes or passed to setters are used as pixels.
     */
    protected float  edgeRadius = 10;     // Radius in pixels of the box edges, zero means no rounding at corners
    protected float  outlineWidth = 0;    // Width of the line surrounding the box, zero means no border
    protected int    fillColor = Color.TRANSPARENT;    // Fill color for the box, zero means no fill color
    protected int    edgeColor = Color.DKGRAY; // Color of the outline
    private Paint paint;

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // A ViewGroup skips onDraw unless this flag is cleared, so without it no background would
        // be painted.
        setWillNotDraw(false);
    }

    // Pick up style attributes from the user if they have been specified
    private void readAttributes(AttributeSet attrs) {

        // Attributes are read by index from this styleable, so the indices below must stay in step
        // with its declared order.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);
        float scale = getContext().getResources().getDisplayMetrics().density;
        try {
            edgeColor = a.getColor(5, edgeColor);
            fillColor = a.getColor(10, fillColor);
            // With no radius attribute at density 3.0, the fallback is 10 × 3 = 30 pixels.
            edgeRadius = a.getDimension(6, edgeRadius * scale);
            outlineWidth = a.getDimension(24, outlineWidth * scale);
        }
        finally {
            a.recycle();
        }
    }

    public int    getEdgeColor        () { return edgeColor;      }
    public float  getEdgeRadius       () { return edgeRadius;     }
    public int    getFillColor        () { return fillColor;      }
    public float  getOutlineWidth     () { return outlineWidth;   }

    /**
     * Draw this view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();

        // The rectangle is inset by half the stroke because a stroke straddles its path; with
        // outlineWidth 4 the path sits 2 pixels in, and the stroke reaches exactly the view's
        // edge.
        float half = outlineWidth / 2;
        RectF outline = new RectF(half, half,
                getWidth() - half,
                getHeight() - half);

        path.addRoundRect(outline, edgeRadius, edgeRadius, Path.Direction.CCW);
        path.close();

        // Color.TRANSPARENT is 0, so the default fill is skipped. The fill is drawn before the
        // stroke so the outline lies on top of it.
        if (fillColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawPath(path, paint);
        }

        if (outlineWidth > 0 && edgeColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(edgeColor);
            paint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, paint);
        }

        // Superclass draws contained views.
        super.onDraw(canvas);
    }

    public void   setEdgeColor        (int    edgeColor     ) { this.edgeColor     = edgeColor;                     }
    public void   setFillColor        (int    fillColor     ) { this.fillColor     = fillColor;                     }
    public void   setOutlineWidth     (float  outlineWidth  ) { this.outlineWidth  = outlineWidth;                  }
    /**
     * The value is used directly as the pixel radius, with no density scaling.
     */
    public void   setRadiusRelativeSize(float radius) { this.edgeRadius = radius; }
}
