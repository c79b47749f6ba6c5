/*
 * Stand-in for Google Play Billing, which is not served here: only the classes and members the app
 * calls. It owns no purchase, and a launched purchase flow ends unpaid (cancelled).
 */
package com.android.billingclient.api;

public class ProductDetails {
    final String productId;
    final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
