package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import com.gallatec.qualera.R;
import com.zenvotro.svggraphics.SVGView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import svg.ColorUtils;
import svg.SvgDocument;
import svg.SvgNode;

/** Plays the splash as SplashActivity does: app/svg/splash.svg on an SVGView, pages turned back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashAnimatorTest {

    @Test
    public void splashTurnsThePagesBackFillsTheDigitsAndThenHandsOn() {
        Context context = RuntimeEnvironment.getApplication();
        SVGView view = new SVGView(context);
        // The view is measured and laid out at 400 x 300 before the splash loads. The bitmap at
        // the end is drawn at the same size, so the pixel at (5,5) falls inside the art.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);

        SplashAnimator animator = new SplashAnimator(view, context);
        animator.loadSplash();
        SvgDocument document = view.getDocument();
        SvgNode leftPage = document.findElement("Left_Page");
        // The page starts turned away from its place in the art (70,95 - 200,200).
        assertTrue(Math.abs(leftPage.getTransformedBounds().left - 70) > 10);

        // A one-element array lets the lambda set the flag, since a lambda can only capture
        // effectively final locals.
        boolean[] done = {false};
        animator.playSequence(() -> done[0] = true);
        // Advancing the main looper 4 s runs every delayed step of the sequence. A sequence longer
        // than that leaves done[0] false.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        assertTrue(done[0]);
        RectF end = leftPage.getTransformedBounds();
        // Each edge may be off by up to half a pixel, to allow for rounding in the final
        // transform.
        assertEquals(70, end.left, 0.5f);
        assertEquals(95, end.top, 0.5f);
        assertEquals(200, end.right, 0.5f);
        List<SvgNode> digits = document.getRootElement().findByTagName("path");
        assertEquals(4, digits.size());
        String primary = ColorUtils.toHex(context.getResources().getColor(R.color.colorPrimary));
        for (SvgNode digit : digits) {
            assertEquals(primary, digit.style.fill);
        }
        // The art's background colour goes through ColorUtils.parseColor.
        assertEquals(0xFF0D47A1, document.createBitmap(400, 300).getPixel(5, 5));
    }
}
