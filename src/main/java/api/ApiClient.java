package api;

import com.gallatec.qualera.AppController;
import com.gallatec.qualera.R;
import com.google.gson.Gson;
import com.qualera.db.AppDB;
import com.qualera.db.QuizResult;
import com.qualera.db.SubjectScore;
import com.qualera.db.UserProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import app.util2.AppPreferences;
import app.util2.AsyncRunner;

/**
 * The app's calls to its own backend. Each call POSTs a JSON object to the server named by the
 * "server_url" preference (default: the server_url string) on a background thread, and hands the
 * answer to the callback on the main thread; a null callback ignores the answer.
 */
public class ApiClient {

    private final Gson gson = new Gson();

    /**
     * Uploads the profile, every stored exam result and the best scores. A profile with no username
     * saves the one the server's reply gives it before the callback runs.
     */
    public void sync(ApiCallback callback) {
        // The payload lambda runs on the background thread, since it reads the database
        // synchronously.
        send("sync", () -> {
            Map<String, Object> body = user();
            body.put("records", AppDB.getInstance().recordDao().getAllNow());
            body.put("scores", SubjectScore.loadAllAsMap());
            return body;
        }, response -> {
            UserProfile profile = UserProfile.getInstance();
            // The profile is saved only after a successful reply for a profile that has no
            // username.
            if (!response.isSuccess() || profile.hasUsername()) {
                if (callback != null) callback.onResponse(response);
                return;
            }
            // A successful reply must carry a data map holding "username", or the cast or toString
            // throws.
            profile.username = ((Map<?, ?>) response.get("data")).get("username").toString();
            UserProfile.saveProfile(profile, saved -> {
                if (callback != null) callback.onResponse(response);
            });
        });
    }

    /** Posts a notification form's JSON to its own endpoint. */
    public void post(String endpoint, String json, ApiCallback callback) {
        // Invalid JSON throws inside the payload lambda, so the callback gets a "could not be
        // sent" failure.
        send(endpoint, () -> gson.fromJson(json, Object.class), callback);
    }

    public void joinRound(int round, List<String> subjects, ApiCallback callback) {
        send("round/join", () -> {
            Map<String, Object> body = user();
            body.put("round", round);
            body.put("subjects", subjects);
            return body;
        }, callback);
    }

    /** Fetches a round's results and stores them locally before the callback runs. */
    @SuppressWarnings("unchecked")
    public String requestScoreboard(int round, ApiCallback callback) {
        // This body is built on the calling thread, and the payload lambda only returns it.
        Map<String, Object> body = new HashMap<>();
        body.put("round", round);
        send("round/scoreboard", () -> body, response -> {
            if (!response.isSuccess()) {
                if (callback != null) callback.onResponse(response);
                return;
            }
            QuizResult.importAll((List) response.get("data"), ids -> {
                if (callback != null) callback.onResponse(response);
            });
        });
        // The returned key is available at once, before any reply arrives. For example, round 3
        // gives "round/scoreboard/3".
        return "round/scoreboard/" + round;
    }

    public void submitResult(int round, double score, int timeSpent, Map<String, Map<String, Object>> subjectStats,
            ApiCallback callback) {
        send("round/submit", () -> {
            Map<String, Object> body = user();
            body.put("round", round);
            body.put("score", score);
            body.put("time", timeSpent);
            body.put("results", subjectStats);
            return body;
        }, callback);
    }

    public void initiateCardPayment(String email, String phone, String coupon, ApiCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("phone", phone);
        body.put("coupon", coupon);
        send("payment/card", () -> body, callback);
    }

    public void verify(String productId, String purchaseToken, boolean acknowledged, ApiCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("product_id", productId);
        body.put("token", purchaseToken);
        body.put("acknowledged", acknowledged);
        send("purchase/verify", () -> body, callback);
    }

    public void fetchStatus(ApiCallback callback) {
        // The empty map serializes to "{}".
        send("status", HashMap::new, callback);
    }

    public void connect(ApiCallback callback) {
        send("connect", HashMap::new, callback);
    }

