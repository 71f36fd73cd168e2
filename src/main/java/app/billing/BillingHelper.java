/*
 * Wraps a Play BillingClient and tracks its setup state, so an owned-purchase query made before
 * setup ends is parked in pendingQueryListener and later run by SetupListener. Purchase results
 * arrive through purchasesUpdatedListener, which checks the first purchase's signature against the
 * configured public key and reports once to purchaseListener. Price queries split products into
 * in-app and subscription SKU lists and chain two asynchronous detail queries through
 * SkuDetailsHandler, which collects both results for the price callback. dispose ends the
 * connection and marks the helper Disposed, so later queries fail.
 */
package app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import app.billing2.LicenseConfig;
import app.billing.model.Product;
import app.billing.model.ProductType;
import app.billing.sku.BillingSettings;
import app.billing.sku.SkuDetailsLists;
import app.support.Logger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import license.upgrade.billing.PurchaseErrorCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Wraps the billing client: sets it up, queries the owned purchases and queries the prices of IAB products.
 */
public class BillingHelper {
    public static final Logger LOG = Logger.create(Logger.xorDecode(""));

    public enum BillingError {
        ServiceUnavailable,
        BillingUnavailable,
        Misc
    }

    public interface PriceCallback {
        void onPurchaseFailed(BillingError error);
    }

    public interface QueryInventoryListener {
        void onQuerySuccess(SkuDetailsLists iabProductsList);

        void onQueryFailed(BillingError error);
    }

    public interface PurchaseListener {
        void onPurchaseSuccess(Purchase purchase);

        void onPurchaseError(int billingResponseCode);
    }

    /**
     * Lifecycle of the client: queryPrice treats Inited and SettingUp as waiting, SetupFailed and
     * Disposed as final, and runs a query at once only in SetupSucceeded.
     */
    public enum BillingState {
        Inited,
        SettingUp,
        SetupFailed,
        SetupSucceeded,
        Disposed
    }

    public Context appContext;
    public BillingSettings config;
    /**
     * Volatile so a state written by SetupListener is visible to queryPrice callers on other
     * threads.
     */
    public volatile BillingState clientState;

    public String developerPayload;

    /**
     * Holds at most one deferred owned-purchases query, and dispose clears it without any
     * callback.
     */
    public QueryInventoryListener pendingQueryListener;

    // The just triggered purchase task, for purchases successful callback.
    public PurchaseListener purchaseListener;
    /**
     * Reports each purchase update once to purchaseListener and then clears it, so an update that
     * arrives while no purchase task is waiting is only logged.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            LOG.info("PurchasesUpdatedListener responseCode: " + responseCode);
            // Success needs both response code 0 and a non-null list, and only the first purchase
            // in the list is checked.
            if (responseCode == 0 && purchases != null) {
                Purchase purchase = purchases.size() > 0 ? purchases.get(0) : null;
                if (purchaseListener != null) {
                    if (purchase == null) {
                        // An empty success list is reported to the waiting listener as error code
                        // 6.
                        purchaseListener.onPurchaseError(6);
                        purchaseListener = null;
                        return;
                    }

                    // A missing public key throws instead of reporting an error, so config.key
                    // must be set before any purchase completes.
                    if (TextUtils.isEmpty(config.key)) {
                        throw new RuntimeException("Your app's public key is invalid");
                    }
                    boolean isValid = false;
                    // An IOException from verification leaves isValid false, so that purchase is
                    // reported as an error.
                    try {
                        isValid = LicenseConfig.verifyPurchase(config.key, purchase.getOriginalJson(), purchase.getSignature());
                    } catch (IOException e) {
                        Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
                    }

                    if (isValid) {
                        purchaseListener.onPurchaseSuccess(purchase);
                    } else {
                        LOG.error("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                        // A bad signature is reported with the original response code, which is
                        // always 0 on this path.
                        purchaseListener.onPurchaseError(responseCode);
                    }

                    purchaseListener = null;
                }
            } else {
                // A failure, or a null list, with no purchase task waiting is dropped.
                if (purchaseListener == null) {
                    return;
                }

                purchaseListener.onPurchaseError(responseCode);
                purchaseListener = null;
            }

        }
    };

    // After the setup finished, these products are the first whose prices are queried.
    public List<Product> productsToQuery;
    public PriceCallback queryCallback;

    public BillingClient billingClient;

    /**
     * The settings and the stored context use the application context, while the builder gets the
     * given context and sends every purchase result to purchasesUpdatedListener.
     */
    public BillingHelper(Context context, String base64EncodedPublicKey, String developerPayload) {
        appContext = context.getApplicationContext();

        config = new BillingSettings(context.getApplicationContext(), base64EncodedPublicKey);

        // The client is built but not connected here, and the state stays Inited until
        // SetupListener records the setup result.
        clientState = BillingState.Inited;
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).build();

