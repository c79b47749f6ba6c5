/*
 * Holds the state of one online card payment: the phone, email and optional coupon, the last
 * user-facing message, and the payment URL returned by the server. validate sets message and
 * returns false on a bad phone or email. startOnlinePayment validates, checks connectivity, then
 * asks ApiClient to start a card payment and reports through a NetworkUtils.ServerCallback.
 * showConfirmation shows message in a dialog whose Proceed button opens paymentUrl. Both are
 * filled only by a successful response, so the dialog belongs in the success callback.
 */
package app.license.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import api.ApiCallback;
import api.ApiClient;
import api.ApiResponse;
import app.util2.NetworkUtils;
import app.util2.PathUtils;
import billing.CheckoutAnalytics;

public class OnlinePayment {
    String phone;
    String email;
    /**
     * Last text for the user. It is overwritten by validate, by startOnlinePayment and by the API
     * response, and displayed by showConfirmation.
     */
    public String message = "";
    String coupon = "";
    public static Context appContext;

    public boolean inProgress = false;
    /**
     * Static, so the reference and method from the latest response are shared by every instance
     * and outlive this object.
     */
    static String paymentReference = "";
    static String paymentMethod = "";
    public String paymentUrl = "";

    public OnlinePayment(String phone, String email) {
        this.phone = phone;
        this.email = email;
    }

    public OnlinePayment(String phone, String email, String coupon) {
        this.phone = phone;
        this.email = email;
        this.coupon = coupon;
    }

    public boolean validate() {
        // An empty phone skips the check, so phone is optional while email must always pass
        // PathUtils.isValidEmail; a non-empty phone must pass PathUtils.isValidPhoneNumber.
        if (phone.length() > 0 && !PathUtils.isValidPhoneNumber(phone)) {
            inProgress = false;
            message = "You provided an invalid mobile number. Please correct it.";
            return false;
        }

        if(!PathUtils.isValidEmail(email)) {
            inProgress = false;
            message = "You provided an invalid email address. Please correct it and retry.";
            return false;
        }

        if(this.coupon.length() > 0)
        {
            inProgress = false;
            message = "Invalid coupon provided";
        }

        return true;
    }

    public boolean isValid() {
        return validate();
    }

    /**
     * Returns false when validation or the connectivity check fails; otherwise it returns
     * inProgress, set true just before the request starts, and the outcome arrives later through
     * callback. Only the offline case calls callback synchronously; a validation failure leaves
     * message set and calls neither callback method.
     */
    public boolean startOnlinePayment(final Context context, final NetworkUtils.ServerCallback callback, boolean inBrowser) {
        if (!validate()) return false;

        if (!NetworkUtils.isConnected()) {
            message = "No access to the internet.";
            callback.onFailure(message);
            return false;
        }

        inProgress = true;
        message = "";

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // A failed response passes the server's message to onFailure and clears
                // inProgress.
                if (!response.isSuccessful()) {
                    callback.onFailure(response.getMessage());
                    inProgress = false;
                    return;
                }

                CheckoutAnalytics.logOnlinePayment(coupon);

                inProgress = true;
                // Both "url" and "ref" are read from the response; the stored url is what
                // showConfirmation later opens.
                paymentUrl = response.get("url").toString();
                String ref = response.get("ref").toString();
                paymentReference = ref;
                paymentMethod = "card";
                // The wording depends on inBrowser: false, as PayOptionsAdapter passes, tells the
                // user a redirect is coming, while true says it has already happened.
                String message1 = !inBrowser ? "You will be redirected to a secured payment portal on browser to complete the payment. \r\n\r\nAfter a successful payment this app will automatically activate itself. Also, you will receive your activation key via SMS and email." :
                        "You have been redirected to a browser to complete the payment. After a successful payment you will receive a text message and an email containing your Activation Key.\r\n\r\nNote: This app should automatically activate itself if your payment is successful. If you have received your activation key and this app did not activate automatically, simply type the activation key.";
                message = message1;
                callback.onSuccess(message1);
            }
        };

        ApiClient client = new ApiClient();
        client.initiateCardPayment(
                email,
                phone,
                coupon,
                apiCallback
        );

        return inProgress;
    }

    /**
     * Cancel only closes the dialog. Proceed logs the checkout start with the coupon and opens
     * paymentUrl, which is empty until a successful response has arrived.
     */
    public void showConfirmation(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Pay Online With Card or Bank");
        builder.setCancelable(false);

        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CheckoutAnalytics.logBeginCheckout(coupon);

                NetworkUtils.openUrl(context, paymentUrl);
            }
        });

        builder.setMessage(message);
        builder.show();
    }
}
