package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.qualera.db.TestSingletons;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.util2.AppConfig;
import app.util2.AppPreferences;
import backend.BackendServer;

/**
 * The drawer's About and Feedback items, each followed to what it shows or sends.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndFeedbackTest {

    /** The config loads the profile singleton; the next test class's database must not see this one's. */
    @After
    public void forgetProfile() throws Exception {
        TestSingletons.reset();
    }

    /** Picks an item of the home screen's drawer menu, as a tap on it does. */
    static StartActivity pickFromDrawer(int item) {
        // setup() takes the activity through create, start and resume, so the drawer and its menu
        // exist before an item is picked.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        NavigationView drawer = start.findViewById(R.id.nav_view);
        start.onNavigationItemSelected(drawer.getMenu().findItem(item));
        return start;
    }

    @Test
    public void aboutShowsTheConfigsTextWithItsPlaceholdersFilled() {
        // The intent the About item started is used to build the About screen, as the system
        // would.
        Intent intent = shadowOf(pickFromDrawer(R.id.aboutQualeraMenu)).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        String text = ((TextView) about.findViewById(R.id.about_text)).getText().toString();
        assertTrue(text, text.startsWith("Qualera Exam Practice helps you prepare for the UTME examination"));
        assertTrue(text, text.contains("write to support@example.com"));
        String contacts = ((TextView) about.findViewById(R.id.contact_text)).getText().toString();
        assertTrue(contacts, contacts.contains("+2348000000001, +2348000000002"));
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        // This server is stopped in the finally block even when an assertion fails, so it is never
        // left running into the next test.
        BackendServer server = new BackendServer(0);
        server.start();
        try {
            // The preferences file is named by the config, so it is loaded first.
            AppConfig.loadConfig();
            AppPreferences.getInstance().putString("server_url", server.url());
            pickFromDrawer(R.id.feedbackMenu);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText comment = findEditText(dialog.getWindow().getDecorView());
            comment.setText("The timer is very clear");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Polls up to 200 times, 50 ms apart (about 10 s). Each round idles the main looper so
            // callbacks posted by the request can run. It stops as soon as one feedback entry
            // arrives.
            for (int i = 0; i < 200 && server.feedback().isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, server.feedback().size());
            assertTrue(server.feedback().toString(), server.feedback().get(0).containsValue("The timer is very clear"));
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null when there is
     * none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
