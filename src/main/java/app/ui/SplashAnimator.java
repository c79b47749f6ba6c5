/*
 * Runs a splash animation on an SVG view in two calls that must come in order. loadSplash parses
 * the splash SVG, caches named elements, turns both pages away by slideDistance about the anchor,
 * hides the logo and adds the text paths; playSequence then animates using those cached fields.
 * During playback the pages turn back, the right page's progress fades the logo in and reshapes
 * the clip polygon, and each text path reveals its segments over time before taking the highlight
 * color. onDone is posted one second after the scheduler ends, and stopAnimation halts playback.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Pair;

import svg.Alignment;
import svg.AnimationListener;
import svg.AnimationScheduler;
import svg.ColorUtils;
import svg.NodeAnimator;
import svg.SvgDocument;
import svg.SvgImage;
import svg.SvgNode;
import svg.SvgPolygon;
import svg.VectorPath;

import app.timing.Easing;

import com.zenvotro.svggraphics.SVGView;
import com.gallatec.qualera.AppController;
import com.gallatec.qualera.R;

import app.util2.AssetUtils;
import app.util2.BitmapUtils;
import app.util2.LayoutScaler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SplashAnimator {

    PointF anchorPoint;
    float pageWidth;
    RectF logoBounds;
    SvgDocument document;
    SvgNode leftPage, rightPage;
    /**
     * Maps each text path to a copy of its full segment list; LinkedHashMap keeps the order in
     * which textboxes 1 to 4 were added.
     */
    Map<VectorPath, List<Pair<String, Float[]>>> pageTexts;
    SvgImage logoLayer;
    SvgPolygon clipElement;

    private SVGView svgView;
    private Bitmap logoBitmap;
    private AnimationScheduler animation = null;

    int viewWidth = 0;
    int viewHeight = 0;
    int slideDistance = 75;
    int duration = 2500;
    int settleDuration = 2500;
    String highlightColor = "";
    /**
     * 1.5 times the screen density, e.g. density 2 gives a stroke width of 3.
     */
    float strokeWidth = LayoutScaler.getDensity() * 1.5f;

    public SplashAnimator(SVGView view, Context context) {
        svgView = view;
        logoBitmap = BitmapUtils.loadResourceBitmap(context, R.drawable.logo);
        highlightColor = ColorUtils.toHex(view.getContext().getResources()
                        .getColor(R.color.colorPrimary));
    }

    /**
     * Appends the parsed path to the root, strokes it white, then fits it centred into the
     * placeholder element textbox_<index> and hides that placeholder. The index is 1-based,
     * matching loadPageTexts.
     */
    private VectorPath createTextbox(String svg, int index) {
        VectorPath item = (VectorPath) document.getRootElement().appendFromString(svg);
        item.setAttribute("stroke", "#FFFFFF");
        item.setAttribute("stroke-width", strokeWidth);
        document.getRootElement().updateStyles();

        SvgNode bound = document.findElement("textbox_" + index);
        item.fitTo(bound.getPathBounds(), Alignment.MiddleCenter);
        bound.setDisplay(false);

        return item;
    }

    private NodeAnimator buildSlideAnimation(SvgNode page, final int direction) {
        AnimationListener pageListener = new AnimationListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onProgress(int time, int effectiveDuration) {
                // Only the direction-1 animator drives the clip, so updateClip runs once per frame
                // rather than once per page.
                if (direction != 1) {
                    return;
                }

                // For example, time 1250 of effectiveDuration 2500 gives 0.5, used as both logo
                // opacity and clip factor.
                float progress = (float) time / (float) effectiveDuration;
                updateClip(progress);
            }

            @Override
            public void onStop() {

            }
        };

        NodeAnimator animator = page.createHandle(pageListener);
        Easing easing = Easing.createEaseInOut();

        // Each page turns with the opposite sign to its turn in loadSplash: Left_Page was turned
        // by +slideDistance and animates with -1, Right_Page by -slideDistance and animates with
        // 1.
        animator.rotate(slideDistance * direction, 0, duration, anchorPoint, easing);

        return animator;
    }

    private void loadPageTexts() {
        Context context = AppController.getAppContext();
        String ZERO_FILE = "app/svg/zero.svg";
        String TWO_FILE = "app/svg/two.svg";
        String THREE_FILE = "app/svg/three.svg";
        String zero = AssetUtils.readAssetText(context, ZERO_FILE);
        String two = AssetUtils.readAssetText(context, TWO_FILE);
        String three = AssetUtils.readAssetText(context, THREE_FILE);
        String[] sources = new String[] {
                two,
                zero,
                two,
                three
        };

        pageTexts = new LinkedHashMap<>();

        // Source i goes to placeholder textbox_(i+1), so the four files fill textboxes 1 to 4 in
        // array order, with two.svg used twice.
        for (int i=0; i < sources.length; ++i) {
            final VectorPath item = createTextbox(sources[i], i + 1);
            // The copy is needed because playSequence clears the live segment list; this list is
            // the full set that the reveal draws from.
            pageTexts.put(item, new ArrayList<>(item.getSegments()));
        }
    }

    /**
     * Sets the logo opacity to factor and rebuilds the clip polygon. Its points are the anchor, a
     * point pageWidth back along the diagonal of the left page's clipped bounds, up to the logo's
     * top, across to the mirrored side and back down. With bounds of 100 by 100 the angle is 45
     * degrees, so both offsets are pageWidth times about 0.707.
     */
    private void updateClip(float factor) {
        logoLayer.setAttribute("opacity", factor);

        List<Float> coords = new ArrayList<>();
        coords.add(anchorPoint.x);
        coords.add(anchorPoint.y);

        RectF rect = leftPage.getClippedBounds();
        double angle = Math.atan2(rect.height(), rect.width());
        float offsetX = (float) Math.cos(angle) * pageWidth;
        float offsetY = (float) Math.sin(angle) * pageWidth;

        coords.add(anchorPoint.x - offsetX);
        coords.add(anchorPoint.y - offsetY);
        coords.add(anchorPoint.x - offsetX);
        coords.add(logoBounds.top);
        coords.add(anchorPoint.x + offsetX);
        coords.add(logoBounds.top);
        coords.add(anchorPoint.x + offsetX);
        coords.add(anchorPoint.y - offsetY);

        // The polygon style takes a primitive float array, so the boxed list is copied element by
        // element.
        float[] numbers = new float[coords.size()];

        for (int i=0, size = coords.size(); i < size; ++i) {
            numbers[i] = coords.get(i);
        }

        clipElement.style.points = numbers;
    }

    public void playSequence(final Runnable onDone) {
        AnimationListener listener = new AnimationListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                if (onDone == null) {
                    return;
                }

                // Handler() binds to the looper of the thread that runs onEnd, and onDone runs
                // 1000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(onDone, 1000);
            }

            @Override
            public void onProgress(int time, int effectiveDuration) {
                svgView.refresh();
            }

            @Override
            public void onStop() {

            }
        };

        animation = new AnimationScheduler(listener);

        // Left_Page turns with direction -1 and Right_Page with 1; only the latter drives
        // updateClip.
        NodeAnimator pageAnimator = buildSlideAnimation(leftPage, -1);
        NodeAnimator leftAnimator = buildSlideAnimation(rightPage, 1);
        animation.add(pageAnimator);
        animation.add(leftAnimator);

        for (final VectorPath vector: pageTexts.keySet()) {
            final List<Pair<String, Float[]>> texts = pageTexts.get(vector);

            AnimationListener textListener = new AnimationListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    vector.setAttribute("fill", highlightColor);
                    vector.updateStyles();
                }

                @Override
                public void onProgress(int time, int effectiveDuration) {
                    int start = 0;

                    if (time < start) {
                        return;
                    }

                    int finish = effectiveDuration;

                    // Show a share of the segments that grows with the elapsed time
                    int index = Math.min(texts.size(), Math.max((time - start) * texts.size() / (finish - start), 1));
                    // Example: 40 segments at time 500 of 2500 gives 500*40/2500 = 8. At time 0
                    // the max keeps at least one segment shown, and the min caps the count at all
                    // 40.
                    vector.getSegments().clear();
                    vector.getSegments().addAll(texts.subList(0, index));
                    vector.updateStyles();
                }

                @Override
                public void onStop() {
                }
            };

            NodeAnimator textAnimator = vector.createHandle(textListener);
            Easing easing = Easing.createEaseIn();

            // Scaling from 1 to 1 leaves the size unchanged, so this animator acts as a timer
            // whose onProgress reveals segments over settleDuration.
            textAnimator.scale(1f, 1f, 0, settleDuration, easing);

            animation.add(textAnimator);
            // Cleared after the animator is set up, so each text starts empty and reappears only
            // through onProgress.
            vector.getSegments().clear();
        }

        // The refresh draws the emptied texts before the scheduler starts.
        svgView.refresh();
        animation.start();
    }

    public void loadSplash() {
        String sources = AssetUtils.readAssetText(AppController.getAppContext(), "app/svg/splash.svg");
        svgView.loadSvg(sources);

        document = svgView.getDocument();
        logoLayer = (SvgImage) document.findElement("Logo");
        logoLayer.setBitmap(logoBitmap);
        clipElement = (SvgPolygon) document.findElement("clip_elem");

        // The measured size is read here, so a view that has not been laid out yet gives 0 for
        // both.
        viewWidth = svgView.getMeasuredWidth();
        viewHeight = svgView.getMeasuredHeight();

        SvgNode anchor = document.findElement("Anchor_Point");
        anchorPoint = anchor.getCenter();
        leftPage = document.findElement("Left_Page");
        rightPage = document.findElement("Right_Page");
        leftPage.rotate(slideDistance, anchorPoint, true, true);
        rightPage.rotate(-slideDistance, anchorPoint, true, true);

        pageWidth = leftPage.getPathBounds().width();
        logoBounds = logoLayer.getPathBounds();
        // The logo starts fully transparent; updateClip raises its opacity during playback.
        logoLayer.setAttribute("opacity", 0);
        anchor.setDisplay(true);

        loadPageTexts();
        svgView.refresh();
    }

    /**
     * Does nothing when playSequence has not yet created a scheduler.
     */
    public void stopAnimation() {
        if (animation != null) {
            animation.stop();
        }
    }
}
