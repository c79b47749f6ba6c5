package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import api.ApiCallback;
import api.ApiClient;
import api.ApiResponse;
import api.SyncTest;
import app.challenge.ui.ChallengeScoreboardViewModel;
import app.quiz.DataManager;
import app.quiz.RankEntry;
import app.util2.AppConfig;
import app.util2.AppPreferences;
import app.util2.SessionState;
import backend.BackendServer;
import com.google.gson.Gson;
import com.qualera.db.AppDB;
import com.qualera.db.UserProfile;

/**
 * The challenge row's screen over the shipped app/duc.txt: round 1 has closed, round 2 is open.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeActivityTest {

    /**
     * Each test gets its own server, started in startServer and stopped in reset.
     */
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        // Points the app's client at this test's server. Tests that need another address overwrite
        // this preference.
        AppPreferences.getInstance().putString("server_url", server.url());
        UserProfile profile = UserProfile.getInstance();
        profile.name = "Ada Obi";
        profile.email = "ada@example.com";
    }

    @After
    public void reset() throws Exception {
        server.stop();
        // the challenge settings hold rounds of this test's database
        for (Object[] f : new Object[][]{{DataManager.class, "settings"}, {AppDB.class, "instance"}, {UserProfile.class, "instance"}}) {
            // getDeclaredField with setAccessible reaches each static field whatever its access,
            // so it can be read and cleared.
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            // Only the database is closed before its field is cleared; the settings and the
            // profile are just dropped.
            if (field.get(null) instanceof AppDB) ((AppDB) field.get(null)).close();
            field.set(null, null);
        }
    }

    private static ApiResponse post(String endpoint, String json) throws Exception {
        return call(cb -> new ApiClient().post(endpoint, json, cb));
    }

    /**
     * Turns a callback request into a blocking call. The one-element box receives the response,
     * and waitFor idles the looper until it arrives or times out.
     */
    private static ApiResponse call(Consumer<ApiCallback> request) throws Exception {
        ApiResponse[] box = new ApiResponse[1];
        request.accept(r -> box[0] = r);
        CareerInstitutionActivityTest.waitFor(() -> box[0] != null);
        return box[0];
    }

    /** The competition rows as the list binds them: status and button label. */
    private static List<String> rows(ChallengeActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.status_view)).getText() + "/"
                    + ((TextView) holder.itemView.findViewById(R.id.action_view)).getText());
        }
        return rows;
    }

    /** Taps the home screen's challenge row and opens the screen it starts. */
    private static ChallengeActivity openChallenge() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.challengeView.performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(ChallengeActivity.class.getName(), intent.getComponent().getClassName());
        ChallengeActivity screen = Robolectric.buildActivity(ChallengeActivity.class, intent).setup().get();
        // drops what the home screen starts later (its notification permission request)
        ShadowLooper.idleMainLooper();
        while (shadowOf(start).getNextStartedActivity() != null) ;
        return screen;
    }

    /** Opens the challenge and taps the row of the round. */
    private static ChallengeActivity openRound(int round) throws Exception {
        ChallengeActivity activity = openChallenge();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        // Rounds count from 1 and list positions from 0, so round 1 is row 0.
        list.getAdapter().bindViewHolder(holder, round - 1);
        holder.itemView.performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String action(ChallengeActivity activity) {
        return ((TextView) activity.findViewById(R.id.action_button)).getText().toString();
    }

    @Test
    public void competitionsListShowsWhichAreOpen() {
        ChallengeActivity activity = openChallenge();
        assertEquals("[Ended/View result, Ongoing/Compete Now]", rows(activity).toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void joiningAnOpenRoundAnsweringAndSubmittingBeforeTheFirstSyncAnswersKeepsTheUsersOwnScoreboardRow() throws Exception {
        AppConfig.loadConfig();    // names the preferences file that the home screen's screens read
        AppPreferences.getInstance().putString("server_url", server.url());
        // another install's user joins and submits in their first session, before any sync
        SyncTest.newInstall("Bola Ade", "bola@x.ng");
        call(cb -> new ApiClient().joinRound(2, Arrays.asList("Mathematics"), cb));
        // The raw Map.class target is the reason for the unchecked suppression. Gson decodes the
        // JSON numbers as Double.
        Map<String, Map<String, Object>> results = new Gson().fromJson("{\"__ALL__\":{\"score\":1,\"time\":300}}", Map.class);
        call(cb -> new ApiClient().submitResult(2, 1, 300, results, cb));
        // this device's new user competes on a network that brings each sync 2 s late
        SyncTest.newInstall("Ada Obi", "ada@x.ng");
        // Only sync requests are held 2 s. The user's first sync is therefore still pending while
        // the exam is answered and submitted.
        HttpServer relay = slowSyncRelay();
        AppPreferences.getInstance().putString("server_url", "http://127.0.0.1:" + relay.getAddress().getPort() + "/");
        try {
            ChallengeActivity activity = openRound(2);
            assertEquals("Compete Now", action(activity));
            activity.findViewById(R.id.action_button).performClick();
            CareerInstitutionActivityTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent exam = shadowOf(activity).getNextStartedActivity();
            assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());

            // the round's questions, answered and submitted on the exam screen
            ExamActivity examActivity = Robolectric.buildActivity(ExamActivity.class, exam).setup().get();
            // The exam screen loads its questions in the background and hides the progress bar
            // when done.
            CareerInstitutionActivityTest.waitFor(() -> examActivity.findViewById(R.id.progress_bar).getVisibility() != android.view.View.VISIBLE);
            // Answers the current question with option 1 so the submitted result is not empty.
            SessionState.secondController.setAnswer(SessionState.secondController.getCurrentQuestionId(), 1);
            examActivity.findViewById(R.id.submitButton).performClick();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Each poll asks the server afresh. The scoreboard reaches 2 entries once this
            // device's result lands beside Bola's.
            CareerInstitutionActivityTest.waitFor(() -> ((List<?>) post("round/scoreboard", "{\"round\":2}").get("data")).size() == 2);
            // The result is already on the scoreboard, but the delayed sync has not yet given the
            // profile a username. The wait that follows covers the 2 s hold.
            assertEquals("", UserProfile.getInstance().username);
            CareerInstitutionActivityTest.waitFor(() -> UserProfile.getInstance().hasUsername());
        } finally {
            // The finally block stops the relay and restores the direct server URL, so the
            // scoreboard below talks to the server itself.
            relay.stop(0);
            AppPreferences.getInstance().putString("server_url", server.url());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengeScoreboardActivity.class).putExtra("round", 2);
        // The model ranks by username, while the list shows "You" in the row of this device's
        // user.
        assertScoreboardRanksTheUserSecond(intent, "[1 bolaade, 2 adaobi]", "[1 bolaade, 2 You]");
    }

    /** Opens the scoreboard, checks each rank's username and the row the list shows for it, and the user's rank 2. */
    private static ChallengeScoreboardActivity assertScoreboardRanksTheUserSecond(Intent intent, String usernames, String rows) throws Exception {
        ChallengeScoreboardActivity board = Robolectric.buildActivity(ChallengeScoreboardActivity.class, intent).setup().get();
        ChallengeScoreboardViewModel model = new ViewModelProvider(board).get(ChallengeScoreboardViewModel.class);
        CareerInstitutionActivityTest.waitFor(() -> !model.getLoading().getValue());
        List<String> ranks = new ArrayList<>();
        for (RankEntry entry : model.getRankings().getValue()) ranks.add(entry.rank + " " + entry.username);
        assertEquals(usernames, ranks.toString());
        assertEquals(rows, LeaderboardActivityTest.rows(board.findViewById(R.id.recyclerView)).toString());
        assertEquals(2, model.getUserRank());
        return board;
    }

    /** A relay to the server that holds each sync for 2 s before it passes it on. */
    private HttpServer slowSyncRelay() throws Exception {
        // Port 0 binds any free port, which getAddress().getPort() reports. Backlog 0 takes the
        // system default.
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/sync")) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // The handler may only throw IOException, so an interrupted sleep is wrapped
                    // in one.
                    throw new IOException(e);
                }
            }
            // The path's leading "/" is dropped before it is joined to server.url(), so that URL
            // has to end in "/". Only the path is forwarded, not the query string.
            HttpURLConnection to = (HttpURLConnection) new URL(server.url() + path.substring(1)).openConnection();
            // Writing a request body makes HttpURLConnection send every relayed request as a POST,
            // whatever method came in.
            to.setDoOutput(true);
            try (InputStream in = ex.getRequestBody(); OutputStream out = to.getOutputStream()) {
                in.transferTo(out);
            }
            byte[] answer;
            try (InputStream in = to.getInputStream()) {
                answer = in.readAllBytes();
            }
            // The upstream body is read in full first, so its exact length can be sent as a
            // fixed-length 200 response.
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        // A cached thread pool lets other requests pass while a sync sleeps its 2 s. A single
        // thread would hold them all behind it.
        relay.setExecutor(Executors.newCachedThreadPool());
        relay.start();
        return relay;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @SuppressWarnings("unchecked")
    public void scoreboardListsTheSubmittedResultsInRankOrder() throws Exception {
        // three users, each on an install of their own, sync, join and submit through the app's client; Ada's is this device
        for (String[] p : new String[][]{{"Bola Ade", "40"}, {"Chidi Eze", "75"}, {"Ada Obi", "60"}}) {
            SyncTest.newInstall(p[0], p[0].replace(" ", "") + "@x.ng");
            SyncTest.sync();
            call(cb -> new ApiClient().joinRound(1, Arrays.asList("Mathematics", "English"), cb));
            Map<String, Map<String, Object>> results = new Gson().fromJson("{\"__ALL__\":{\"score\":" + p[1] + ",\"time\":300}}", Map.class);
            // The score string becomes the numeric score: "40" gives 40.0.
            call(cb -> new ApiClient().submitResult(1, Double.parseDouble(p[1]), 300, results, cb));
        }
        ChallengeActivity activity = openRound(1);
        // Round 1 has ended, so its button offers the scoreboard instead of the exam.
        assertEquals("View Scoreboard", action(activity));
        activity.findViewById(R.id.action_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("round", 0));

        // Scores 75, 60 and 40 put Chidi first, Ada second and Bola third, matching the user rank
        // of 2.
        ChallengeScoreboardActivity board = assertScoreboardRanksTheUserSecond(intent, "[1 chidieze, 2 adaobi, 3 bolaade]", "[1 chidieze, 2 You, 3 bolaade]");
        LeaderboardActivityTest.assertEachRowShowsItsTime(board.findViewById(R.id.recyclerView));
    }

    @Test
    public void aClosedCompetitionCannotBeJoined() throws Exception {
        ChallengeActivity activity = openRound(1);
        activity.findViewById(R.id.action_button).performClick();
        // the closed round's button opens its scoreboard, never the exam
        assertEquals(ChallengeScoreboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Nobody submitted to round 1 in this test, so its scoreboard on the server is empty.
        assertTrue(((List<?>) post("round/scoreboard", "{\"round\":1}").get("data")).isEmpty());
    }

    @Test
    public void withTheServerDownTheRoundSaysItCouldNotJoin() throws Exception {
        int port;
        // The socket only borrows a free port and closes at once, so nothing listens there and the
        // join's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AppPreferences.getInstance().putString("server_url", "http://127.0.0.1:" + port + "/");
        ChallengeActivity activity = openRound(2);
        activity.findViewById(R.id.action_button).performClick();
        CareerInstitutionActivityTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("No connection"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Compete Now", shadowOf(dialog).getTitle().toString());
        // No exam screen was started after the failed join.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
