package app.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallatec.qualera.ClassroomSubjectActivity;
import com.gallatec.qualera.R;
import com.qualera.db.TestSingletons;
import com.qualera.db.UserProfile;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.ApiClient;
import app.util2.AppPreferences;
import backend.BackendServer;

/**
 * The tutor's account panel from the chat's settings button: History refreshes the token balance
 * from the server; a token purchase is answered unpaid and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorAccountTest {

    @After
    public void forgetSingletons() throws Exception {
        TestSingletons.reset();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void historyRefreshesTheBalanceAndAPurchaseIsAnsweredUnpaid() throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the one taken. The finally
        // block stops the server even when an assertion fails.
        BackendServer server = new BackendServer(0);
        server.start();
        try {
            // The home screen loads the config, which names the preferences file, so this comes first.
            ClassroomSubjectActivity lecture = ClassroomTest.openFirstChapter();
            AppPreferences.getInstance().putString("server_url", server.url());
            UserProfile.getInstance().email = "ada@example.com";
            // The verification reply carries the auth key, which is saved as the tutor's apiKey
            // before the chat opens. settle lets the callback run.
            new ApiClient().requestVerification(response -> {
                AiTutorSettings settings = new AiTutorSettings();
                settings.apiKey = ((Map) response.get("data")).get("auth_key").toString();
                settings.save();
            });
            ClassroomTest.settle();

            lecture.findViewById(R.id.chat_button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.settings_btn).performClick();
            ClassroomTest.settle();
            Dialog panel = ShadowDialog.getLatestDialog();
            View sheet = panel.getWindow().getDecorView();

            withText(sheet, "History").performClick();
            ClassroomTest.settle();
            // A fresh AiTutorSettings reads the stored values, so this passes only if the History
            // reply was saved.
            AiTutorSettings settings = new AiTutorSettings();
            assertTrue(settings.freeTokens > 0);

            // The balance answer shows the panel again in a new sheet.
            sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            withText(sheet, "Buy").performClick();
            ClassroomTest.settle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ClassroomTest.settle();
            Dialog answer = ShadowDialog.getLatestDialog();
            assertTrue(LectureTestTest.texts(answer.getWindow().getDecorView()).contains("no payment was made"));
            // A refused purchase must leave the stored paid balance at zero.
            assertEquals(0, new AiTutorSettings().paidTokens);
        } finally {
            server.stop();
        }
    }
}
