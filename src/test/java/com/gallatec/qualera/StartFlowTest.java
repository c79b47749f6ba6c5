package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.qualera.db.AppDB;
import com.qualera.db.UserProfile;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /** Forgets the profile and database singletons, as a restart of the app does. */
    @After
    public void forgetProfile() throws Exception {
        Field profile = UserProfile.class.getDeclaredField("instance");
        profile.setAccessible(true);
        profile.set(null, null);
        Field db = AppDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((AppDB) db.get(null)).close();
            db.set(null, null);
        }
    }

    @Test
    public void profileEditIsSaved() throws Exception {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ViewGroup form = activity.findViewById(R.id.form_container);
        fill(form, 0, "Ada Obi");
        fill(form, 1, "ada@example.com");
        ((Spinner) form.getChildAt(4).findViewById(R.id.edit_box)).setSelection(3);
        fill(form, 6, "Kings College");
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.save_button).performClick();
        UserProfile saved = null;
        for (int i = 0; i < 100 && (saved == null || saved.school.isEmpty()); i++) {
            Thread.sleep(20);
            saved = AppDB.getInstance().profileDao().getFirst();
        }
        assertEquals("ada@example.com", saved.email);
        assertEquals("KINGS COLLEGE", saved.school);
    }

    static void fill(ViewGroup form, int field, String text) {
        ((EditText) form.getChildAt(field).findViewById(R.id.edit_box)).setText(text);
    }

    /** Runs the screen for up to 10 s of its time; gives the first app screen it starts, or null. */
    static Intent settle(Activity activity) throws InterruptedException {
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
