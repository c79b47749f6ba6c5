package app.license.ui;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;
import app.util2.AppConfig;
import app.util2.NetworkUtils;

/**
 * Asks the server for the price of a product code; the same request can go by SMS.
 */
public class PriceRequest {
    private final String code;
    public String message = "";

    public PriceRequest(String code) {
        // A null code becomes empty, so isValid rejects it instead of failing.
        this.code = code == null ? "" : code.trim().toUpperCase();
    }

    public boolean isValid() {
        message = code.isEmpty() ? "Please enter the price code." : "";
        return !code.isEmpty();
    }

    public void requestPrice(final NetworkUtils.ServerCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("product_key", AppConfig.productKey);
        new ApiClient().post("price", new Gson().toJson(body), (ApiResponse response) -> {
            if (response.isSuccessful()) callback.onSuccess(response.getMessage());
            else callback.onFailure(response.getMessage());
        });
    }

    public String getSmsBody() {
        // Space-separated, e.g. code "ab1 " sends "PRICE AB1 " followed by the product key.
        return "PRICE " + code + " " + AppConfig.productKey;
    }
}