    public String fetchLeaderboard(String subject, String slice, ApiCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("subject", subject);
        body.put("slice", slice);
        send("leaderboard", () -> body, callback);
        // The key follows the same pattern as the scoreboard key, with subject and slice joined by
        // "/".
        return "leaderboard/" + subject + "/" + slice;
    }

    /** Sends the chat with the tutor model and account key kept in the preferences. */
    public void sendChat(List<Map<String, String>> messages, float temperature, ApiCallback callback) {
        send("tutor/chat", () -> {
            AppPreferences pref = AppPreferences.getInstance();
            Map<String, Object> body = new HashMap<>();
            // The preferences are read when the request runs, not when sendChat is called.
            body.put("model", pref.getString("lecture_set_model"));
            body.put("key", pref.getString("lecture_set_auth"));
            body.put("temperature", temperature);
            body.put("messages", messages);
            return body;
        }, callback);
    }

    public void requestVerification(ApiCallback callback) {
        send("tutor/verify", () -> {
            Map<String, Object> body = new HashMap<>();
            body.put("email", UserProfile.getInstance().email);
            return body;
        }, callback);
    }

    public void buyTokens(int tokens, String apiKey, ApiCallback callback) {
        Map<String, Object> body = account(apiKey);
        body.put("tokens", tokens);
        send("tutor/buy", () -> body, callback);
    }

    public void resetAccount(String apiKey, ApiCallback callback) {
        send("tutor/reset", () -> account(apiKey), callback);
    }

    public void fetchBalance(String apiKey, ApiCallback callback) {
        send("tutor/balance", () -> account(apiKey), callback);
    }

    public void submitFeedback(Map<String, String> values, ApiCallback callback) {
        send("feedback", () -> values, callback);
    }

    public void submitReport(Map<String, String> values, ApiCallback callback) {
        send("report", () -> values, callback);
    }

    private static Map<String, Object> account(String apiKey) {
        Map<String, Object> body = new HashMap<>();
        body.put("key", apiKey);
        return body;
    }

    /** The user's public profile, sent as "profile". Reads the database, so background only. */
    private static Map<String, Object> user() {
        // The profile map is copied, so adding "platform" does not write into the map toMap
        // returned.
        Map<String, Object> profile = new HashMap<>(UserProfile.getInstance().toMap());
        profile.put("platform", "Android");
        Map<String, Object> body = new HashMap<>();
        body.put("profile", profile);
        return body;
    }

    private void send(String endpoint, Callable<Object> payload, ApiCallback callback) {
        // A one-element array carries the result from onBackground to onComplete.
        final ApiResponse[] response = new ApiResponse[1];
        new AsyncRunner(new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onBackground() {
                // The JSON starts empty, so a payload that throws leaves "" as the request text in
                // the failure.
                String json = "";
                try {
                    json = gson.toJson(payload.call());
                    response[0] = exchange(endpoint, json);
                } catch (Exception e) {
                    response[0] = ApiResponse.failure("The request could not be sent: " + e.getMessage(), json);
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) callback.onResponse(response[0]);
            }
        }).execute();
    }

    private ApiResponse exchange(String endpoint, String json) {
        Object answer;
        try {
            // The endpoint is appended directly, so the base URL must end with "/".
            String base = AppPreferences.getInstance().getStringWithDefault("server_url",
                    AppController.getInstance().getString(R.string.server_url));
            HttpURLConnection connection = (HttpURLConnection) new URL(base + endpoint).openConnection();
            // Waits 15 seconds to connect and 60 seconds for the reply.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // For codes of 400 and above, the body is read from the error stream, which can be
            // null.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                answer = in == null ? null : gson.fromJson(read(in), Object.class);
            } catch (RuntimeException e) {
                answer = null;
            }
            // A reply whose JSON is not an object, such as an array or a string, also fails, and
            // the HTTP code is reported.
            if (!(answer instanceof Map)) {
                return ApiResponse.failure("The server gave no valid answer (HTTP " + code + ").", json);
            }
        } catch (IOException e) {
            return ApiResponse.failure("No connection to the server. Please try again later.", json);
        }
        return new ApiResponse((Map<String, Object>) answer, json);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        // The bytes are decoded once at the end, so a UTF-8 character split across two buffer
        // reads stays whole.
        return out.toString("UTF-8");
    }
}
