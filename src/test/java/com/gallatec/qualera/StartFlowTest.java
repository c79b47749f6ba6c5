package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualera.db.AppDB;
import com.qualera.db.TestSingletons;
import com.qualera.db.UserProfile;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.util2.AppConfig;
import app.util2.AppPreferences;
import app.util2.AssetUtils;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /** Forgets the profile and database singletons, as a restart of the app does. */
    @After
    public void forgetProfile() throws Exception {
        TestSingletons.reset();
    }

    @Test
    public void firstStartGoesFromSplashThroughRegistrationToHome() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no stored profile, splash leads to registration.
        Intent next = settle(splash);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        Activity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        ViewGroup form = register.findViewById(R.id.form_container);
        // The name (child 0) is left empty on purpose, so Continue is refused with a toast and
        // nothing is started.
        fill(form, 1, "ada@example.com");
        ((Spinner) form.getChildAt(4).findViewById(R.id.edit_box)).setSelection(2);
        register.findViewById(R.id.continue_button).performClick();
        assertEquals(register.getString(R.string.fill_profile), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());

        fill(form, 0, "Ada Obi");
        register.findViewById(R.id.continue_button).performClick();
        Intent home = shadowOf(register).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(StartActivity.class, home).setup().get();
        // The user's name is shown in the navigation drawer's header.
        TextView userName = ((com.google.android.material.navigation.NavigationView) start.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.user_name);
        assertEquals("Ada Obi", userName.getText().toString());
    }

    @Test
    public void secondStartSyncsAndGoesStraightHome() throws Exception {
        UserProfile profile = UserProfile.getInstance();
        profile.name = "Ada Obi";
        profile.email = "ada@example.com";
        profile.state = "LAGOS";
        // The profile is stored, then the singletons are dropped, so splash reads it from the
        // database as a second start would.
        AppDB.getInstance().profileDao().updateAll(Arrays.asList(profile));
        forgetProfile();
        BackendServer server = new BackendServer(0);
        server.start();
        try {
            AppConfig.loadConfig();
            AppPreferences.getInstance().putString("server_url", server.url());

            Intent next = settle(Robolectric.buildActivity(SplashActivity.class).setup().get());
            assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
            // The upload runs after home has started. This waits up to 200 × 20 ms = 4 s for the
            // server to hold the profile, keyed by email.
            for (int i = 0; i < 200 && server.profile("ada@example.com") == null; i++) {
                Thread.sleep(20);
            }
            assertEquals("Ada Obi", server.profile("ada@example.com").get("name"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void infoCardsStepForwardAndBackWithTheirAnswers() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // info.txt alternates lines: a question at an even index, followed by its answer. The
        // answer box shows it after "Ans: ".
        List<String> lines = Arrays.asList(AssetUtils.readAssetText(start, "app/info.txt").split("\n"));
        TextView question = start.findViewById(R.id.question_box);
        TextView answer = start.findViewById(R.id.answer_box);
        String first = question.getText().toString();
        assertEquals("Ans: " + lines.get(lines.indexOf(first) + 1), answer.getText().toString());

        start.findViewById(R.id.next_info).performClick();
        String second = question.getText().toString();
        assertNotEquals(first, second);
        // An even index shows the card now holds a question line, not an answer.
        assertTrue(lines.indexOf(second) % 2 == 0);
        assertEquals("Ans: " + lines.get(lines.indexOf(second) + 1), answer.getText().toString());

        start.findViewById(R.id.previous_info).performClick();
        assertEquals(first, question.getText().toString());
    }

    @Test
    public void profileEditIsSaved() throws Exception {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ViewGroup form = activity.findViewById(R.id.form_container);
        fill(form, 0, "Ada Obi");
        fill(form, 1, "ada@example.com");
        ((Spinner) form.getChildAt(4).findViewById(R.id.edit_box)).setSelection(3);
        fill(form, 6, "Kings College");
        // Runs main-looper work queued by the edits before Save is pressed.
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.save_button).performClick();
        UserProfile saved = null;
        // Waits up to 100 × 20 ms = 2 s. A row with an empty school is taken as not yet saved.
        for (int i = 0; i < 100 && (saved == null || saved.school.isEmpty()); i++) {
            Thread.sleep(20);
            saved = AppDB.getInstance().profileDao().getFirst();
        }
        assertEquals("ada@example.com", saved.email);
        // The school is stored in capitals: "Kings College" becomes "KINGS COLLEGE".
        assertEquals("KINGS COLLEGE", saved.school);
    }

    /**
     * field is the child index in the form. Child 4's edit_box is a Spinner, so passing 4 throws
     * ClassCastException.
     */
    static void fill(ViewGroup form, int field, String text) {
        ((EditText) form.getChildAt(field).findViewById(R.id.edit_box)).setText(text);
    }

    /** Runs the screen for up to 10 s of its time; gives the first app screen it starts, or null. */
    static Intent settle(Activity activity) throws InterruptedException {
        // Each of the 100 rounds sleeps 20 ms for background threads, then runs 100 ms of looper
        // time: 10 s of looper time, about 2 s of wall time. getNextStartedActivity consumes the
        // intent. An intent with no component is a system request, so it is printed and the loop
        // keeps looking.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            if (next != null) System.out.println("-- asks the system: " + next.getAction());
        }
        return null;
    }
}
