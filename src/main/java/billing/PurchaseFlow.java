/*
 * Runs the purchase sequence: it checks for an existing purchase, asks the server for status,
 * launches Play billing, verifies the purchase with the server, acknowledges it with Play,
 * verifies it again, and finally runs a CommandRunner built from a key. Each step's result is
 * handled by one of the listener fields set in the constructor, which chains on to the next step.
 * Failures show either a message or a retry action on one shared bottom sheet. pendingPurchase and
 * userData carry state between steps, and restorePurchase is the entry point.
 */
package billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.zenvotro.nicev.RoundButton;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.List;

import api.ApiCallback;
import api.ApiClient;
import api.ApiResponse;
import app.license.ui.CommandRunner;
import app.ui.DialogHelper;
import app.util2.AppConfig;

public class PurchaseFlow {

    private Activity activity;
    /**
     * Main-thread handler; every change to the sheet's content is posted through it with a short
     * delay.
     */
    private Handler handler;
    /**
     * Handed to launchPurchaseFlow and invoked for launch, cancel, purchase and error events.
     */
    private PurchaseListener purchaseListener;
    /**
     * Handles the server status reply; on success it starts the Play purchase screen.
     */
    private ApiCallback launchListener;
    /**
     * Handles the first server verification (flag false); on success it stores userData and forces
     * acknowledgement.
     */
    private ApiCallback acknowledgeListener;
    /**
     * Handles the second server verification (flag true), sent after Play has acknowledged the
     * purchase.
     */
    private ApiCallback verifyListener;
    BillingManager billing;
    /**
     * Holds a single product id; purchase matching and verifyToken use only index 0.
     */
    List<String> skus;
    AcknowledgeCallback ackListener;
    /**
     * One sheet reused for progress, message and retry views; each show replaces its content.
     */
    private BottomSheetDialog sheet = null;
    /**
     * Set by verifyPurchase and PurchaseCheckListener; the retry actions and verifyListener read
     * it, so it must be set before those steps run.
     */
    Purchase pendingPurchase = null;
    /**
     * Data returned by the first verification; it is the fallback source of the key when the
     * purchase carries no account id.
     */
    private LinkedTreeMap<String, Object> userData = new LinkedTreeMap<>();

