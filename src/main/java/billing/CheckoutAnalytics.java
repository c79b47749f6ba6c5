/*
 * Sends Firebase Analytics events for checkout, payment method, notification and sales-outlet
 * actions, each built as a parameter bundle. The price-related events read a currency and an
 * amount from AppConfig's pair and attach them as currency and value. The Analytics instance is
 * looked up again from the app context on every call.
 */
package billing;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallatec.qualera.AppController;

import app.util2.AppConfig;

public class CheckoutAnalytics {

    /**
     * Logs the begin_checkout event; the pair's first element is the currency code and its second
     * element is the amount.
     */
    public static void logBeginCheckout(String coupon) {

        FirebaseAnalytics analytics = getAnalytics();
        Bundle bundle = new Bundle();
        Pair<String, Double> price;

        price = AppConfig.getCurrencyPrice();
        bundle.putString("currency", price.first);
        bundle.putDouble("value", price.second);
        bundle.putString("coupon", coupon);
        analytics.logEvent("begin_checkout", bundle);
    }

    /**
     * Fetches the Analytics instance for the application context held by AppController.
     */
    public static FirebaseAnalytics getAnalytics() {

        Context context = AppController.getContext();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        return analytics;
    }

    /**
     * Records which action of a notification was chosen, keyed by the notification's hash, with
     * the action's tag and position.
     */
    public static void logNotifyAction(String hash, String tag, int index) {

        FirebaseAnalytics analytics = getAnalytics();
        Bundle bundle = new Bundle();

        bundle.putString("notify_hash", hash);
        bundle.putString("action_type", tag);
        bundle.putInt("action_index", index);
        analytics.logEvent("notify_action", bundle);
    }

    public static void logNotifyData(String hash) {

        FirebaseAnalytics analytics = getAnalytics();
        Bundle bundle = new Bundle();

        bundle.putString("notify_hash", hash);
        analytics.logEvent("notify_data", bundle);
    }

    public static void logSalesOutlets(String stateName, String cityName) {

        FirebaseAnalytics analytics = getAnalytics();
        Bundle bundle = new Bundle();

        bundle.putString("selected_state", stateName);
        bundle.putString("selected_city", cityName);
        analytics.logEvent("sales_outlets", bundle);
    }

    /**
     * Shares the add_payment_info event with online payments, so the two are told apart only by
     * payment_type; the coupon is always empty here.
     */
    public static void logBankPayment() {

        FirebaseAnalytics analytics = getAnalytics();
        Bundle bundle = new Bundle();
        Pair<String, Double> price;

        price = AppConfig.getCurrencyPrice();
        bundle.putString("currency", price.first);
        bundle.putDouble("value", price.second);
        bundle.putString("coupon", "");
        bundle.putString("payment_type", "bank");
        analytics.logEvent("add_payment_info", bundle);
    }

    /**
     * Same event as the bank payment, but with the caller's coupon and payment_type "online".
     */
    public static void logOnlinePayment(String coupon) {

        FirebaseAnalytics analytics = getAnalytics();
        Bundle bundle = new Bundle();
        Pair<String, Double> price;

        price = AppConfig.getCurrencyPrice();
        bundle.putString("currency", price.first);
        bundle.putDouble("value", price.second);
        bundle.putString("coupon", coupon);
        bundle.putString("payment_type", "online");
        analytics.logEvent("add_payment_info", bundle);
    }
}
