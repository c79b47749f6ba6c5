/*
 * Reports whether the billing client connected, or why it could not.
 */
package billing;

public interface ConnectCallback {

    void onConnected();

    void onError(String message);
}
