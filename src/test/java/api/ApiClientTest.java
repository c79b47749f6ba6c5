package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.util2.AppPreferences;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** Runs the main looper until the background call has handed its answer back. */
    static <T> T await(T[] box) throws InterruptedException {
        // Waits at most 200 × 50 ms = 10 s. The main looper is idled so callbacks posted to it can
        // run.
        for (int i = 0; i < 200 && box[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails here instead of returning null to the caller.
        assertNotNull("no answer from the client", box[0]);
        return box[0];
    }

    static BackendServer startServer() throws Exception {
        // Port 0 lets the server pick a free port; the client is then pointed at its URL.
        BackendServer server = new BackendServer(0);
        server.start();
        AppPreferences.getInstance().putString("server_url", server.url());
        return server;
    }

    static ApiResponse post(String endpoint, String json) throws InterruptedException {
        ApiResponse[] box = new ApiResponse[1];
        new ApiClient().post(endpoint, json, r -> box[0] = r);
        return await(box);
    }

    @Test
    public void callWithNoServerRunningReportsFailure() throws Exception {
        int port;
        // The port is bound and released at once, so nothing is listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AppPreferences.getInstance().putString("server_url", "http://127.0.0.1:" + port + "/");
        ApiResponse[] box = new ApiResponse[1];

        // An unreachable server must still call back, with a failed response and a message.
        new ApiClient().fetchBalance("key", r -> box[0] = r);

        ApiResponse response = await(box);
        assertTrue(response.isFailed());
        assertFalse(response.isSuccess());
        assertFalse(response.getMessage().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chatUsesTheStoredAccountKeyAndSpendsAToken() throws Exception {
        BackendServer server = startServer();
        try {
            // verify creates an account whose reply carries auth_key and free_token.
            Map<String, Object> account = (Map<String, Object>) post("tutor/verify", "{\"email\":\"a@x.ng\"}").get("data");
            List<Map<String, String>> messages = new ArrayList<>();
            Map<String, String> message = new HashMap<>();
            message.put("role", "user");
            message.put("content", "What is a noun?");
            messages.add(message);
            ApiResponse[] refused = new ApiResponse[1];
            // Without a stored key the chat is refused.
            new ApiClient().sendChat(messages, 0.1f, r -> refused[0] = r);
            assertTrue(await(refused).isFailed());

            // The client reads the account key from this preference.
            AppPreferences.getInstance().putString("lecture_set_auth", (String) account.get("auth_key"));
            ApiResponse[] box = new ApiResponse[1];
            new ApiClient().sendChat(messages, 0.1f, r -> box[0] = r);

            Map<String, Object> data = (Map<String, Object>) await(box).get("data");
            assertTrue(box[0].isSuccess());
            assertTrue(data.get("content").toString().contains("What is a noun?"));
            // JSON numbers come back as Double; one chat spends exactly one token.
            assertEquals((Double) account.get("free_token") - 1, data.get("free_token"));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop();
        }
    }
}
