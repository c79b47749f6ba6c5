/*
 * Draws an embedded raster image stretched over its x, y, width and height box and then moved by
 * the node's computed transform. The bitmap is decoded from the base64 src style value on first
 * use and kept in a cache that setBitmap can also fill. The node's path is the box rectangle,
 * which feeds bounds and clipping.
 */
package svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Base64;

import org.w3c.dom.Element;

public class SvgImage extends SvgNode {
    private Bitmap bitmap = null;

    public SvgImage(ElementRegistry document, Element element, SvgNode parent, int depth) {
        super(document, element, parent, depth);
        tagName = "image";
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        float opacity = computedStyle.opacity;
        // A negative opacity keeps the alpha of the reset paint; 0.5 becomes alpha 127 after the
        // int cast.
        if (opacity >= 0) {
            paint.setAlpha((int) (opacity * 255));
        }

        RectF imageBounds = getImageBounds();

        Bitmap image = getBitmap();
        if (image == null)
            return;
        Matrix scale = new Matrix();
		/* Fit to viewbox */
        float scaleFactorX = imageBounds.width() / image.getWidth();
        float scaleFactorY = imageBounds.height() / image.getHeight();
        scale.postScale(scaleFactorX, scaleFactorY);
        scale.postTranslate(imageBounds.left, imageBounds.top);
		/* Apply inherited transformations */
        scale.postConcat(computedStyle.getTransform());

        canvas.drawBitmap(image, scale, paint);
    }

    public Bitmap getBitmap() {
        // Only a successful decode is cached, so after a failure each call decodes again.
        if (bitmap != null)
            return bitmap;

        Bitmap bitmap = null;
        try {
            byte[] imageRaw = Base64.decode(style.src, Base64.DEFAULT);
            // decodeByteArray returns null rather than throwing for bytes that are not an image,
            // so that null is returned and the cache stays empty.
            bitmap = BitmapFactory.decodeByteArray(imageRaw, 0, imageRaw.length);
            this.bitmap = bitmap;
        } catch (Exception e) {
				/* Empty bitmap is returned, the cached bitmap is left
				 * to be null */
            RectF imageBounds = getImageBounds();
            // Zero width or height makes createBitmap throw, so for empty bounds this fallback
            // returns null instead.
            if ((int) imageBounds.width() > 0 && (int) imageBounds.height() > 0)
                bitmap = Bitmap.createBitmap((int) imageBounds.width(), (int) imageBounds.height(), Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    public RectF getImageBounds() {
        float x = style.x;
        float y = style.y;
        float w = style.width;
        float h = style.height;

        return new RectF(x, y, x + w, y + h);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Path getPath() {
		/* Create path */
        Path p = new Path();
        RectF r = getImageBounds();
        p.addRect(r, Path.Direction.CCW);
        return p;
    }
}
