package api;

/**
 * Receives the answer of one ApiClient call on the main thread.
 */
public interface ApiCallback {
    /**
     * Called once per call, and sending or reading errors arrive as failure responses.
     */
    void onResponse(ApiResponse response);
}
