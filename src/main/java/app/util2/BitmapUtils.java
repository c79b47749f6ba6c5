package app.util2;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.gallatec.qualera.AppController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public static int contrastTextColor(int backgroundColor) {
        return pickContrastColor(backgroundColor, Color.WHITE, Color.BLACK);
    }

    /**
     * Uses weighted RGB brightness; alpha is ignored. Example: pure yellow has luminance 0.886,
     * darkness 0.114, so it gets the dark color.
     */
    public static int pickContrastColor(int backgroundColor, int lightColor, int darkColor) {
        double luminance = (0.299 * Color.red(backgroundColor)
                + 0.587 * Color.green(backgroundColor)
                + 0.114 * Color.blue(backgroundColor)) / 255.0;

        // Light backgrounds (darkness below 0.45) get the dark color
        return (1.0 - luminance) < 0.45 ? darkColor : lightColor;
    }

    /**
     * Decodes a Base64-encoded PNG/JPG and returns a Bitmap.
     *
     * @param base64String The Base64 string (PNG or JPEG format).
     * @return Bitmap decoded from Base64 string.
     */
    public static Bitmap decodeBase64Bitmap(String base64String) {
        // Throws IllegalArgumentException on malformed Base64; bytes that are not an image decode
        // to null.
        byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Loads a Bitmap from the app's assets.
     *
     * @param context   The context used to access the assets.
     * @param assetPath The path of the image inside the assets.
     * @return Bitmap decoded from the asset, or null if it cannot be read.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {

        AssetManager assetManager = context.getAssets();

        InputStream ims;

        try {
            ims = assetManager.open(assetPath);

            // load image as Bitmap
            Bitmap d = BitmapFactory.decodeStream(ims);
            // The stream is only closed on the success path; an exception while decoding skips the
            // close.
            ims.close();
            return d;
        }
        catch(IOException ex) {
            return null;
        }
    }

    public static Bitmap loadAppAssetBitmap(String assetPath) {

        return loadAssetBitmap(AppController.getInstance().getApplicationContext(), assetPath);
    }

    public static Bitmap getResourceBitmap(Context context, int resourceImage) {

        return loadResourceBitmap(context, resourceImage);
    }

    public static Bitmap viewToBitmap(View view) {
        // The view must already be measured; a zero measured width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Lays the view out at the origin so it draws at the bitmap's top-left regardless of its
        // on-screen position.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE); // Specify a default background color if needed
        }

        // Draw the view into the canvas
        view.draw(canvas);

        return bitmap;
    }

    public static boolean saveBitmapPng(Bitmap bitmap, File destinationFile) {

        // Any existing file is removed first, so a failed write leaves no old image behind.
        if (destinationFile.exists()){ destinationFile.delete(); }

        try {

            FileOutputStream out = new FileOutputStream(destinationFile);

            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();

            out.close();



        } catch (Exception e) {

            return false;

        }

        return true;
    }

    /**
     * Mutates and returns the same drawable; other drawable types come back unchanged.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {

        // If the drawable is a ShapeDrawable (e.g., oval, rect)
        if (drawable instanceof ShapeDrawable) {

            ((ShapeDrawable) drawable).getPaint().setColor(color);

        }

        // If the drawable is a GradientDrawable (like rounded shapes)

        else if (drawable instanceof GradientDrawable) {

            ((GradientDrawable) drawable).setColor(color);

        }

        // If the drawable is a ColorDrawable (solid color)

        else if (drawable instanceof ColorDrawable) {

            ((ColorDrawable) drawable).setColor(color);

        }

        return drawable;

    }

    /**

     * Tints a drawable with the text color and draws a letter on it,

     * inside a filled circle in the top-right quarter of the image.

     *

     * @param drawable        The base drawable to use as background.

     * @param letter          The letter to draw.

     * @param textColor       ARGB color for the tint and the text.

     * @param circleColor     ARGB color for the background circle.

     * @param textSizePixels  The text size in pixels.

     * @return A Bitmap with the background and letter drawn on top.

     */

    public static Bitmap drawLetterIcon(Drawable drawable, String letter, int textColor, int circleColor, float textSizePixels) {

        // The whole icon is recolored with textColor via SRC_IN, keeping only the original alpha
        // shape.
        Bitmap baseBitmap = tintBitmap(drawableToBitmap(drawable), textColor);

        if (letter == null || letter.length() == 0) return baseBitmap;

        Canvas canvas = new Canvas(baseBitmap);

        int size = baseBitmap.getWidth();

        // Top-right quarter of the image; height is taken from width, so a non-square icon still
        // gets a square badge area.
        RectF bounds = new RectF(size / 2.0f, 0, size, size / 2.0f);

        // Draw background circle

        TextPaint paint = new TextPaint();

        paint.setAntiAlias(true);

        paint.setColor(circleColor);

        paint.setStyle(Paint.Style.FILL);

        // The same paint is reused for the text, which overrides its color and size afterwards.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f, paint);

        // Draw the letter centered in the circle

        drawCenteredText(canvas, paint, bounds, letter, textSizePixels, textColor, Gravity.CENTER);

        return baseBitmap;

    }

    public static Bitmap tintResourceBitmap(Context context, int drawableRes, int tintColor) {

        Bitmap original = BitmapUtils.getResourceBitmap(context, drawableRes);

        return tintBitmap(original, tintColor);

    }

    public static Bitmap tintBitmap(Bitmap original, int tintColor) {

        Paint paint = new Paint();

        // SRC_IN keeps each source pixel's alpha but replaces its color with tintColor.
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));

        Bitmap tinted = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(tinted);

        canvas.drawBitmap(original, 0, 0, paint);

        return tinted;

    }

    public static String encodeBitmapBase64(Bitmap bitmap){

        ByteArrayOutputStream baos = new  ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] byteArray = baos.toByteArray();

        String b64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);

        return b64Image;
    }

    public static String toDataUri(Bitmap bitmap, boolean includePrefix){

        String b64Image = encodeBitmapBase64(bitmap);

        // Without the prefix only raw Base64 is returned, which may contain line breaks from
        // Base64.DEFAULT.
        String dataUri = includePrefix ? "data:image/png;charset=utf-8;base64," + b64Image : b64Image;

        return dataUri;
    }

    /**
     * Draws a string centered inside a given RectF bounds.
     *
     * @param canvas      The canvas to draw on.
     * @param paint       The TextPaint instance used for measuring and drawing text.
     * @param box         The bounding box in which to center the text.
     * @param text        The string to draw.
     * @param textSizePx  The size of the text in pixels.
     * @param paintColor  The ARGB color for the text.
     * @param gravity     The gravity to apply (currently only affects horizontal alignment).
     */
    public static void drawCenteredText(Canvas canvas, TextPaint paint, RectF box,
                                        String text, float textSizePx, int paintColor, int gravity) {
        if (text == null || text.length() == 0) {
            // No text to draw
            return;
        }

        // Set up paint
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        paint.setTextSize(textSizePx);
        paint.setColor(paintColor);

        // Build StaticLayout to measure and wrap text
        int layoutWidth = (int) box.width();
        // Any gravity other than LEFT or RIGHT centers the text horizontally.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        if (gravity == Gravity.LEFT) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (gravity == Gravity.RIGHT) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        StaticLayout staticLayout;

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            staticLayout = StaticLayout.Builder
                    .obtain(text, 0, text.length(), paint, layoutWidth)
                    .setLineSpacing(0f, 1.0f)
                    .setAlignment(alignment)
                    .setIncludePad(false)
                    .build();
        } else {
            // Fallback for API < 23
            @SuppressWarnings("deprecation")
            float spacingMultiplier = 1.0f;
            @SuppressWarnings("deprecation")
            float spacingAddition   = 0.0f;
            @SuppressWarnings("deprecation")
            boolean includeFont     = false;
            staticLayout = new StaticLayout(
                    text, paint, layoutWidth, alignment,
                    spacingMultiplier, spacingAddition, includeFont
            );
        }

        int textHeight = staticLayout.getHeight();

        // Center vertically inside the box
        float left = box.left;
        // Text taller than the box gets a negative offset and spills evenly above and below it.
        float top  = box.top + (box.height() - textHeight) / 2f;

        // Save and restore keep the translation from affecting later drawing on this canvas.
        canvas.save();
        canvas.translate(left, top);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Loads a drawable resource as a bitmap
     */
    public static Bitmap loadResourceBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        return drawableToBitmap(drawable);
    }

    /**
     * Converts a Drawable to a Bitmap.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without an intrinsic size, such as plain colors, report -1 and make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
