/*
 * Holds the text and optional bitmap of one cell and computes, on request, the cell's horizontal
 * extent and the square image area inside it.
 */
package com.zenvotro.nicev;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Size;

import svg.SvgUtils;

public class TextImageCell {
    public String text = "";
    public Bitmap image = null;

    private RectF textBounds = new RectF();
    private RectF imageBounds = new RectF();

    public TextImageCell() {
    }

    public TextImageCell(String text, Bitmap image) {
        this.text = text;
        this.image = image;
    }

    /**
     * Measures the text, then sizes the image as a square of h minus 2*bgr and adds one extra p1
     * of padding when there is an image. With h 40, bgr 4, p1 6 and text 100 wide: image 32,
     * padding 18, width 64 + 18 + 100 = 182, so the bounds run from originX to originX + 182 and
     * from 0 to h. Image bounds are measured from the cell's left edge and are not offset by
     * originX.
     */
    public RectF layout(Paint textPaint, float originX, int index, int h, int p1, int bgr) {
        Size textSize = SvgUtils.measureText(text, textPaint);
        int imageSize = hasImage() ? h - bgr * 2 : 0;
        int padding = p1 * 2;
        if (imageSize > 0) {
            padding += p1;
            imageBounds = new RectF(p1, bgr, p1 + imageSize, bgr + imageSize);
        } else {
            imageBounds = new RectF();
        }
        int width = imageSize * 2 + padding + textSize.getWidth();
        int height = textSize.getHeight();
        textBounds = new RectF(originX, 0, width + originX, h);
        return textBounds;
    }

    public RectF getTextBounds() {
        return textBounds;
    }

    public RectF getImageBounds() {
        return imageBounds;
    }

    public boolean hasImage() {
        return null != image;
    }
}
