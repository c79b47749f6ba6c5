/*
 * Stand-in for Google Play Billing, which is not served here: only the classes and members the app
 * calls. It owns no purchase, and a launched purchase flow ends unpaid (cancelled).
 */
package com.android.billingclient.api;

public class BillingResult {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_NOT_OWNED = 8;

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
