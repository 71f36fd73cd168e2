/*
 * Pairs the Play Billing purchases of in-app products with those of subscriptions, as two lists
 * stored as given.
 */
package app.billing.sku;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class SkuDetailsLists {
    public List<Purchase> inAppDetails, subsDetails;

    public SkuDetailsLists(List<Purchase> inAppDetails, List<Purchase> subsDetails) {
        this.inAppDetails = inAppDetails;
        this.subsDetails = subsDetails;
    }
}