    public PurchaseFlow(Activity activity) {

        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
        billing = new BillingManager(activity);
        sheet = new BottomSheetDialog(activity);
        skus = new ArrayList<>();
        skus.add(AppConfig.getProductId());
        // A successful acknowledgement moves on to the second server verification. A failure
        // offers a retry that reruns the unforced check, which acknowledges only a purchase that
        // is already acknowledged and carries an account id longer than 5 characters.
        ackListener = new AcknowledgeCallback() {
            @Override
            public void onAcknowledged(String purchaseToken) {
                verifyToken(purchaseToken);
            }

            @Override
            public void onAcknowledgeError(String purchaseToken,
                                           String message) {

                showRetry(message, "Processing Purchase", true, true, new Runnable() {
                    @Override
                    public void run() {
                        checkPurchase(false);
                    }
                });
            }
        };
        // Only the first purchase of an update is verified; an empty list just closes the sheet,
        // and a cancel or error opens the contact sheet.
        purchaseListener = new PurchaseListener() {
            @Override
            public void onLaunched() {
                dismissDialog();
            }

            @Override
            public void onCancelled() {
                showPostPurchase(true);
            }

            @Override
            public void onPurchased(List<Purchase> purchases) {

                Purchase purchase;

                if (purchases.size() == 0) {
                    dismissDialog();
                    return;
                }
                purchase = purchases.get(0);
                verifyPurchase(purchase);
            }

            @Override
            public void onError(String message) {
                showPostPurchase(true);
            }
        };
        launchListener = new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // A failed status check shows the server's message and does not launch billing.
                if (response.isSuccess() == false) {
                    showMessage(response.getMessage(), "Launching Billing", true, true);
                    return;
                }
                launchBilling();
            }
        };
        acknowledgeListener = new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess() == false) {
                    showRetry(response.getMessage(), "Acknowledging Payment",
                            true, true, new Runnable() {
                                @Override
                                public void run() {
                                    verifyPurchase(pendingPurchase);
                                }
                            });
                } else {
                    // The reply's "data" entry is kept as userData, then checkPurchase(true) makes
                    // PurchaseCheckListener acknowledge whatever matching purchase it finds.
                    userData = (LinkedTreeMap<String, Object>)
                            response.get("data");
                    checkPurchase(true);
                }
            }
        };
        verifyListener = new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {

                if (response.isSuccess() == false) {
                    showRetry(response.getMessage(), "Processing Purchase",
                            true, true, new Runnable() {
                                @Override
                                public void run() {
                                    verifyToken(pendingPurchase.getPurchaseToken());
                                }
                            });
                    return;
                }

                // The account id is the one set by launchBilling and returned on the purchase.
                String token = pendingPurchase.getAccountIdentifiers().getObfuscatedAccountId();
                CommandRunner runner;
                String key = "";

                // The key is the first part of the purchase's account value, else the server's "ak"
                if (token != null && token.length() > 0) {
                    key = token.split("/")[0];
                } else if (userData.size() > 0) {
                    key = userData.get("ak").toString();
                }
                // With no key from either source, the flow cannot continue; a non-cancelable
                // dialog is shown whose only button ends the process.
                if (key.length() == 0) {
                    dismissDialog();
                    AlertDialog.Builder builder = new AlertDialog
                            .Builder(activity);
                    builder.setTitle("Processing Purchase");
                    builder.setMessage("A error occurred while processing your purchase." +
                            " Please restart the app.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    });
                    builder.show();
                    return;
                }
                // The runner is prepared before the sheet closes, and it is executed against the
                // activity once the sheet is gone.
                runner = new CommandRunner(key);
                runner.prepare();
                dismissDialog();
                runner.execute(activity);
            }
        };
    }

    /**
     * Records the purchase for later retries, shows a non-cancelable progress view, and sends the
     * purchase's first product id and token with the flag false.
     */
    private void verifyPurchase(Purchase purchase) {

        ApiClient api;

        api = new ApiClient();
        showProgress(false, true);
        pendingPurchase = purchase;
        api.verify(
                purchase.getProducts().get(0), purchase.getPurchaseToken(),
                false, acknowledgeListener
        );
    }

    /**
     * If the sheet is already showing, it is dismissed and the delay is forced to 250 ms. For
     * example, onDelay false with no sheet open posts the message after 1 ms; an open sheet makes
     * it 250 ms.
     */
    void showMessage(
            final String message, final String title,
            boolean cancelable2, boolean onDelay
    ) {

        final boolean cancelable = cancelable2;

        if (sheet.isShowing()) {
            dismissDialog();
            onDelay = true;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                View view;
                TextView textView, titleView;
                LayoutInflater inflater;

                inflater = LayoutInflater.from(activity);
                view = inflater.inflate(
                        R.layout.billing_message_layout,
                        null, false
                );
                textView = (TextView) view.findViewById(R.id.text_view);
                titleView = (TextView) view.findViewById(R.id.title_view);
                titleView.setText(title);

                textView.setText(message);
                sheet.setContentView(view);
                sheet.setCancelable(cancelable);
                sheet.show();
            }
        }, onDelay ? 250 : 1);
    }

    /**
     * Like showMessage, but adds a button that dismisses the sheet before running onRetry, so the
     * retry step can show its own progress view.
     */
    void showRetry(
            final String message, final String title,
            final boolean cancelable, boolean onDelay,
            final Runnable onRetry
    ) {

        if (sheet.isShowing()) {
            dismissDialog();
            onDelay = true;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                View view;
                TextView textView, titleView;
                LayoutInflater inflater;
                RoundButton button;

                inflater = LayoutInflater.from(activity);
                view = inflater.inflate(
                        R.layout.billing_retry_layout,
                        null, false
                );
                textView = (TextView) view.findViewById(R.id.text_view);
                textView.setText(message);
                titleView = (TextView) view.findViewById(R.id.title_view);
                titleView.setText(title);
                button = view.findViewById(R.id.button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dismissDialog();
                        onRetry.run();
                    }
                });
                DialogHelper.styleButton(button, R.drawable.ic_retry,
                        R.color.colorPrimary);
                sheet.setContentView(view);
                sheet.setCancelable(cancelable);
                sheet.show();
            }
        }, onDelay ? 250 : 1);
    }

    /**
     * Shows a spinner-only view with the same dismiss-and-delay rule as showMessage.
     */
    private void showProgress(boolean cancelable2, boolean onDelay2) {

        final boolean cancelable = cancelable2;
        boolean onDelay = onDelay2;

        if (sheet.isShowing()) {
            dismissDialog();
            onDelay = true;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                View view;
                LayoutInflater inflater;

                inflater = LayoutInflater.from(activity);
                view = inflater.inflate(
                        R.layout.progress_bar_layout,
                        null, false
                );
                sheet.setContentView(view);
                sheet.setCancelable(cancelable);
                sheet.show();
            }
        }, onDelay ? 250 : 1);
    }

    /**
     * Builds the account id as key/short name/version. For example, "abc", "pro" and "2" give
     * "abc/pro/2", and verifyListener later takes "abc" from it as the key.
     */
    private void launchBilling() {

        List<String> ids;
        String result;

        showProgress(false, true);
        ids = new ArrayList<>();
        ids.add(AppConfig.getProductId());
        result = AppConfig.productKey;
        result += "/" + AppConfig.productShortName;
        result += "/" + AppConfig.productVersion;
        billing.launchPurchaseFlow(activity, ids,
                result, purchaseListener);
    }

    /**
     * Second server verification, done after Play acknowledgement; it uses the configured product
     * id rather than the purchase's own product list.
     */
    private void verifyToken(String purchaseToken) {

        ApiClient api;

        api = new ApiClient();
        showProgress(false, true);
        api.verify(skus.get(0), purchaseToken,
                true, verifyListener);
    }

    /**
     * forceLaunch becomes PurchaseCheckListener's acknowledged flag. With true, any matching
     * purchase is acknowledged; with false, only one that is already acknowledged and carries an
     * account id longer than 5 characters, otherwise a retry is offered.
     */
    void checkPurchase(boolean forceLaunch) {
        billing.restorePurchases(new PurchaseCheckListener(
                this, forceLaunch));
    }

    /**
     * Closes the sheet and the billing connection once; billing is then null, so a repeated call
     * does nothing.
     */
    public void release() {
        if (billing != null) {
            dismissDialog();
            billing.endConnection();
            billing = null;
        }
    }

    public void dismissDialog() {
        if (sheet != null) {
            sheet.dismiss();
        }
    }

    /**
     * Replaces any open sheet with the contact sheet, using the same dismiss-and-delay rule as the
     * other show methods.
     */
    public void showPostPurchase(boolean onDelay2) {

        boolean onDelay;

        onDelay = onDelay2;
        if (sheet.isShowing()) {
            dismissDialog();
            onDelay = true;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                DialogHelper.showContactSheet(activity);
            }
        }, onDelay ? 250 : 1);
    }

    /**
     * Entry point. It shows a cancelable progress view at once and looks for an owned purchase of
     * the configured product before deciding which step to run.
     */
    public void restorePurchase() {

        showProgress(true, false);
        billing.restorePurchases(new PurchaseListener() {

            @Override
            public void onLaunched() {

            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onPurchased(List<Purchase> purchases) {

                Purchase purchase = null;

                for (Purchase record : purchases) {

                    if (record.getProducts().contains(skus.get(0))) {

                        purchase = record;
                        break;
                    }
                }
                if (purchase != null) {
                    // An acknowledged purchase goes straight to the Play-side check; an
                    // unacknowledged one first goes through server verification.
                    if (purchase.isAcknowledged()) {
                        checkPurchase(false);
                    } else {
                        verifyPurchase(purchase);
                    }
                } else {
                    // With no matching purchase, the server status check runs, and a successful
                    // status leads to launching billing.
                    ApiClient api = new ApiClient();
                    api.fetchStatus(launchListener);
                }
            }

            @Override
            public void onError(String message) {
                // restorePurchases also reports "nothing owned" as an error, so that case takes
                // the same path to the status check.
                ApiClient api = new ApiClient();
                api.fetchStatus(launchListener);
            }
        });
    }
}
