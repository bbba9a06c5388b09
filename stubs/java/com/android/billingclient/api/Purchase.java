/* Stand-in for Google Play Billing 3.x (served only by Google's own repository): the members the app calls. Product details come from products.json beside it; every purchase answers unpaid unless a test marks the product paid. */
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final String purchaseToken;

    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
