/*
 * Stand-in for Play Billing 1.x's BillingClient (Play Billing is not served by the Maven registry),
 * with only the members the app calls. There is no store here: the client sets up, owns no
 * purchases, knows no products and answers every purchase flow as not paid (ERROR), unless a test's
 * own call to setKnownProducts or setPurchaseAnswer says otherwise. Answers come on the main thread,
 * as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BillingClient {

    /** The response the stand-in gives to a purchase flow when no test has set one: not paid. */
    static final int NOT_PAID_RESPONSE = 6;

    static final List<SkuDetails> knownProducts = Collections.synchronizedList(new ArrayList<SkuDetails>());
    static volatile int purchaseResponse = NOT_PAID_RESPONSE;
    static volatile List<Purchase> purchaseAnswer;

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract int launchBillingFlow(Activity activity, BillingFlowParams params);

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClientImpl(context, listener);
        }
    }

    /** Stand-in only: the products the store knows, with their prices, as a test sets them. */
    public static void setKnownProducts(List<SkuDetails> products) {
        knownProducts.clear();
        knownProducts.addAll(products);
    }

    /** Stand-in only: the store's answer to the following purchase flows, as a test sets it. */
    public static void setPurchaseAnswer(int responseCode, List<Purchase> purchases) {
        purchaseResponse = responseCode;
        purchaseAnswer = purchases;
    }

    /** Stand-in only: back to a store that knows no products and answers purchases as not paid. */
    public static void resetStandIn() {
        knownProducts.clear();
        purchaseResponse = NOT_PAID_RESPONSE;
        purchaseAnswer = null;
    }
}
