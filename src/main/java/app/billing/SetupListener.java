/*
 * Receives the billing client's setup result and records it in the helper's clientState. On
 * failure it fails the deferred owned-purchases query; on success it runs the queued price query
 * and then the deferred one.
 */
package app.billing;

import com.android.billingclient.api.BillingClientStateListener;

public class SetupListener implements BillingClientStateListener {

    public final BillingHelper billingHelper;

    public SetupListener(BillingHelper billingHelper) {
        this.billingHelper = billingHelper;
    }

    @Override
    public void onBillingSetupFinished(int billingResponse) {
        BillingHelper.LOG.debug("Setup finished.");
        if (billingResponse != 0) {
            BillingHelper.LOG.error("Problem setting up in-app billing: " + billingResponse);
            billingHelper.clientState = BillingHelper.BillingState.SetupFailed;
            BillingHelper.BillingError error = BillingHelper.BillingError.Misc;
            // Code 3 maps to BillingUnavailable, 2 to ServiceUnavailable, and any other non-zero
            // code to Misc.
            if (billingResponse == 3) {
                error = BillingHelper.BillingError.BillingUnavailable;
            } else if (billingResponse == 2) {
                error = BillingHelper.BillingError.ServiceUnavailable;
            }

            if (billingHelper.pendingQueryListener != null) {
                billingHelper.pendingQueryListener.onQueryFailed(error);
            }

        } else if (billingHelper.billingClient != null) {
            billingHelper.clientState = BillingHelper.BillingState.SetupSucceeded;

            // Prices are queried only when both products and a callback were stored beforehand.
            // The pending listener is cleared after its query, so it runs once.
            if (billingHelper.productsToQuery != null && billingHelper.queryCallback != null) {
                BillingHelper.LOG.info("To Query Multiple Iab Products Price");
                billingHelper.querySkuPrices(billingHelper.productsToQuery, billingHelper.queryCallback);
            }

            if (billingHelper.pendingQueryListener != null) {
                billingHelper.queryOwnedPurchases(billingHelper.pendingQueryListener);
                billingHelper.pendingQueryListener = null;
            }
        }
    }
}
