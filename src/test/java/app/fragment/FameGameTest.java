package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.lifeline.MillionaireGameTest.tap;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.qualera.GameActivity;
import com.gallatec.qualera.GameFameSelectActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.StartActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.lifeline.AnswerButton;

/**
 * Seconds of Fame opened from the home screen's games row on the sample content: a right answer scores and the
 * game moves on, skip moves on, and the clock ends the round.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FameGameTest {

    /**
     * Reads a private field of the fragment by reflection.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void rightAnswerScoresSkipMovesOnAndTheClockEndsTheRound() throws Exception {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // gameView is private, so it is reached by reflection to open the games menu.
        Field games = StartActivity.class.getDeclaredField("gameView");
        games.setAccessible(true);
        ((View) games.get(home)).performClick();
        GameActivity menu = Robolectric.buildActivity(GameActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((ViewGroup) menu.findViewById(R.id.item_container)).getChildAt(2).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameFameSelectActivity.class.getName(), intent.getComponent().getClassName());

        GameFameSelectActivity select = Robolectric.buildActivity(GameFameSelectActivity.class, intent).setup().get();
        ((ViewGroup) select.findViewById(R.id.item_container)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        MillionGameFragment fragment = (MillionGameFragment) select.getSupportFragmentManager()
                .findFragmentByTag(MillionGameFragment.FRAGMENT_TAG);
        // answerOptions is set only once content has loaded; this polls for up to 200 × 20 ms = 4
        // s.
        for (int i = 0; i < 200 && field(fragment, "answerOptions") == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Running the looper 1 s ahead lets delayed posts finish before start is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        fragment.getView().findViewById(R.id.start_btn).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        FameGame game = (FameGame) field(fragment, "game");
        @SuppressWarnings("unchecked")
        List<AnswerButton> options = (List<AnswerButton>) field(fragment, "answerOptions");
        // getCorrectAnswer counts from 1, the options list from 0.
        tap(options.get(game.getRound().getCorrectAnswer() - 1).optionView);
        assertEquals(1, game.getCorrectCount());
        assertEquals(1, game.getConsecutiveCorrect());
        // A right answer scores, starts a streak and moves to round 2.
        assertEquals(2, game.getCurrentRound());

        tap(fragment.getView().findViewById(R.id.skip_button));
        // Skip moves on to round 3.
        assertEquals(3, game.getCurrentRound());

        assertFalse(game.isFinished());
        // 61 s of looper time runs past the round clock, so the game must end.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(game.isFinished());
        String text = ((TextView) fragment.getView().findViewById(R.id.display_text)).getText().toString();
        // The assertion message shows the actual text if it fails.
        assertTrue(text, text.startsWith("Game over!"));
    }
}
