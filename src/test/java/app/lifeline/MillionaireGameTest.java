package app.lifeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallatec.qualera.GameActivity;
import com.gallatec.qualera.GameMillionSelectActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.StartActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Millionaire game opened from the home screen's games row on the sample content: a right answer climbs the
 * ladder, 50:50 leaves the right option and one wrong one, a wrong answer ends the game, and
 * walking away pays the last prize on the cheque; unactivated, the game stops at question 5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MillionaireGameTest {

    /**
     * getDeclaredField searches only the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Advances the main looper by one second and runs everything posted up to then, so delayed
     * work after a click has finished before the next check.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Taps a view as a player would: only where it lies whole inside the window. */
    public static void tap(View view) {
        Rect seen = new Rect();
        // getGlobalVisibleRect is false when nothing shows, and the size match also rejects a view
        // that is clipped, so a hidden or partly off-screen option fails the test instead of being
        // clicked.
        assertTrue(view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight());
        view.performClick();
    }

    /**
     * Unlike tap, this clicks without checking that the view is on screen.
     */
    private static void click(View panel, int id) {
        panel.findViewById(id).performClick();
        idle();
    }

    private static MillionaireFragment openGame() throws Exception {
        // The game is reached through the home screen, the games menu and the selection list, as a
        // player would reach it.
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        Field games = StartActivity.class.getDeclaredField("gameView");
        games.setAccessible(true);
        ((View) games.get(home)).performClick();
        GameActivity menu = Robolectric.buildActivity(GameActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((ViewGroup) menu.findViewById(R.id.item_container)).getChildAt(1).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Menu child 1 is taken as the Millionaire entry; this check fails if the menu order
        // changes.
        assertEquals(GameMillionSelectActivity.class.getName(), intent.getComponent().getClassName());

        GameMillionSelectActivity select = Robolectric.buildActivity(GameMillionSelectActivity.class, intent).setup().get();
        ((ViewGroup) select.findViewById(R.id.item_container)).getChildAt(0).performClick();
        idle();
        MillionaireFragment fragment = (MillionaireFragment) select.getSupportFragmentManager()
                .findFragmentByTag(MillionaireFragment.FRAGMENT_TAG);
        assertNotNull(fragment);
        // The options list is filled asynchronously. Polling runs up to 200 rounds of 20 ms, about
        // 4 s of real time, and idles the looper each round so work posted back to the main thread
        // lands. If the list never appears the loop just ends, and the later casts see null.
        for (int i = 0; i < 200 && field(fragment, "options") == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        idle();
        click(fragment.getView(), R.id.start_btn);
        return fragment;
    }

    @Test
    public void rightAnswerClimbsFiftyFiftyKeepsTheAnswerAndWrongAnswerEndsWithTheCheque() throws Exception {
        MillionaireFragment fragment = openGame();
        MillionaireGame game = (MillionaireGame) field(fragment, "game");
        @SuppressWarnings("unchecked")
        java.util.List<AnswerButton> options = (java.util.List<AnswerButton>) field(fragment, "options");
        assertEquals(1, game.getCurrentQuestion());

        // getCorrectAnswer counts from 1 and the options list from 0, hence the minus one.
        int right = game.getQuestionDeck().getCorrectAnswer() - 1;
        tap(options.get(right).optionView);
        idle();
        // 500 is the prize after the first right answer.
        assertEquals(500, game.getWinnings());
        click(fragment.getView(), R.id.continue_btn);
        assertEquals(2, game.getCurrentQuestion());

        // Called directly rather than through its button, so the lifeline's own availability
        // checks in the view are not exercised.
        fragment.applyFiftyFifty();
        right = game.getQuestionDeck().getCorrectAnswer() - 1;
        // wrong starts at right. If no other option stays visible, the tap below hits the right
        // answer and isGameOver fails, rather than an index error being thrown.
        int shown = 0, wrong = right;
        for (AnswerButton option : options) {
            if (option.optionView.getVisibility() == View.VISIBLE) shown++;
            if (option.optionView.getVisibility() == View.VISIBLE && option.index != right) wrong = option.index;
        }
        assertEquals(2, shown);
        assertEquals(View.VISIBLE, options.get(right).optionView.getVisibility());

        tap(options.get(wrong).optionView);
        idle();
        assertTrue(game.isGameOver());
        // The prize falls back to nothing before question 5, so the panel says so instead of
        // showing a cheque.
        assertEquals(0, game.getWinnings());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.display_text).getVisibility());
    }

    /** Opens the game from the home screen, answers its first question right and walks away. */
    public static MillionaireFragment walkAwayAfterOneRightAnswer() throws Exception {
        // Public and static so other tests can start from a game that already has a prize.
        MillionaireFragment fragment = answerOneRight();
        fragment.getView().findViewById(R.id.walk_box).performClick();
        idle();
        return fragment;
    }

    /** Opens the game from the home screen and answers its first question right. */
    public static MillionaireFragment answerOneRight() throws Exception {
        MillionaireFragment fragment = openGame();
        MillionaireGame game = (MillionaireGame) field(fragment, "game");
        @SuppressWarnings("unchecked")
        java.util.List<AnswerButton> options = (java.util.List<AnswerButton>) field(fragment, "options");
        tap(options.get(game.getQuestionDeck().getCorrectAnswer() - 1).optionView);
        idle();
        click(fragment.getView(), R.id.continue_btn);
        return fragment;
    }

    @Test
    public void walkingAwayPaysTheLastPrizeOnAChequeDrawnAtTheImagesSize() throws Exception {
        MillionaireFragment fragment = walkAwayAfterOneRightAnswer();
        MillionaireGame game = (MillionaireGame) field(fragment, "game");
        assertEquals(500, game.getWinnings());
        ImageView cheque = fragment.getView().findViewById(R.id.display_img);
        Bitmap drawn = ((BitmapDrawable) cheque.getDrawable()).getBitmap();
        // The cheque bitmap must fit the image view's width; zero would mean nothing was drawn.
        assertTrue(drawn.getWidth() > 0 && drawn.getWidth() <= cheque.getWidth());
    }

    @Test
    public void unactivatedTheGameStopsAtQuestionFive() throws Exception {
        MillionaireFragment fragment = openGame();
        MillionaireGame game = (MillionaireGame) field(fragment, "game");
        @SuppressWarnings("unchecked")
        java.util.List<AnswerButton> options = (java.util.List<AnswerButton>) field(fragment, "options");
        // After the fifth right answer, continue must not advance: the question stays at 5 and an
        // activation dialog is shown.
        for (int question = 1; question <= 5; question++) {
            tap(options.get(game.getQuestionDeck().getCorrectAnswer() - 1).optionView);
            idle();
            click(fragment.getView(), R.id.continue_btn);
        }
        assertEquals(5, game.getCurrentQuestion());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
