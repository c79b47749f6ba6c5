package api;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's JSON answer {success, message, data?}; get("data") is a Map or a List as Gson read
 * it. The body is the JSON that was posted, so a caller can forward it when the call failed.
 */
public class ApiResponse {

    private final Map<String, Object> values;
    private final String body;

    ApiResponse(Map<String, Object> values, String body) {
        // A null map is swapped for an empty one, so every getter still works and isSuccess() then
        // gives false.
        this.values = values == null ? new HashMap<>() : values;
        this.body = body;
    }

    static ApiResponse failure(String message, String body) {
        Map<String, Object> values = new HashMap<>();
        values.put("success", false);
        values.put("message", message);
        return new ApiResponse(values, body);
    }

    public boolean isSuccess() {
        // Only a Boolean true counts as success. A missing key, null or the string "true" all give
        // false.
        return Boolean.TRUE.equals(values.get("success"));
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public boolean isFailed() {
        return !isSuccess();
    }

    public String getMessage() {
        Object message = values.get("message");
        return message == null ? "" : message.toString();
    }

    public String getBody() {
        return body;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public Object getValue(String key) {
        return get(key);
    }

    public boolean has(String key) {
        // A key that is present but mapped to null counts as absent here.
        return values.get(key) != null;
    }
}
