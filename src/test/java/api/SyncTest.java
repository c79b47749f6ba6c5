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

import backend.BackendServer;
import com.qualera.db.Record;
import com.qualera.db.TestSingletons;
import com.qualera.db.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiClientTest.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // drops the cached database and profile, as a restart of the app does
        TestSingletons.reset();
    }

    @Test
    public void syncSendsTheProfileAndTheStoredExamResult() throws Exception {
        UserProfile profile = UserProfile.getInstance();
        profile.name = "Ada Obi";
        profile.email = "ada@example.com";
        Object[] saved = new Object[1];
        UserProfile.saveProfile(profile, v -> saved[0] = true);
        ApiClientTest.await(saved);
        Record record = new Record();
        record.name = "Mock Exam";
        record.score = 42;
        Object[] stored = new Object[1];
        Record.insert(record, ids -> stored[0] = ids);
        ApiClientTest.await(stored);

        ApiResponse[] box = new ApiResponse[1];
        new ApiClient().sync(r -> box[0] = r);

        assertTrue(ApiClientTest.await(box).isSuccess());
        assertEquals("Ada Obi", server.profile("ada@example.com").get("name"));
        List<Map<String, Object>> records = server.records("ada@example.com");
        assertEquals(1, records.size());
        assertEquals("Mock Exam", records.get(0).get("name"));
        assertEquals(42.0, records.get(0).get("score"));
    }
}
