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
import app.support.ExceptionReporter;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import license.upgrade.billing.IabPriceLoadCallback;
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
    public final List<SkuDetails> skuDetailsAccumulator;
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
        if (responseCode != 0) {
            ((PurchaseErrorCallback) priceCallback).onPurchaseFailed(BillingHelper.BillingError.Misc);
            return;
        }

        BillingHelper.LOG.info("skuDetailsList :" + skuDetailInfos.toString());
        skuDetailsAccumulator.addAll(skuDetailInfos);
        if (remainingParams.size() > 0) {
            SkuDetailsParams remainingParam = remainingParams.get(0);
            remainingParams.remove(0);
            billingHelper.querySkuDetailsAsync(remainingParam, remainingParams, skuDetailsAccumulator, priceCallback);
        } else {
            BillingHelper.LOG.info("Get IAB SkuDetailInfos count: " + skuDetailsAccumulator.size());
            Map<String, LicenseInfo.Offer> priceMap = new HashMap<>();
            for (SkuDetails skuDetails : skuDetailsAccumulator) {
                LicenseInfo.Offer price = new LicenseInfo.Offer();
                price.currency = skuDetails.mParsedJson.optString("price_currency_code");
                // the price in IabProduct model is micro price, so devide 1000,000 to real price
                price.price = skuDetails.mParsedJson.optLong("price_amount_micros") / 1E06;
                if (!TextUtils.isEmpty(skuDetails.mParsedJson.optString("productId"))) {
                    priceMap.put(skuDetails.mParsedJson.optString("productId"), price);
                }
            }

            PurchaseErrorCallback callback = (PurchaseErrorCallback) priceCallback;
            if (priceMap.size() != 0) {
                // Build the license infos of the app's products that have a price
                List<LicenseInfo> licenseInfos = new ArrayList<>();
                Iterator iterator = callback.productMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String iabProductId = (String) entry.getKey();
                    Product product = (Product) entry.getValue();
                    LicenseInfo.Offer price = priceMap.get(iabProductId);
                    if (price == null) {
                        LicenseUpgradePresenter.LOG.error("Get null priceInfo from iabProductId: " + iabProductId);
                        StringBuilder builder = new StringBuilder();
                        for (String productId : priceMap.keySet()) {
                            builder.append(productId);
                            builder.append(",");
                        }
                        ExceptionReporter reporter = ExceptionReporter.getInstance();
                        new IllegalStateException("Get null priceInfo from iabProductId: " + iabProductId + ", responseId: "
                                + builder);
                        Objects.requireNonNull(reporter);
                        continue;
                    }

                    LicenseInfo licenseInfo = null;
                    if (product instanceof SubscriptionProduct) {
                        licenseInfo = new LicenseInfo(LicenseInfo.ItemType.ProSubs, price, iabProductId);
                        SubscriptionProduct subscriptionProduct = (SubscriptionProduct) product;
                        licenseInfo.subscriptionPeriod = subscriptionProduct.subscriptionPeriod;
                        if (subscriptionProduct.supportFreeTrial) {
                            licenseInfo.supportFreeTrial = true;
                            licenseInfo.freeTrialDays = subscriptionProduct.freeTrialDays;
                        }
                    } else if (product instanceof InAppProduct) {
                        licenseInfo = new LicenseInfo(LicenseInfo.ItemType.ProInApp, price, iabProductId);
                        licenseInfo.subscriptionPeriod = new SubscriptionPeriod(SubscriptionPeriod.PeriodType.LIFETIME, 0);
                    }
                    if (licenseInfo != null) {
                        double discount = product.discount;
                        if (discount > 0.001) {
                            licenseInfo.discount = discount;
                        }
                    }
                    licenseInfos.add(licenseInfo);
                }

                LicenseUpgradePresenter.PriceLoadListener loadListener = callback.loadListener;
                ProductGroup productGroup = callback.productGroup;
                UpgradeView view = (UpgradeView) ((IabPriceLoadCallback) loadListener).presenter.view;
                if (view != null) {
                    view.hideLoadingPrices();
                    view.showIabItems(licenseInfos, productGroup);
                }

                License license = callback.licenseController.licenseManager.getLicense();
                if (license != null) {
                    if (LicenseType.isPro(license.getType())) {
                        return;
                    }
                    // A stored in-app order means the purchase is already known
                    PurchaseInfoStore store = callback.licenseController.purchaseInfoStore;
                    String orderInfoJson = store.prefs.getString(store.context, "pro_inapp_order_info", null);
                    OrderInfo orderInfo = null;
                    if (orderInfoJson != null) {
                        try {
                            JSONObject object = new JSONObject(orderInfoJson);
                            String orderId = object.getString("order_id");
                            String iabProductItemId = object.getString("iab_product_item_id");
                            String paymentId = object.getString("payment_id");
                            orderInfo = new OrderInfo();
                            orderInfo.iabProductItemId = iabProductItemId;
                            orderInfo.orderId = orderId;
                            orderInfo.paymentId = paymentId;
                        } catch (JSONException e) {
                            PurchaseInfoStore.LOG.logException(e);
                        }
                    }
                    if (orderInfo != null) {
                        return;
                    }
                }
                callback.licenseController.checkPurchases(false);
                return;
            }

            ((IabPriceLoadCallback) callback.loadListener).onLoadFailed(new Exception("empty sku PriceInfos"));
        }
    }
}
