package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import api.SyncTest;
import app.lifeline.MillionaireGameTest;
import app.quiz.LeaderboardViewModel;
import app.quiz.RankEntry;
import app.util2.AppConfig;
import app.util2.AppPreferences;
import app.util2.SessionState;
import backend.BackendServer;
import com.qualera.db.AppDB;
import com.qualera.db.SubjectScore;
import com.qualera.db.TestSingletons;

/**
 * Robolectric tests of the leaderboard screen. Each test that talks to a server starts its own
 * BackendServer on a free port, then stops it and resets the singletons in finally, so no test's
 * data reaches the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    /** Runs the main looper until the screen's fetch has finished. */
    private static void awaitLoad(LeaderboardViewModel model) throws InterruptedException {
        // The wait is bounded at 200 × 50 ms, about 10 s. If loading never ends, the method
        // returns without an error and the assertions that follow report the failure.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            // This assumes the loading value is already set, since unboxing a null Boolean throws.
            if (!model.getLoading().getValue()) return;
            Thread.sleep(50);
        }
    }

    /** Each rank row's rank and name, as the adapter binds them. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // The loop starts at 1 because adapter position 0 is the spacer row. Each position is
        // bound into a fresh holder of view type 0, so the text is read without any layout pass.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.rank_box)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.name_box)).getText());
        }
        return rows;
    }

    /** Each rank row (after the spacer row 0) gives its last line, the time, a whole line's height. */
    static void assertEachRowShowsItsTime(RecyclerView list) {
        // Lets the list lay out its children before they are counted.
        ShadowLooper.idleMainLooper();
        // Requires at least one rank row after the spacer, so the loop below checks something.
        assertTrue(list.getChildCount() > 1);
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView time = list.getChildAt(i).findViewById(R.id.time_box);
            assertTrue(time.getText() + " is cut", time.getHeight() >= time.getLineHeight());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void listsTheSyncedUsersOfTheChosenSubjectInScoreOrder() throws Exception {
        // Port 0 lets the server take any free port, and url() gives the address that is stored
        // before any screen reads it.
        BackendServer server = new BackendServer(0);
        server.start();
        AppPreferences.getInstance().putString("server_url", server.url());
        try {
            // two users of one name, each on an install of their own, save a best score and sync through the app
            for (double score : new double[]{70, 30}) {
                SyncTest.newInstall("Ada Obi", "ada" + (int) score + "@x.ng");
                best("Exam Practice", "Mathematics", score);
                SyncTest.sync();
            }
            LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
            LeaderboardViewModel model = new ViewModelProvider(activity).get(LeaderboardViewModel.class);
            awaitLoad(model);

            ((Spinner) activity.findViewById(R.id.subject_spinner)).setSelection(1);
            ShadowLooper.idleMainLooper();
            awaitLoad(model);

            List<String> names = new ArrayList<>();
            // The entries keep the server usernames; the second user of the same name comes back
            // as "adaobi2". Only the adapter's rows replace this device's user with "You".
            for (RankEntry entry : model.getEntries().getValue()) names.add(entry.rank + " " + entry.username);
            assertEquals("[1 adaobi, 2 adaobi2]", names.toString());
            // only this device's user (the second) reads "You"
            assertEquals("[1 adaobi, 2 You]", rows(activity.findViewById(R.id.recyclerView)).toString());
            assertEquals(2, model.getUserRank());
            assertEquals(View.GONE, activity.findViewById(R.id.error_box).getVisibility());
            assertEachRowShowsItsTime(activity.findViewById(R.id.recyclerView));
        } finally {
            server.stop();
            // Clears the database and singletons so the next test starts empty.
            TestSingletons.reset();
        }
    }

    /** Waits up to 10 s for the list to show the rows, then compares them. */
    private static void assertRows(String expected, RecyclerView list) throws InterruptedException {
        // The list fills asynchronously. rows() binds again on every pass, so each check sees the
        // adapter's current data. The wait is at most 200 × 50 ms.
        for (int i = 0; i < 200 && !rows(list).toString().equals(expected); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(expected, rows(list).toString());
    }

    private static void best(String tag, String subject, double score) {
        SubjectScore best = SubjectScore.findOrCreate(tag, subject);
        best.score = score;
        // Every best gets the same time, so the users differ only by score.
        best.time = 50;
        AppDB.getInstance().subjectScoreDao().update(best);
    }

    @Test
    public void theHomeScreensBoardSwitchesFromTheExamPracticeAggregateToTheMillionaireGame() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        AppConfig.loadConfig();    // names the preferences file that the home screen's screens read
        AppPreferences.getInstance().putString("server_url", server.url());
        try {
            // another install's user synced a better overall practice score and a smaller Millionaire prize
            SyncTest.newInstall("Bola Ade", "bola@x.ng");
            // "__ALL__" is the aggregate subject, which the topic spinner shows as "Aggregate".
            best("Exam Practice", "__ALL__", 2);
            best("Millionaire Game", "Mathematics", 100);
            SyncTest.sync();
            // this device's user scores 1 in a practice exam and walks away with 500 in the Millionaire game; each syncs
            SyncTest.newInstall("Ada Obi", "ada@x.ng");
            ExamActivity exam = PracticeExamTest.startExam(0);
            PracticeExamTest.choose(exam, SessionState.secondController.objectiveSession.getCurrentSet().getCurrentQuestion().answerIndex);
            PracticeExamTest.submit(exam);
            MillionaireGameTest.walkAwayAfterOneRightAnswer();
            // The Millionaire sync runs in the background. Waiting until the server holds 500 for
            // this user makes sure the board's fetch sees both bests.
            CareerInstitutionActivityTest.waitFor(() -> server.scores("ada@x.ng").toString().contains("score=500.0"));

            LeaderboardActivity activity = HomeRowsTest.open(LeaderboardActivity.class, home -> home.leaderboardView);
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            Spinner categories = activity.findViewById(R.id.category_spinner);
            Spinner topics = activity.findViewById(R.id.subject_spinner);
            // Bola's aggregate of 2 beats this user's 1.
            assertRows("[1 bolaade, 2 You]", list);
            assertEquals("Exam Practice/Aggregate", categories.getSelectedItem() + "/" + topics.getSelectedItem());
            // Position 2 is the Millionaire Game, whose topic becomes Mathematics. There this
            // user's 500 beats Bola's 100.
            categories.setSelection(2);
            assertRows("[1 You, 2 bolaade]", list);
            assertEquals("Millionaire Game/Mathematics", categories.getSelectedItem() + "/" + topics.getSelectedItem());
        } finally {
            server.stop();
            TestSingletons.reset();
        }
    }

    @Test
    public void aServerThatDoesNotAnswerShowsTheFailedState() throws Exception {
        // Binds a free port and closes it at once, so nothing listens there and the fetch is
        // refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AppPreferences.getInstance().putString("server_url", "http://127.0.0.1:" + port + "/");
        LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        LeaderboardViewModel model = new ViewModelProvider(activity).get(LeaderboardViewModel.class);
        awaitLoad(model);

        // A refused connection must set the failed flag and show a non-empty error box.
        assertTrue(model.getFailed().getValue());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_box).getVisibility());
        assertFalse(((android.widget.TextView) activity.findViewById(R.id.error_box)).getText().toString().isEmpty());
    }
}
