/*
 * Stand-in for Google Play Billing, which is not served here: only the classes and members the app
 * calls. It owns no purchase, and a launched purchase flow ends unpaid (cancelled).
 */
package com.android.billingclient.api;

import java.util.List;

/** An owned purchase; this stand-in never makes one. */
public class Purchase {
    private final List<String> products;
    private final String purchaseToken;
    private final boolean acknowledged;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(List<String> products, String purchaseToken, boolean acknowledged, String accountId) {
        this.products = products;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
        this.accountIdentifiers = new AccountIdentifiers(accountId);
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
