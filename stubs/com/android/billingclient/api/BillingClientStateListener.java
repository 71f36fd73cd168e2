/*
 * Stand-in for Play Billing 1.x's BillingClientStateListener, with only the member the app
 * implements.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