        this.developerPayload = developerPayload;
    }

    /**
     * Ends the connection only when the client reports ready. The state becomes Disposed either
     * way, so queryPrice then fails at once.
     */
    public void dispose() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();

            this.billingClient = null;
        }

        clientState = BillingState.Disposed;
        pendingQueryListener = null;
    }

    /**
     * Query the InApp Product price async, callback will be called if query success or fail.
     *
     * @param productsToQuery to query.
     * @param queryCallback   send response to.
     */
    public final void querySkuPrices(List<Product> productsToQuery, PriceCallback queryCallback) {
        List<String> subsSkus = new ArrayList<>();
        List<String> inappSkus = new ArrayList<>();

        // Every product whose type is not INAPP is treated as a subscription.
        for (Product product : productsToQuery) {
            // Determine app product's product type: InApp or Subscription
            ProductType productType = product.getType();
            String itemId = product.productId;
            if (productType == ProductType.INAPP) {
                inappSkus.add(itemId);
            } else {
                subsSkus.add(itemId);
            }
        }

        List<SkuDetails> observableSkuDetailInfos = new ArrayList<>();
        List<SkuDetailsParams> queryParamList = new ArrayList<>();
        // Query Inapp IabProduct Price first, after that the Subscription IabProduct Price will be queried.
        SkuDetailsParams inappParams = SkuDetailsParams.newBuilder().setSkusList(inappSkus).setType("inapp").build();
        SkuDetailsParams subsParams = SkuDetailsParams.newBuilder().setSkusList(subsSkus).setType("subs").build();
        // Only the subscription params go into the pending list. The in-app params run first, and
        // SkuDetailsHandler pops the subs params next. With two in-app products and one
        // subscription, the first call asks for two SKUs, the second for one, and prices are built
        // from all three collected details.
        queryParamList.add(subsParams);
        querySkuDetailsAsync(inappParams, queryParamList, observableSkuDetailInfos, queryCallback);
    }

    /**
     * Query user's owned Purchases info, fails if the billing client is not available.
     * This purchases means in-app purchased or subscribed product.
     *
     * @param queryListener will be called after the owned purchases query complete.
     */
    public final void queryOwnedPurchases(QueryInventoryListener queryListener) {
        // Without a client the listener fails with Misc. Otherwise both queries return their
        // results directly, and onQuerySuccess is called before this method returns.
        if (billingClient == null) {
            queryListener.onQueryFailed(BillingError.Misc);
            return;
        }

        List<Purchase> inAppItems = new ArrayList<>();
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
        // A non-zero code or a null list leaves that type's list empty and does not fail the whole
        // query, so a failed in-app lookup still reports subscriptions.
        if (purchasesResult.getResponseCode() == 0) {
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            if (purchasesList != null) {
                inAppItems = purchasesList;
            }
        }

        List<Purchase> subscriptionItems = new ArrayList<>();
        purchasesResult = billingClient.queryPurchases("subs");
        if (purchasesResult.getResponseCode() == 0) {
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            if (purchasesList != null) {
                subscriptionItems = purchasesList;
            }
        }

        SkuDetailsLists iabProductsList = new SkuDetailsLists(inAppItems, subscriptionItems);
        queryListener.onQuerySuccess(iabProductsList);
    }

    /**
     * Runs one detail query. The handler carries the accumulator and the remaining params so that
     * it can call back here for the next one. The callback must be a PurchaseErrorCallback, since
     * both this failure path and the handler cast it.
     */
    public final void querySkuDetailsAsync(SkuDetailsParams subsQueryParams, List<SkuDetailsParams> queryParamList,
                                           List<SkuDetails> skuDetailsList, PriceCallback callback) {
        if (billingClient == null) {
            ((PurchaseErrorCallback) callback).onPurchaseFailed(BillingError.Misc);
            return;
        }

        SkuDetailsHandler skuDetailsHandler = new SkuDetailsHandler(this, callback, skuDetailsList, queryParamList);
        billingClient.querySkuDetailsAsync(subsQueryParams, skuDetailsHandler);
    }

    /**
     * Queries the owned purchases, or defers the query until the setup is complete.
     *
     * @param queryListener will be called after the condition check.
     */
    public void queryPrice(QueryInventoryListener queryListener) {
        if ((clientState == BillingState.SetupFailed || clientState == BillingState.Disposed)) {
            String logMsg = "queryPrice failed, mIabClientState: " + clientState;
            LOG.error(logMsg);
            queryListener.onQueryFailed(BillingError.Misc);
        } else if ((clientState == BillingState.Inited || clientState == BillingState.SettingUp)) {
            LOG.info("IabHelper is not setup, do query after setup complete");
            // Only one listener is kept, so a second call before setup ends replaces the first,
            // which then never hears back.
            this.pendingQueryListener = queryListener;
        } else if (clientState == BillingState.SetupSucceeded) {
            this.queryOwnedPurchases(queryListener);
        }
    }
}
