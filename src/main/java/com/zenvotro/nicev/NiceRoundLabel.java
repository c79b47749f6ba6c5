/*
 * Draws a rounded-rectangle background, with an optional outline, behind a TextView's text, styled
 * from XML attributes or setters. Each onDraw rebuilds the shape from the current size, fills it,
 * strokes it when an edge color and a positive outline width are set, and then lets the base class
 * draw the text on top.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.gallatec.qualera.R;

public class NiceRoundLabel extends AppCompatTextView
{
	private Paint paint;
	protected int fillColor = 0xff00ff00;
	protected int edgeColor = 0xff444444;
	protected float outlineWidth = 0;
	protected float relativeRadius = 1f;

	public NiceRoundLabel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(attrs);
		initPaint();
	}

	/**
	 * Insets the rectangle by half the stroke so the outline stays inside the view. Example: at
	 * 200 by 60 with outline 4, the radius is min(196, 56) * 1 / 2 = 28, which fully rounds the
	 * short ends.
	 */
	private Path buildPath()
	{
		Path path = new Path();
		float halfStroke = outlineWidth / 2;
		float outerRadius = Math.min(getWidth() - 2 * halfStroke, getHeight() - 2 * halfStroke);
		// relativeRadius scales the corner radius against half the shorter side
		float radius = outerRadius * relativeRadius / 2;
		path.addRoundRect(
			new RectF(
				halfStroke,
				halfStroke,
				getWidth() - 2 * halfStroke + halfStroke,
				getHeight() - 2 * halfStroke + halfStroke),
			radius,
			radius,
			Path.Direction.CCW);
		path.close();
		return path;
	}

	private void initPaint()
	{
		paint = new Paint();
		paint.setColor(fillColor);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.BUTT);
	}

	private void readAttributes(AttributeSet attrs)
	{
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NiceView);
		try
		{
			fillColor = a.getColor(10, fillColor);
			edgeColor = a.getColor(5, edgeColor);
			outlineWidth = a.getDimension(24, outlineWidth);
			relativeRadius = a.getFloat(28, relativeRadius);
		}
		finally
		{
			a.recycle();
		}
	}

	public int getEdgeColor()
	{
		return edgeColor;
	}

	public int getFillColor()
	{
		return fillColor;
	}

	public float getOutlineWidth()
	{
		return outlineWidth;
	}

	public float getRelativeRadius()
	{
		return relativeRadius;
	}

	@Override
	protected void onDraw(Canvas c)
	{
		// Views smaller than 4 px in either direction draw nothing, not even the text.
		if (getWidth() < 4 || getHeight() < 4) return;
		Path p = buildPath();
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		c.drawPath(p, paint);
		if (edgeColor != 0 && outlineWidth > 0)
		{
			paint.setColor(edgeColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(outlineWidth);
			c.drawPath(p, paint);
		}
		// Base drawing comes last so the text sits over the shape.
		super.onDraw(c);
	}

	public void setEdgeColor(int edgeColor)
	{
		this.edgeColor = edgeColor;
	}

	public void setFillColor(int fillColor)
	{
		this.fillColor = fillColor;
	}

	public void setOutlineWidth(float outlineWidth)
	{
		this.outlineWidth = outlineWidth;
	}

	public void setRelativeRadius(float relativeRadius)
	{
		this.relativeRadius = relativeRadius;
	}
}
