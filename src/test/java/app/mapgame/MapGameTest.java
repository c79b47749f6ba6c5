package app.mapgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.qualera.GameActivity;
import com.gallatec.qualera.GameMapSelectActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.StartActivity;
import com.zenvotro.nicev.SVGButtonView;
import com.zenvotro.svggraphics.SVGView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import svg.SvgNode;

/**
 * The map game opened from the home screen's games row on the sample map: the question names a region, tapping
 * it is right and tapping another is wrong; a group the licence does not cover asks for activation.
 */
@RunWith(RobolectricTestRunner.class)
public class MapGameTest {

    /**
     * label must equal a row title exactly. If no row matches, nothing is clicked and the fragment
     * lookup below returns null.
     */
    private static MapGameFragment open(String label) throws Exception {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        Field games = StartActivity.class.getDeclaredField("gameView");
        games.setAccessible(true);
        ((View) games.get(home)).performClick();
        GameActivity menu = Robolectric.buildActivity(GameActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((ViewGroup) menu.findViewById(R.id.item_container)).getChildAt(0).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameMapSelectActivity.class.getName(), intent.getComponent().getClassName());

        GameMapSelectActivity select = Robolectric.buildActivity(GameMapSelectActivity.class, intent).setup().get();
        ViewGroup rows = select.findViewById(R.id.item_container);
        // The loop does not stop at the first match, so rows with the same title are all clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.title_box)).getText().toString().equals(label)) {
                rows.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        MapGameFragment fragment = (MapGameFragment) select.getSupportFragmentManager().findFragmentById(R.id.game_container);
        // The progress bar going GONE marks the map as loaded. Polling gives it up to about 4 s of
        // real time.
        for (int i = 0; i < 200 && fragment.progressBar.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Two further seconds of looper time let the first question be posted after loading.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return fragment;
    }

    /** A point of the map view that falls on the region of this class, or null. */
    private static PointF find(SVGView map, String className, boolean same) {
        // Scans a 10-pixel grid from (5, 5). A region smaller than the grid can be missed, giving
        // null, and tap then throws on the null point.
        for (int x = 5; x < map.getWidth(); x += 10) {
            for (int y = 5; y < map.getHeight(); y += 10) {
                SvgNode node = map.hitTest(x, y, true, true);
                // With same true this finds the named region, with false any other classed region.
                // Nodes without a class are skipped, so background never counts. The match ignores
                // case.
                if (node != null && node.style.className != null
                        && node.style.className.equalsIgnoreCase(className) == same) {
                    return new PointF(x, y);
                }
            }
        }
        return null;
    }

    /** Taps the map where the player's finger would, through the listener the screen set on it. */
    private static void tap(SVGView map, PointF at) throws Exception {
        // Calls the screen's listener directly instead of dispatching touch events, so gesture
        // detection is bypassed.
        Field listener = SVGView.class.getDeclaredField("pointerListener");
        listener.setAccessible(true);
        ((SVGView.PointerListener) listener.get(map)).onTap(map, at.x, at.y);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void tappingTheNamedRegionIsRightAndAnotherIsWrong() throws Exception {
        MapGameFragment fragment = open("Africa - Countries");
        Question question = fragment.gameState.getQuestion();
        String named = question.expected.get(0);
        assertTrue(fragment.questionBox.getText().toString().contains(named));

        tap(fragment.mapView, find(fragment.mapView, named, true));
        assertTrue(question.isCorrect());
        SVGButtonView next = fragment.nextButton;
        assertEquals("Next", next.getText().toString());

        next.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Reads the same Question object again, which relies on Next refilling it in place with
        // the new region.
        named = question.expected.get(0);
        tap(fragment.mapView, find(fragment.mapView, named, false));
        assertTrue(fragment.gameState.isAnswered());
        assertFalse(question.isCorrect());
        assertEquals("Restart", next.getText().toString());
    }

    @Test
    public void aGroupOutsideTheLicenceAsksForActivationAndAsksNoQuestion() throws Exception {
        MapGameFragment fragment = open("West Africa - Countries");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // An empty question box shows that no question was asked after the refusal.
        assertEquals("", fragment.questionBox.getText().toString());
    }
}
