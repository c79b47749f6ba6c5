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

import api.ApiClient;
import api.ApiResponse;
import app.quiz.LeaderboardViewModel;
import app.quiz.RankEntry;
import app.util2.AppPreferences;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    /** Runs the main looper until the screen's fetch has finished. */
    private static void awaitLoad(LeaderboardViewModel model) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (!model.getLoading().getValue()) return;
            Thread.sleep(50);
        }
    }

    private static void sync(String user, double score) throws InterruptedException {
        ApiResponse[] box = new ApiResponse[1];
        new ApiClient().post("sync", "{\"profile\":{\"email\":\"" + user + "@x.ng\",\"username\":\"" + user + "\",\"name\":\"" + user
                + "\"},\"scores\":{\"Exam PracticeMathematics\":{\"tag\":\"Exam Practice\",\"subject\":\"Mathematics\",\"score\":" + score
                + ",\"time\":50}}}", r -> box[0] = r);
        for (int i = 0; i < 200 && box[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Each rank row (after the spacer row 0) gives its last line, the time, a whole line's height. */
    static void assertEachRowShowsItsTime(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        assertTrue(list.getChildCount() > 1);
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView time = list.getChildAt(i).findViewById(R.id.time_box);
            assertTrue(time.getText() + " is cut", time.getHeight() >= time.getLineHeight());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void listsTheSyncedUsersOfTheChosenSubjectInScoreOrder() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        AppPreferences.getInstance().putString("server_url", server.url());
        try {
            sync("ada", 30);
            sync("bola", 70);
            LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
            LeaderboardViewModel model = new ViewModelProvider(activity).get(LeaderboardViewModel.class);
            awaitLoad(model);

            ((Spinner) activity.findViewById(R.id.subject_spinner)).setSelection(1);
            ShadowLooper.idleMainLooper();
            awaitLoad(model);

            List<String> names = new ArrayList<>();
            for (RankEntry entry : model.getEntries().getValue()) names.add(entry.rank + " " + entry.username);
            assertEquals("[1 bola, 2 ada]", names.toString());
            // the spacer row, then one row per entry
            assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
            assertEquals(View.GONE, activity.findViewById(R.id.error_box).getVisibility());
            assertEachRowShowsItsTime(activity.findViewById(R.id.recyclerView));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aServerThatDoesNotAnswerShowsTheFailedState() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AppPreferences.getInstance().putString("server_url", "http://127.0.0.1:" + port + "/");
        LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        LeaderboardViewModel model = new ViewModelProvider(activity).get(LeaderboardViewModel.class);
        awaitLoad(model);

        assertTrue(model.getFailed().getValue());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_box).getVisibility());
        assertFalse(((android.widget.TextView) activity.findViewById(R.id.error_box)).getText().toString().isEmpty());
    }
}
