package svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import app.timing.Easing;

import com.zenvotro.svggraphics.SVGView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Loads the splash art through SVGView and turns a page back the way SplashAnimator does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashSvgTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String asset(String name) throws Exception {
        try (InputStream in = context.getAssets().open("app/svg/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void splashLoadsWithItsIdsAndAPageTurnsBackAroundTheAnchor() throws Exception {
        SVGView view = new SVGView(context);
        view.loadSvg(asset("splash.svg"));
        SvgDocument document = view.getDocument();

        assertTrue(document.findElement("Logo") instanceof SvgImage);
        assertTrue(document.findElement("clip_elem") instanceof SvgPolygon);
        for (int i = 1; i <= 4; i++) {
            assertNotNull(document.findElement("textbox_" + i));
        }
        for (String digit : new String[] {"zero.svg", "two.svg", "three.svg"}) {
            VectorPath path = (VectorPath) document.getRootElement().appendFromString(asset(digit));
            assertFalse(path.getSegments().isEmpty());
        }
        // The background colour goes through ColorUtils.
        assertEquals(0xFF0D47A1, document.createBitmap(400, 300).getPixel(5, 5));

        PointF anchor = document.findElement("Anchor_Point").getCenter();
        SvgNode page = document.findElement("Left_Page");
        RectF start = page.getTransformedBounds();
        page.rotate(75, anchor, true, true);
        assertTrue(Math.abs(page.getTransformedBounds().left - start.left) > 10);

        AnimationScheduler animation = new AnimationScheduler(null);
        animation.add(page.createHandle(null).rotate(-75, 0, 2500, anchor, Easing.createEaseInOut()));
        animation.start();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        RectF end = page.getTransformedBounds();
        assertEquals(start.left, end.left, 0.5f);
        assertEquals(start.top, end.top, 0.5f);
        assertEquals(start.right, end.right, 0.5f);
    }
}
