package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import com.qualera.db.Record;
import com.qualera.db.TestSingletons;
import com.qualera.db.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, and the stored URL points the client at it.
        server = ApiClientTest.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // drops the cached database and profile, as a restart of the app does
        TestSingletons.reset();
    }

    /** A fresh install (new database) whose user registers as the app asks: name, e-mail and state. */
    public static UserProfile newInstall(String name, String email) throws Exception {
        TestSingletons.reset();
        // Deleting the database makes the profile and records start empty.
        RuntimeEnvironment.getApplication().deleteDatabase("iafsawiicbtrepo");
        UserProfile profile = UserProfile.getInstance();
        profile.name = name;
        profile.email = email;
        profile.state = "LAGOS";
        Object[] saved = new Object[1];
        // saveProfile finishes in the background; await blocks until its callback sets the box.
        UserProfile.saveProfile(profile, v -> saved[0] = true);
        ApiClientTest.await(saved);
        return profile;
    }

    /** Syncs through the app's client and waits for the reply. */
    public static ApiResponse sync() throws Exception {
        ApiResponse[] box = new ApiResponse[1];
        new ApiClient().sync(r -> box[0] = r);
        return ApiClientTest.await(box);
    }

    @Test
    public void syncSendsTheProfileAndTheStoredExamResult() throws Exception {
        newInstall("Ada Obi", "ada@example.com");
        Record record = new Record();
        record.name = "Mock Exam";
        record.score = 42;
        Object[] stored = new Object[1];
        // The insert is awaited so the record is stored before sync reads it.
        Record.insert(record, ids -> stored[0] = ids);
        ApiClientTest.await(stored);

        assertTrue(sync().isSuccess());
        assertEquals("Ada Obi", server.profile("ada@example.com").get("name"));
        // the server names the user, and the saved profile keeps that name through a restart
        assertEquals("adaobi", server.profile("ada@example.com").get("username"));
        // After the reset, getInstance reloads from the database, so this checks that the username
        // was saved.
        TestSingletons.reset();
        assertEquals("adaobi", UserProfile.getInstance().username);
        List<Map<String, Object>> records = server.records("ada@example.com");
        assertEquals(1, records.size());
        assertEquals("Mock Exam", records.get(0).get("name"));
        // The score goes through JSON and comes back as the Double 42.0.
        assertEquals(42.0, records.get(0).get("score"));
    }
}
