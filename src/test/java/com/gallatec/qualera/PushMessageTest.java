package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.qualera.db.TestSingletons;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.notification.PushMessageService;
import app.util2.AppConfig;
import app.util2.AppPreferences;
import backend.BackendServer;

/**
 * Pushed messages reach the app's messaging service; the notification list shows those whose
 * condition holds (the app runs unactivated), and an INFO action's form is posted to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Drops the database and profile singletons after each test, so the next test does not see
     * this test's stored messages.
     */
    @After
    public void forgetDatabase() throws Exception {
        TestSingletons.reset();
    }

    /**
     * Builds the data of a push: "table" holds the message as JSON and "cond" holds the condition
     * it is shown under. The title is "Title " plus the hash, which the assertions rely on.
     */
    private static Map<String, String> message(String hash, String condition) {
        Map<String, String> data = new HashMap<>();
        data.put("table", "{\"hash\":\"" + hash + "\",\"title\":\"Title " + hash + "\",\"body\":\"Body\",\"category\":\"UPDATE\"}");
        data.put("cond", condition);
        return data;
    }

    /** A message whose one action is {@code action}, pushed to the app and listed; the list is returned. */
    private static RecyclerView pushAndList(Map<String, String> action) throws Exception {
        Gson gson = new Gson();
        // The condition {"act":0} holds because the app runs unactivated.
        Map<String, String> data = message("survey", "{\"act\":0}");
        Map<String, Object> table = gson.fromJson(data.get("table"), Map.class);
        // The action list goes in as a JSON string inside the table, not as a nested array. For
        // example, the value is "[{\"type\":\"SHARE\",...}]".
        table.put("action", gson.toJson(List.of(action)));
        data.put("table", gson.toJson(table));
        Robolectric.buildService(PushMessageService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waits until the list has at least one row.
        PracticeExamTest.await(() -> rows.getAdapter().getItemCount() > 0 ? true : null);
        return rows;
    }

    @Test
    public void aMessageWhoseConditionHoldsIsStoredAndOneWhoseConditionFailsIsNot() throws Exception {
        PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message("activated-only", "{\"act\":1}")));
        service.onMessageReceived(new RemoteMessage(message("unactivated-only", "{\"act\":0}")));

        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        PracticeExamTest.await(() -> rows.getAdapter().getItemCount() > 0 ? true : null);
        // The first row may appear before a second one would. The pause and the extra looper run
        // give a wrongly stored message time to be listed before the count is checked.
        Thread.sleep(200);
        PracticeExamTest.await(() -> true);
        assertEquals(1, rows.getAdapter().getItemCount());
        TextView title = PracticeExamTest.row(rows, 0).findViewById(R.id.title_box);
        assertEquals("Title unactivated-only", title.getText().toString());
    }

    @Test
    public void anInfoActionsFilledFormIsPostedToTheServer() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        try {
            // The preferences file is named by the config, so it is loaded first.
            AppConfig.loadConfig();
            // Points the app at the local server so the form post reaches it.
            AppPreferences.getInstance().putString("server_url", server.url());
            // One text field. The posted form carries the field's name ("school") as its key with
            // the typed value, and the action's "parameter" as "endpoint".
            Map<String, String> field = Map.of("name", "school", "type", "text", "label", "School");
            RecyclerView rows = pushAndList(Map.of("type", "INFO", "name", "Reply", "parameter", "survey",
                    "data", new Gson().toJson(List.of(field))));
            PracticeExamTest.row(rows, 0).findViewById(R.id.action_btn).performClick();
            // The action button opens a dialog built from the field list.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText school = AboutAndFeedbackTest.findEditText(dialog.getWindow().getDecorView());
            school.setText("Kings College");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            PracticeExamTest.await(() -> server.forms());
            assertEquals("survey", server.forms().get(0).get("endpoint"));
            assertEquals("Kings College", server.forms().get(0).get("school"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void aShareActionOpensTheShareChooserWithTheMessagesText() throws Exception {
        // A SHARE action's "data" is the text that is shared.
        RecyclerView rows = pushAndList(Map.of("type", "SHARE", "name", "Tell a friend", "data", "Practise with me"));
        PracticeExamTest.row(rows, 0).findViewById(R.id.action_btn).performClick();
        // The started activity is read through the application, since pushAndList does not hand
        // back the activity.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Practise with me", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
