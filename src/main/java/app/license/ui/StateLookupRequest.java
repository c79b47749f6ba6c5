package app.license.ui;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;
import app.util2.NetworkUtils;

/**
 * Asks the server for the sales outlets in a state and city.
 */
public class StateLookupRequest {
    private final String state;
    private final String city;
    public String message = "";
    public String label = "";

    public StateLookupRequest(String state, String city) {
        this.state = state;
        // Only the city is trimmed and checked; the state is sent as given.
        this.city = city.trim();
    }

    public boolean validate() {
        if (city.isEmpty()) {
            message = "Please enter your city.";
            return false;
        }
        message = "";
        return true;
    }

    public boolean isValid() {
        return validate();
    }

    public void submit(Context context, NetworkUtils.ServerCallback callback) {
        findOutlets(context, callback);
    }

    public void findOutlets(Context context, final NetworkUtils.ServerCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("state", state);
        body.put("city", city);
        new ApiClient().post("outlets", new Gson().toJson(body), (ApiResponse response) -> {
            // label is read when the response arrives, so one set after findOutlets still heads
            // the message, on its own line.
            if (response.isSuccessful()) callback.onSuccess(label.isEmpty() ? response.getMessage() : label + "\n" + response.getMessage());
            else callback.onFailure(response.getMessage());
        });
    }
}
