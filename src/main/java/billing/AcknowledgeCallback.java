/*
 * Receives the outcome of acknowledging one purchase, identified by its token.
 */
package billing;

public interface AcknowledgeCallback {

    void onAcknowledged(String purchaseToken);

    void onAcknowledgeError(String purchaseToken, String message);
}
