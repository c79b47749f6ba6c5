package app.tutor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.gallatec.qualera.StartActivity;
import com.gallatec.qualera.R;
import com.qualera.db.TestSingletons;
import com.qualera.db.UserProfile;

import java.net.URLDecoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.ApiClient;
import app.util2.AppPreferences;
import backend.BackendServer;

/**
 * The tutor chat from the home screen's tutor icon: a question reaches the server stand-in and its
 * reply is added to the chat page; with the server down the error is shown there instead.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorChatTest {

    @After
    public void forgetSingletons() throws Exception {
        TestSingletons.reset();
    }

    private static String ask(Dialog chat, String question) throws Exception {
        ((EditText) chat.findViewById(R.id.text_box)).setText(question);
        chat.findViewById(R.id.send_button).performClick();
        WebView page = chat.findViewById(R.id.webview);
        String shown = "";
        // Polls up to 100 settles, each about 0.6 s of real time, until the last evaluated script
        // holds an agent reply. Only the most recent script is seen, and it is decoded because it
        // carries the text URL-encoded.
        for (int i = 0; i < 100 && !shown.contains("agent"); i++) {
            ClassroomTest.settle();
            String js = shadowOf(page).getLastEvaluatedJavascript();
            shown = js == null ? "" : URLDecoder.decode(js, "UTF-8");
        }
        return shown;
    }

    @Test
    public void aQuestionGetsTheServersReplyAndAnErrorShowsWithTheServerDown() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        try {
            // The home screen loads the config, which names the preferences file, so this comes first.
            StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
            // The server address is set after the home screen has loaded the config, since the
            // preferences file is named there.
            AppPreferences.getInstance().putString("server_url", server.url());
            UserProfile.getInstance().email = "ada@example.com";
            new ApiClient().requestVerification(response -> {
                AiTutorSettings settings = new AiTutorSettings();
                settings.apiKey = ((java.util.Map) response.get("data")).get("auth_key").toString();
                settings.save();
            });
            ClassroomTest.settle();

            home.findViewById(R.id.tutor_icon).performClick();
            Dialog chat = ShadowDialog.getLatestDialog();
            // The later ask would otherwise race the delayed display of the stored thread.
            ClassroomTest.settle(); // the stored thread is shown half a second after the chat opens

            String shown = ask(chat, "What is x when 2x = 8?");
            assertTrue(shown, shown.contains("agent") && shown.contains("You asked: \"What is x when 2x = 8?\""));

            // With the server stopped mid-test, the next question must show the connection error
            // in the chat instead of a reply.
            server.stop();
            shown = ask(chat, "And when 3x = 9?");
            assertTrue(shown, shown.contains("agent") && shown.contains("No connection to the server"));
        } finally {
            server.stop();
        }
    }
}
