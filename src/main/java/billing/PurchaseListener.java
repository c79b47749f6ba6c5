/*
 * Receives purchase-flow events: launch, user cancel, purchases found, or an error message.
 */
package billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseListener {

    void onLaunched();

    void onCancelled();

    void onPurchased(List<Purchase> purchases);

    void onError(String message);
}
