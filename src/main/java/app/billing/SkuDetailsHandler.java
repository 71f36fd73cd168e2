/*
 * Handles each asynchronous SKU details response in a chained price query. It appends the results,
 * starts the next queued query through BillingHelper, and once the queue is empty turns the
 * collected details into price offers keyed by SKU. The offers are matched against the product map
 * carried by the PurchaseErrorCallback to build LicenseInfo entries, which go to the upgrade view.
 * For a missing or non-pro license with no stored in-app order, showRestoreProgress(false) is then
 * called. When no SKU prices come back, a load failure is reported instead.
 */
package app.billing;

import android.text.TextUtils;

import app.billing.model.InAppProduct;
import app.billing.model.License;
import app.billing.model.LicenseInfo;
import app.billing.model.LicenseType;
import app.billing.model.OrderInfo;
import app.billing.model.Product;
import app.billing.model.ProductGroup;
import app.billing.model.SubscriptionPeriod;
import app.billing.model.SubscriptionProduct;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import license.upgrade.billing.PabItemsLoadCallback;
import license.upgrade.billing.PurchaseErrorCallback;
import license.upgrade.view.UpgradeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetailsHandler implements SkuDetailsResponseListener {

    public final BillingHelper billingHelper;
    public final BillingHelper.PriceCallback priceCallback;
    /**
     * Shared by every handler in one chain, so each response adds to the same list.
     */
    public final List<SkuDetails> skuDetailsAccumulator;
    /**
     * Shared and consumed from the front, with each step removing the params it starts.
     */
    public final List<SkuDetailsParams> remainingParams;

    public SkuDetailsHandler(BillingHelper billingHelper, BillingHelper.PriceCallback priceCallback,
                             List<SkuDetails> skuDetailsAccumulator, List<SkuDetailsParams> remainingParams) {
        this.billingHelper = billingHelper;
        this.priceCallback = priceCallback;
        this.skuDetailsAccumulator = skuDetailsAccumulator;
        this.remainingParams = remainingParams;
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailInfos) {
        // Any non-zero code stops the chain at once and reports Misc, and details collected so far
        // are not used.
        if (responseCode != 0) {
            ((PurchaseErrorCallback) priceCallback).onPurchaseFailed(BillingHelper.BillingError.Misc);
            return;
        }

        BillingHelper.LOG.info("skuDetailsList :" + skuDetailInfos.toString());
        skuDetailsAccumulator.addAll(skuDetailInfos);
        if (remainingParams.size() > 0) {
            SkuDetailsParams remainingParam = remainingParams.get(0);
            // Removing the params before the call keeps the next handler from running the same
            // query again.
            remainingParams.remove(0);
            billingHelper.querySkuDetailsAsync(remainingParam, remainingParams, skuDetailsAccumulator, priceCallback);
        } else {
            BillingHelper.LOG.info("Get IAB SkuDetailInfos count: " + skuDetailsAccumulator.size());
            Map<String, LicenseInfo.Offer> priceMap = new HashMap<>();
            for (SkuDetails skuDetails : skuDetailsAccumulator) {
                LicenseInfo.Offer price = new LicenseInfo.Offer();
                price.currency = skuDetails.getPriceCurrencyCode();
                // the price in IabProduct model is micro price, so devide 1000,000 to real price
                price.price = skuDetails.getPriceAmountMicros() / 1E06;
                // Details without a SKU are dropped, and a duplicate SKU keeps the last price.
                if (!TextUtils.isEmpty(skuDetails.getSku())) {
                    priceMap.put(skuDetails.getSku(), price);
                }
            }

            PurchaseErrorCallback callback = (PurchaseErrorCallback) priceCallback;
            // An empty map, meaning no details or none with a SKU, skips to onItemsLoadFailed at
            // the end.
            if (priceMap.size() != 0) {
                // Build the license infos of the app's products that have a price
                List<LicenseInfo> licenseInfos = new ArrayList<>();
                // Walks the callback's product map, which is keyed by IAB product id. A product
                // with no returned price is logged and skipped.
                Iterator iterator = callback.extras.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String iabProductId = (String) entry.getKey();
                    Product product = (Product) entry.getValue();
                    LicenseInfo.Offer price = priceMap.get(iabProductId);
                    if (price == null) {
                        LicenseUpgradePresenter.logger.error("Get null priceInfo from iabProductId: " + iabProductId);
                        StringBuilder builder = new StringBuilder();
                        for (String productId : priceMap.keySet()) {
                            builder.append(productId);
                            builder.append(",");
                        }
                        FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
                        new IllegalStateException("Get null priceInfo from iabProductId: " + iabProductId + ", responseId: "
                                + builder);
                        Objects.requireNonNull(reporter);
                        continue;
                    }

                    LicenseInfo licenseInfo = null;
                    // Subscriptions copy their period and, when a free trial is supported, set
                    // autoRenew and take the trial days as graceDays. In-app products get a
                    // lifetime period.
                    if (product instanceof SubscriptionProduct) {
                        licenseInfo = new LicenseInfo(LicenseInfo.LicenseKind.ProSubs, price, iabProductId);
                        SubscriptionProduct subscriptionProduct = (SubscriptionProduct) product;
                        licenseInfo.period = subscriptionProduct.period;
                        if (subscriptionProduct.supportsFreeTrial) {
                            licenseInfo.autoRenew = true;
                            licenseInfo.graceDays = subscriptionProduct.freeTrialDays;
                        }
                    } else if (product instanceof InAppProduct) {
                        licenseInfo = new LicenseInfo(LicenseInfo.LicenseKind.ProInApp, price, iabProductId);
                        licenseInfo.period = new SubscriptionPeriod(SubscriptionPeriod.PeriodUnit.LIFETIME, 0);
                    }
                    if (licenseInfo != null) {
                        double discount = product.discountPercent;
                        // A discount of 0.001 or less is treated as none and leaves
                        // licenseInfo.discount unset.
                        if (discount > 0.001) {
                            licenseInfo.discount = discount;
                        }
                    }
                    licenseInfos.add(licenseInfo);
                }

                LicenseUpgradePresenter.UpgradeCallback loadListener = callback.callback;
                ProductGroup productGroup = callback.productType;
                UpgradeView view = (UpgradeView) ((PabItemsLoadCallback) loadListener).presenter.view;
                // With no view attached, the list is built but not shown.
                if (view != null) {
                    view.hideLoading();
                    view.showInventory(licenseInfos, productGroup);
                }

                License license = callback.presenter.license.getLicense();
                if (license != null) {
                    // A pro license returns here without calling showRestoreProgress.
                    if (LicenseType.isPro(license.getType())) {
                        return;
                    }
                    // A stored in-app order means the purchase is already known
                    PurchaseController store = callback.presenter.billingManager;
                    // The stored order JSON must contain order_id, iab_product_item_id and
                    // payment_id. A missing key is logged and counts as no order.
                    String orderInfoJson = store.prefs.getString(store.context, "pro_inapp_order_info", null);
                    OrderInfo orderInfo = null;
                    if (orderInfoJson != null) {
                        try {
                            JSONObject object = new JSONObject(orderInfoJson);
                            String orderId = object.getString("order_id");
                            String iabProductItemId = object.getString("iab_product_item_id");
                            String paymentId = object.getString("payment_id");
                            orderInfo = new OrderInfo();
                            orderInfo.title = iabProductItemId;
                            orderInfo.id = orderId;
                            orderInfo.token = paymentId;
                        } catch (JSONException e) {
                            PurchaseController.logger.errorThrowable(e);
                        }
                    }
                    if (orderInfo != null) {
                        return;
                    }
                }
                // Reached for a null license, or for a non-pro license with no stored order.
                callback.presenter.showRestoreProgress(false);
                return;
            }

            ((PabItemsLoadCallback) callback.callback).onItemsLoadFailed(new Exception("empty sku PriceInfos"));
        }
    }
}
