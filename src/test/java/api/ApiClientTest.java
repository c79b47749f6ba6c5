package api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.util2.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** Runs the main looper until the background call has handed its answer back. */
    static ApiResponse await(ApiResponse[] box) throws InterruptedException {
        for (int i = 0; i < 200 && box[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no answer from the client", box[0]);
        return box[0];
    }

    @Test
    public void callWithNoServerRunningReportsFailure() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AppPreferences.getInstance().putString("server_url", "http://127.0.0.1:" + port + "/");
        ApiResponse[] box = new ApiResponse[1];

        new ApiClient().fetchBalance("key", r -> box[0] = r);

        ApiResponse response = await(box);
        assertTrue(response.isFailed());
        assertFalse(response.isSuccess());
        assertFalse(response.getMessage().isEmpty());
    }
}
