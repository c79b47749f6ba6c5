package billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

// Finds the purchase of the product and acknowledges it, or offers a retry while it is still pending
class PurchaseCheckListener implements PurchaseListener {

    final PurchaseFlow flow;
    final boolean acknowledged;

    PurchaseCheckListener(PurchaseFlow flow, boolean acknowledged) {
        this.flow = flow;
        this.acknowledged = acknowledged;
    }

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
            if (record.getProducts().contains(flow.skus.get(0))) {
                purchase = record;
                break;
            }
        }
        // Overwritten even with null when no matching purchase exists.
        flow.pendingPurchase = purchase;
        if (purchase != null) {

            String token = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            // Acknowledges when forced, or when the purchase is acknowledged and its account value
            // is longer than 5 characters.
            if (acknowledged || (purchase.isAcknowledged() && token != null && token.length() > 5)) {
                flow.billing.acknowledgePurchase(purchase, flow.ackListener);
            } else {
                flow.showRetry("It appears payment acknowledgement is still pending. " +
                        "Please retry.", "Processing Purchase", true, true,
                        new AcknowledgeRetry(this));
            }
        } else {
            // Also reached if no owned purchase matches the configured product.
            flow.showMessage("No payment has been made", "Processing Purchase",
                    true, true);
        }
    }

    @Override
    public void onError(String message) {
        flow.showMessage(message, "Processing Purchase", true, true);
    }
}
