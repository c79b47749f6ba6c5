/*
 * Retry action that reruns the purchase check with the same forced-acknowledgement flag as the
 * listener that offered it.
 */
package billing;

class AcknowledgeRetry implements Runnable {
    final PurchaseCheckListener checkListener;

    AcknowledgeRetry(PurchaseCheckListener listener) {
        this.checkListener = listener;
    }

    @Override
    public void run() {
        checkListener.flow.checkPurchase(checkListener.acknowledged);
    }
}
