/*
 * Wraps the Play Billing client so that every operation first passes through connect, which reuses
 * a ready client or starts a new connection. Product ids are turned into details, and those
 * details are turned into a launched purchase screen. The purchase result arrives later on the
 * client's update listener and is routed to whichever PurchaseListener was stored when the launch
 * succeeded. Acknowledgement and the query of owned purchases report back through their own
 * callbacks. The library's response code 0 (OK) is the only success; 1 (user cancelled) is singled
 * out only for purchase updates.
 */
package billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

public class BillingManager {

    /**
     * Built once in the constructor with the shared update listener; its connection state decides
     * whether connect starts a new connection.
     */
    BillingClient client;
    /**
     * Target for purchase updates; stays null until a launch succeeds, so updates that arrive
     * before then reach no listener.
     */
    PurchaseListener listener = null;
    /**
     * The library's one-time product type, used for both product-details queries and
     * owned-purchase queries.
     */
    String productType = "inapp";

    public BillingManager(Context context) {

        PurchasesUpdatedListener updatedListener;

        updatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(
                    BillingResult billingResult, List<Purchase> list
            ) {
                // OK with at least one purchase means success; OK with a null or empty list falls
                // through to the generic error branch.
                if (billingResult.getResponseCode() == 0
                        && list != null && list.size() > 0) {
                    if (listener != null) {
                        listener.onPurchased(list);
                    }
                } else if (billingResult.getResponseCode() == 1) {
                    if (listener != null) {
                        listener.onCancelled();
                    }
                } else {
                    if (listener != null) {
                        listener.onError("Unable to complete payment");
                    }
                }
            }
        };
        // Pending purchases are enabled, so purchases that are not yet paid are also delivered to
        // updatedListener.
        client = BillingClient.newBuilder(context)
                .enablePendingPurchases().setListener(updatedListener)
                .build();
    }

    /**
     * Connects first, so a connection failure surfaces as onAcknowledgeError carrying the
     * connection message and the purchase's token.
     */
    public void acknowledgePurchase(
            Purchase purchase, AcknowledgeCallback callback
    ) {
        connect(new ConnectCallback() {
            @Override
            public void onConnected() {

                AcknowledgePurchaseParams params;
                AcknowledgePurchaseResponseListener listener;

                params = AcknowledgePurchaseParams
                        .newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(
                            BillingResult billingResult) {
                        String purchaseToken = purchase.getPurchaseToken();
                        // Only OK counts as acknowledged; any other code is reported with a fixed
                        // message, and the library's own message is dropped.
                        if (billingResult.getResponseCode() == 0) {
                            if (callback != null) {
                                callback.onAcknowledged(purchaseToken);
                            }
                        } else {
                            if (callback != null) {
                                callback.onAcknowledgeError(
                                        purchaseToken,
                                        "Failed to acknowledge purchase"
                                );
                            }
                        }
                    }
                };
                client.acknowledgePurchase(params, listener);
            }

            @Override
            public void onError(String message) {

                if (callback != null) {
                    callback.onAcknowledgeError(
                            purchase.getPurchaseToken(), message
                    );
                }
            }
        });
    }

    /**
     * Calls onConnected at once, on the caller's thread, when the client is already ready;
     * otherwise the result arrives asynchronously from the state listener.
     */
    public void connect(ConnectCallback callback) {

        BillingClientStateListener listener;

        if (client.isReady()) {

            if (callback != null) {
                callback.onConnected();
            }
            return;
        }

        listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(
                    BillingResult billingResult
            ) {
                // A failed setup and a later disconnect report the same message, so a callback
                // that has already connected can still receive onError afterwards.
                if (billingResult.getResponseCode() == 0) {
                    if (callback != null) {
                        callback.onConnected();
                    }
                } else {
                    if (callback != null) {
                        callback.onError("Failed to connect to google play billing");
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

                if (callback != null) {
                    callback.onError("Failed to connect to google play billing");
                }
            }
        };
        // Returns immediately; the callback fires only when setup finishes or the service
        // disconnects.
        client.startConnection(listener);
    }

    public void endConnection() {

        client.endConnection();
    }

    /**
     * Loads the product details first and builds one ProductDetailsParams per returned product.
     * The account id travels with the flow and comes back on the purchase. The purchase result
     * itself arrives through the update listener, not here.
     */
    public void launchPurchaseFlow(Activity activity, List<String> skuList,
                                   String accountId, PurchaseListener listener) {
        queryProductDetails(skuList, new ProductsCallback() {
            @Override
            public void onProductsLoaded(
                    List<ProductDetails> list) {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
                ImmutableList<BillingFlowParams.ProductDetailsParams> productParams;

                productDetailsParamsList = new ArrayList<>();
                // queryProductDetails calls onProductsLoaded only with a non-empty list, so at
                // least one product is added.
                for (ProductDetails value : list) {

                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(value).build()
                    );
                }

                productParams = ImmutableList.copyOf(productDetailsParamsList);
                // accountId is passed to the flow builder; PurchaseFlow reads the first "/" part
                // of the purchase's obfuscated account id as the key.
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(accountId).setProductDetailsParamsList(productParams)
                        .build();

                // A successful launch only means the purchase screen opened; completion,
                // cancellation and failure come later through updatedListener.
                BillingResult billingResult = client
                        .launchBillingFlow(activity, params);
                if (billingResult.getResponseCode() == 0) {

                    if (listener != null) {
                        listener.onLaunched();
                    }
                    // Stored only after a successful launch, replacing any earlier listener; that
                    // listener then receives every later purchase update.
                    BillingManager.this.listener = listener;
                } else {

                    if (listener != null) {
                        listener.onError("Failed to launch google pay");
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }
        });
    }

    /**
     * Builds one product entry of productType per id and asks for all of them in a single
     * asynchronous query.
     */
    public void queryProductDetails(
            List<String> idList, ProductsCallback callback
    ) {
        connect(new ConnectCallback() {
            @Override
            public void onConnected() {

                ImmutableList<QueryProductDetailsParams.Product> products;
                List<QueryProductDetailsParams.Product> products2 = new ArrayList<>();

                for (String id : idList) {
                    QueryProductDetailsParams.Product detailsParams;

                    detailsParams = QueryProductDetailsParams.Product
                            .newBuilder().setProductId(id).setProductType(productType).build();
                    products2.add(detailsParams);
                }

                products = ImmutableList.copyOf(products2);

                QueryProductDetailsParams productDetailsParams;

                productDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(products).build();

                ProductDetailsResponseListener listener;

                listener = new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> list) {

                        // Nothing is reported without a callback, so the query result is
                        // discarded.
                        if (callback == null) return;

                        // OK with a non-empty list loads the products; OK with an empty list, for
                        // example when none of the ids exist, gives "No product is available.";
                        // any other outcome is a generic failure.
                        if (billingResult.getResponseCode() == 0 && list != null) {
                            if (list.size() != 0) {
                                callback.onProductsLoaded(list);
                            } else {
                                callback.onError("No product is available.");
                            }
                        } else {
                            callback.onError("Failed to retrieve product details");
                        }
                    }
                };

                client.queryProductDetailsAsync(productDetailsParams, listener);
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }

    /**
     * Queries the purchases the user already owns of productType. The listener is invoked on the
     * query result without a null check, so callers must supply one.
     */
    public void restorePurchases(PurchaseListener listener) {
        connect(new ConnectCallback() {
            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }

            @Override
            public void onConnected() {

                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(productType).build();
                PurchasesResponseListener purchasesResponseListener;
                purchasesResponseListener = new PurchasesResponseListener() {
                    @Override
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List list) {

                        // An OK response with no owned purchases is also sent to onError, so
                        // "nothing owned" and a failed query reach the caller the same way.
                        if (billingResult.getResponseCode() == 0
                                && list != null && list.size() > 0) {
                            listener.onPurchased(list);
                        } else {
                            listener.onError("You have not purchased and product yet");
                        }
                    }
                };
                client.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
            }
        });
    }
}
