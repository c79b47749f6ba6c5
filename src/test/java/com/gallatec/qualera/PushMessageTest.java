package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.qualera.db.AppDB;
import com.qualera.db.UserProfile;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.notification.PushMessageService;

/**
 * Pushed messages reach the app's messaging service; the notification list shows those whose
 * condition holds (the app runs unactivated).
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @After
    public void forgetDatabase() throws Exception {
        Field db = AppDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((AppDB) db.get(null)).close();
            db.set(null, null);
        }
        Field profile = UserProfile.class.getDeclaredField("instance");
        profile.setAccessible(true);
        profile.set(null, null);
    }

    private static Map<String, String> message(String hash, String condition) {
        Map<String, String> data = new HashMap<>();
        data.put("table", "{\"hash\":\"" + hash + "\",\"title\":\"Title " + hash + "\",\"body\":\"Body\",\"category\":\"UPDATE\"}");
        data.put("cond", condition);
        return data;
    }

    @Test
    public void aMessageWhoseConditionHoldsIsStoredAndOneWhoseConditionFailsIsNot() throws Exception {
        PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message("activated-only", "{\"act\":1}")));
        service.onMessageReceived(new RemoteMessage(message("unactivated-only", "{\"act\":0}")));

        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        PracticeExamTest.await(() -> rows.getAdapter().getItemCount() > 0 ? true : null);
        Thread.sleep(200);
        PracticeExamTest.await(() -> true);
        assertEquals(1, rows.getAdapter().getItemCount());
        TextView title = PracticeExamTest.row(rows, 0).findViewById(R.id.title_box);
        assertEquals("Title unactivated-only", title.getText().toString());
    }
}
