package app.license.ui;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;
import app.util2.AppConfig;
import app.util2.NetworkUtils;
import app.util2.SmsSharer;

/**
 * An activation PIN with the buyer's phone, checked by the server (or sent by SMS when offline).
 */
public class ActivationKeyRequest {
    private final String pin;
    private final String phone;
    public String message = "";

    public ActivationKeyRequest(String pin, String phone) {
        this.pin = pin;
        this.phone = phone;
    }

    /**
     * Checks the PIN before the phone, so message names only the first problem; an empty PIN fails
     * even with a bad phone.
     */
    public boolean validate() {
        if (pin.isEmpty()) {
            message = "Please enter the activation PIN.";
            return false;
        }
        // Only length counts: any seven or more characters pass, digits or not.
        if (phone.length() < 7) {
            message = "You provided an invalid mobile number. Please correct it.";
            return false;
        }
        message = "";
        return true;
    }

    public boolean isValid() {
        return validate();
    }

    public String getPin() {
        return pin;
    }

    /** True when the text has the form of a PIN: ten letters or digits. */
    public static boolean isActivationPin(String text) {
        // matches needs the whole text to fit: exactly ten characters, each an upper-case letter A
        // to Z or a digit.
        return text != null && text.matches("[A-Z0-9]{10}");
    }

    public void submit(Context context, final NetworkUtils.ServerCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("pin", pin);
        body.put("phone", phone);
        body.put("product_key", AppConfig.productKey);
        // The callback runs when the response arrives, with the server's message on success and on
        // failure.
        new ApiClient().post("activation/pin", new Gson().toJson(body), (ApiResponse response) -> {
            if (response.isSuccessful()) callback.onSuccess(response.getMessage());
            else callback.onFailure(response.getMessage());
        });
    }

    public void activateOnline(Context context, NetworkUtils.ServerCallback callback) {
        submit(context, callback);
    }

    /** A PIN of the local kind goes by SMS; the reply carries the key. */
    public void activateLocally(Context context) {
        sendViaSms(context, pin);
    }

    public static void sendViaSms(Context context, String pin) {
        SmsSharer.composeSms(context, "ACTIVATE " + pin + " " + AppConfig.productKey, AppConfig.getSmsNumber());
    }
}
