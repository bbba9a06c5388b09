/* Stand-in for Google Play Billing 3.x (served only by Google's own repository): the members the app calls. Product details come from products.json beside it; every purchase answers unpaid unless a test marks the product paid. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
