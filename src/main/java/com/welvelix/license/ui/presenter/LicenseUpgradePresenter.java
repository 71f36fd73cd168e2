package com.welvelix.license.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import app.support.config.BillingKeys;
import app.support.config.RegionUtils;
import lib.billing.client.api.BillingFlowParams;
import lib.billing.client.api.Purchase;
import app.support.Logger;
import app.support.TaskExecutor;
import d.i.a.analytics.AnalyticsManager;
import lib.common.base.market.mvp.presenter.BasePresenter;
import app.remoteconfig.RemoteConfigManager;
import app.system.AppUtils;
import lib.core.license.LicenseConfig;
import app.billing.BillingHelper;
import app.billing.LicenseManager;
import app.billing.PurchaseController;
import app.billing.SetupListener;
import lib.core.license.billing.iab.Inventory;
import lib.core.license.billing.model.BillingPeriod;
import lib.core.license.billing.model.IabItemInfo;
import lib.core.license.billing.model.IabItemInfoListSummary;
import app.billing.model.License;
import app.billing.model.LicenseInfo;
import app.billing.model.LicenseType;
import app.billing.model.LifetimeLicense;
import app.billing.model.PayMethod;
import app.billing.model.PaymentState;
import app.billing.model.PurchaseSource;
import lib.core.license.ui.activity.UpgradeContext;
import lib.core.license.ui.contract.UpgradePresenter;
import license.upgrade.view.UpgradeView;
import license.upgrade.billing.EmptyBillingCallback;
import license.upgrade.billing.InAppPurchaseListener;
import license.upgrade.billing.InventoryQueryCallback;
import license.upgrade.billing.PabItemsLoadCallback;
import license.upgrade.billing.PurchaseErrorCallback;
import license.upgrade.billing.SubsPurchaseListener;
import license.upgrade.billing.UpgradeViewCallback;
import vpn.xnetwork.application.MainApplication;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseUpgradePresenter extends BasePresenter<UpgradeView> implements UpgradePresenter {
    public static final Logger logger = Logger.create("LicenseUpgradePresenter");

    public LicenseManager license;
    public PurchaseController billingManager;
    public BillingHelper billingHelper;
    public Handler handler;

    public static void handleIabProInAppPurchaseInfo(LicenseUpgradePresenter presenter, Purchase purchase) {
        String orderId = purchase.getOrderId();
        String iabProItem = purchase.getSku();
        String purchaseToken = purchase.getPurchaseToken();
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(iabProItem) || TextUtils.isEmpty(purchaseToken)) {
            return;
        }

        PurchaseController controller = presenter.billingManager;
        controller.config.setValue(controller.context, "backup_pro_inapp_iab_order_info", iabProItem + "|" + purchaseToken);
        JSONObject orderInfo = new JSONObject();
        try {
            orderInfo.put("order_id", orderId);
            orderInfo.put("iab_product_item_id", iabProItem);
            orderInfo.put("payment_id", purchaseToken);
            controller.config.setValue(controller.context, "pro_inapp_order_info", orderInfo.toString());
        } catch (JSONException e) {
            PurchaseController.logger.errorThrowable(e);
        }

        presenter.billingManager.setUserPurchaseTracked(false);
        String appId = LicenseConfig.isInited() ? "31" : null;
        presenter.billingManager.trackPurchaseAsync(appId, PayMethod.PlayInapp,
                orderId, purchaseToken, LicenseConfig.getRegion(), null);

        License newLicense = new LifetimeLicense();
        newLicense.purchaseSource = PurchaseSource.PLAY_PRO_IAB;
        newLicense.paymentState = PaymentState.OK;
        presenter.license.updateLicense(newLicense);

        final UpgradeView view = presenter.view;
        if (view != null) {
            view.showPurchaseSuccess();
        }
    }

    public static void handleIabProSubPurchaseInfo(LicenseUpgradePresenter presenter, Purchase purchase) {
        logger.info("====> handleIabProSubPurchaseInfo " + purchase.originalJson);

        String orderId = purchase.getOrderId();
        String sku = purchase.getSku();
        String purchaseToken = purchase.getPurchaseToken();
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(sku) || TextUtils.isEmpty(purchaseToken)) {
            return;
        }

        final UpgradeView view = presenter.view;
        if (view != null) {

            view.showSuccessMessage("querying_iab_sub_item");

            PurchaseController controller = presenter.billingManager;
            controller.config.setValue(controller.context, "backup_pro_subs_order_info", sku + "|" + purchaseToken);
            JSONObject orderInfo = new JSONObject();
            try {
                orderInfo.put("order_id", orderId);
                orderInfo.put("iab_product_item_id", sku);
                orderInfo.put("payment_id", purchaseToken);
                controller.config.setValue(controller.context, "pro_inapp_order_info", orderInfo.toString());
            } catch (JSONException e) {
                PurchaseController.logger.errorThrowable(e);
            }

            // Start to track
            presenter.billingManager.setUserPurchaseTracked(false);
            String appId = LicenseConfig.isInited() ? "31" : null;
            presenter.billingManager.trackPurchaseAsync(appId, PayMethod.PlaySubs,
                    orderId, purchaseToken, LicenseConfig.getRegion(), new EmptyBillingCallback(presenter));

            // Start to query
            UpgradeViewCallback queryCallback = new UpgradeViewCallback(presenter, view);
            PurchaseController.VerifySubsPurchaseTask task = new PurchaseController.VerifySubsPurchaseTask(
                    controller.context, purchase.parsedJson.optString("packageName"), purchase.getSku(),
                    purchase.getPurchaseToken());
            task.callback = queryCallback;
            TaskExecutor.executeOnPool(task);
        }
    }

    @Override
    public void attachView(UpgradeView view) {
        license = LicenseManager.getInstance(view.getContext());
        billingManager = PurchaseController.getInstance(view.getContext());
        Context context = view.getContext();
        String base64PublicKey = LicenseConfig.isInited() ? BillingKeys.base64PublicKey : null;
        String region = LicenseConfig.isInited()
                ? RegionUtils.getRegion((MainApplication) context.getApplicationContext()) : null;
        BillingHelper helper = new BillingHelper(context, base64PublicKey, region);
        billingHelper = helper;

        if (helper.billingClient != null) {
            BillingHelper.logger.info("start IabHelper");
            helper.state = BillingHelper.BillingState.SettingUp;
            boolean unsupportedRegion = false;
            if (helper.region != null) {
                PurchaseController.getInstance(helper.context);
                unsupportedRegion = "cn".equalsIgnoreCase(helper.region);
            }
            boolean connecting = false;
            if (unsupportedRegion) {
                BillingHelper.logger.debug("Skip PlayBilling not supported region");
            } else {
                try {
                    helper.billingClient.startConnection(new SetupListener(helper));
                    connecting = true;
                } catch (Exception e) {
                    BillingHelper.logger.error("IabHelper setup :", e);
                }
            }
            if (!connecting) {
                helper.state = BillingHelper.BillingState.SetupFailed;
            }
        }
        handler = new Handler();
    }

    @Override
    public void onStart() {
        // Do nothing
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onStop() {
        // Do nothing
    }

    @Override
    public void dispose() {
        try {
            billingHelper.dispose();
        } catch (Exception e) {
            logger.errorThrowable(e);
        }
    }

    public void startPurchase(final LicenseInfo licenseInfo) {
        final UpgradeView view = this.view;
        if (view == null) {
            return;
        }

        if (licenseInfo == null) {
            logger.warn("Sku is not loaded, load sku before start purchase!");
            return;
        }

        if (licenseInfo.kind == LicenseInfo.LicenseKind.ProSubs) {
            if (view == null) {
                return;
            }

            AnalyticsManager.getInstance().sendEvent("iab_sub_pay_click", AnalyticsManager.EventParams.createValueMap("start_pay"));

            final License currentLicense = license.getLicense();
            if (currentLicense != null && LicenseType.isPro(currentLicense.getLicenseType())) {
                logger.info("License has already been Pro, skip the purchase action and refresh ui");
                view.showPurchaseSuccess();
                return;
            }

            String iabSubItem = (String) licenseInfo.payload;
            logger.info("Play pay for the iabSubProduct: " + iabSubItem);
            HashMap<String, String> payStartParams = new HashMap<>();
            payStartParams.put("where", "from_upgrade_sub");
            AnalyticsManager.getInstance().sendEvent("iab_sub_pay_start", payStartParams);
            HashMap<String, String> checkoutParams = new HashMap<>();
            checkoutParams.put("where", "from_upgrade_sub");
            AnalyticsManager.getInstance().sendEvent("begin_checkout", checkoutParams);

            BillingHelper helper = billingHelper;
            SubsPurchaseListener purchaseListener = new SubsPurchaseListener(this);
            helper.purchaseListener = purchaseListener;
            BillingFlowParams flowParams = new BillingFlowParams();
            flowParams.sku = iabSubItem;
            flowParams.skuType = "subs";
            int responseCode = helper.billingClient.launchBillingFlow((Activity) view, flowParams);
            BillingHelper.logger.info("Play pay result : " + responseCode);
            if (responseCode != 0) {
                purchaseListener.onPurchaseError(responseCode);
                helper.purchaseListener = null;
            }
        } else {
            if (view == null) {
                return;
            }

            final License currentLicense = license.getLicense();
            if (currentLicense != null && LicenseType.isPro(currentLicense.getLicenseType())) {
                logger.info("License has already been Pro, skip the purchase action and refresh ui");
                view.showPurchaseSuccess();
                return;
            }

            String iabInAppItem = (String) licenseInfo.payload;
            logger.info("Play pay for the iabProduct: " + iabInAppItem);
            AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_click", AnalyticsManager.EventParams.createValueMap("start_pay"));
            HashMap<String, String> payStartParams = new HashMap<>();
            payStartParams.put("where", "from_upgrade_pro");
            AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_start", payStartParams);
            HashMap<String, String> checkoutParams = new HashMap<>();
            checkoutParams.put("where", "from_upgrade_pro");
            AnalyticsManager.getInstance().sendEvent("begin_checkout", checkoutParams);

            BillingHelper helper = billingHelper;
            UpgradeContext upgradeActivity = (UpgradeContext) view;
            InAppPurchaseListener purchaseListener = new InAppPurchaseListener(this);
            helper.purchaseListener = purchaseListener;
            BillingFlowParams flowParams = new BillingFlowParams();
            flowParams.sku = iabInAppItem;
            flowParams.skuType = "inapp";
            int responseCode = helper.billingClient.launchBillingFlow(upgradeActivity, flowParams);
            BillingHelper.logger.info("Play pay result : " + responseCode);
            if (responseCode != 0) {
                purchaseListener.onPurchaseError(responseCode);
                helper.purchaseListener = null;
            }
        }
    }

    @Override
    public void showPurchaseInfo(final LicenseInfo licenseInfo) {
        final UpgradeView view = this.view;
        if (view == null) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(view.getContext())) {
            view.showProgress();
            return;
        }

        AnalyticsManager.getInstance().sendEvent("click_upgrade_button", AnalyticsManager.EventParams.createValueMap("start_purchase_iab_pro"));

        if (licenseInfo != null && view != null) {
            view.showProPrice("waiting_for_purchase_iab");

            final long startTime = SystemClock.elapsedRealtime();
            billingHelper.queryInventoryAsync(new InventoryQueryCallback(this, startTime, licenseInfo));
        }
    }

    @Override
    public void showUpgradeResult(final UpgradeSource from, boolean hasSkuTesterBlock) {
        final UpgradeView view = this.view;
        if (view == null) {
            return;
        }

        if (hasSkuTesterBlock) {
            view.showProcessing();
            return;
        }

        view.showLoadingIabPrice("waiting_for_purchase_iab");

        IabItemInfoListSummary iabItemInfoListSummary = null;
        String productItemsJson = null;
        if (LicenseConfig.isInited()) {
            // Remote config overrides the built-in product items
            Map<UpgradeSource, String> productItemsJsonMap = new HashMap<>();
            RemoteConfigManager remoteConfig = RemoteConfigManager.getInstance();
            String remoteProductItems = remoteConfig.getString(remoteConfig.buildKey("app", "PlayIabProductItems"), null);
            productItemsJsonMap.put(UpgradeSource.ALL,
                    TextUtils.isEmpty(remoteProductItems)
                    ? "{\n            \"iab_product_items\": [\n                {\n                    \"iab_item_type\": \"subs\",\n                    \"product_item_id\": \"flatvpn.subscription_1w_01\",\n                    \"subscription_period\": \"1w\"\n                },\n                {\n                    \"iab_item_type\": \"subs\",\n                    \"product_item_id\": \"flatvpn.subscription_1m_01\",\n                    \"subscription_period\": \"1m\",\n                    \"discount_percent\": 8\n                },\n                {\n                    \"iab_item_type\": \"subs\",\n                    \"product_item_id\": \"flatvpn.subscription_6m_01\",\n                    \"subscription_period\": \"6m\",\n                    \"discount_percent\": 68\n                },\n                {\n                    \"iab_item_type\": \"subs\",\n                    \"product_item_id\": \"flatvpn.subscription_1y_01\",\n                    \"subscription_period\": \"1y\",\n                    \"discount_percent\": 77\n                }\n            ],\n            \"recommended_iab_item_id\": \"flatvpn.subscription_1y_01\",            \"show_unit_price\": true,            \"unit_price_period\": \"w\"        }"
                    : URLDecoder.decode(remoteProductItems));
            productItemsJson = productItemsJsonMap.get(from);
        }

        ArrayList<IabItemInfo> parsedItemInfoList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(productItemsJson);
            JSONArray itemsArray = object.getJSONArray("iab_product_items");
            String recommendedItemId = object.getString("recommended_iab_item_id");
            boolean showUnitPrice = object.optBoolean("show_unit_price", false);
            BillingPeriod.Unit unitPricePeriod = BillingPeriod.Unit.WEEK;
            if (showUnitPrice) {
                switch (object.optString("unit_price_period")) {
                    case "d":
                        unitPricePeriod = BillingPeriod.Unit.DAY;
                        break;
                    case "m":
                        unitPricePeriod = BillingPeriod.Unit.MONTH;
                        break;
                    case "y":
                        unitPricePeriod = BillingPeriod.Unit.YEAR;
                        break;
                    default:
                        break;
                }
            }
            int length = itemsArray.length();
            int recommendedIndex = 0;
            for (int i = 0; i < length; i++) {
                IabItemInfo itemInfo = PurchaseController.parseIabItemInfo(itemsArray.getJSONObject(i));
                if (itemInfo != null) {
                    parsedItemInfoList.add(itemInfo);
                    if (!TextUtils.isEmpty(recommendedItemId) && itemInfo.productItemId.equalsIgnoreCase(recommendedItemId)) {
                        recommendedIndex = i;
                    }
                }
            }
            iabItemInfoListSummary = new IabItemInfoListSummary(parsedItemInfoList, recommendedIndex, showUnitPrice, unitPricePeriod);
        } catch (JSONException e) {
            PurchaseController.logger.errorThrowable(e);
        }

        PabItemsLoadCallback loadCallback = new PabItemsLoadCallback(this);
        if (iabItemInfoListSummary == null) {
            loadCallback.onItemsLoadFailed(new IllegalStateException("iabItemInfoListSummary should not be null"));
            return;
        }

        List<IabItemInfo> iabItemInfoList = iabItemInfoListSummary.iabItemInfoList;
        if (iabItemInfoList == null || iabItemInfoList.isEmpty()) {
            loadCallback.onItemsLoadFailed(new IllegalStateException("iab product info list should not be empty"));
            return;
        }

        final Map<String, IabItemInfo> skuItemMap = new LinkedHashMap<>();
        for (IabItemInfo iabItemInfo : iabItemInfoList) {
            skuItemMap.put(iabItemInfo.productItemId, iabItemInfo);
        }

        BillingHelper helper = billingHelper;
        PurchaseErrorCallback purchaseErrorCallback
                = new PurchaseErrorCallback(this, loadCallback, skuItemMap, iabItemInfoListSummary);
        if (helper.state == BillingHelper.BillingState.SetupFailed
                || helper.state == BillingHelper.BillingState.Disposed) {
            BillingHelper.logger.warn("queryPrice failed, mIabClientState: " + helper.state);
            purchaseErrorCallback.onPurchaseFailed(BillingHelper.BillingError.Misc);
        } else if (helper.state == BillingHelper.BillingState.Inited
                || helper.state == BillingHelper.BillingState.SettingUp) {
            BillingHelper.logger.info("IabHelper is not setup, do query Multiple Iab Products after setup complete");

            helper.pendingQueryItems = iabItemInfoList;
            helper.pendingQueryCallback = purchaseErrorCallback;
        } else if (helper.state == BillingHelper.BillingState.SetupSucceeded) {
            helper.queryMultipleProducts(iabItemInfoList, purchaseErrorCallback);
        }
    }

    @Override
    public void showRestoreProgress(final boolean show) {
        final UpgradeView view = this.view;
        if (view == null) {
            return;
        }

        if (!AppUtils.isNetworkAvailable(view.getContext())) {
            view.showProgress();
            return;
        }

        if (show) {
            AnalyticsManager.getInstance().sendEvent("click_restore_pro_button", null);
            view.showPrice("waiting_for_restore_pro");
        }

        final long startTime = SystemClock.elapsedRealtime();
        billingHelper.queryInventoryAsync(new BillingHelper.QueryInventoryListener() {
            // Keeps the restore progress visible for at least 2 seconds
            public final long getRetryDelay() {
                long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                long retryDelay;
                if (elapsedTime < 2000) {
                    retryDelay = 2000 - elapsedTime;
                } else {
                    retryDelay = 0;
                }
                return retryDelay;
            }

            @Override
            public void onInventoryLoaded(final Inventory inventory) {
                if (LicenseUpgradePresenter.this.view == null) {
                    return;
                }

                if (show) {
                    final long retryDelay = getRetryDelay();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final UpgradeView view = LicenseUpgradePresenter.this.view;
                            if (view == null) {
                                return;
                            }
                            view.showLicenseInfo();

                            if (inventory == null) {
                                logger.info("user inventory should not be null");
                                return;
                            }

                            List<Purchase> iabInAppPurchases = inventory.inAppPurchases;
                            if (iabInAppPurchases != null && iabInAppPurchases.size() > 0) {
                                logger.info("====> go to handleIabProInAppPurchaseInfo");
                                handleIabProInAppPurchaseInfo(LicenseUpgradePresenter.this, iabInAppPurchases.get(0));
                                return;
                            }

                            List<Purchase> iabSubPurchases = inventory.subsPurchases;
                            if (iabSubPurchases != null && iabSubPurchases.size() > 0) {
                                logger.info("====> go to SubsPurchases check handleIabProSubPurchaseInfo");
                                handleIabProSubPurchaseInfo(LicenseUpgradePresenter.this, iabSubPurchases.get(0));
                                return;
                            }

                            view.showLoading();
                        }
                    }, retryDelay);
                } else {
                    List<Purchase> iabInAppPurchases = inventory.inAppPurchases;
                    if (iabInAppPurchases != null && iabInAppPurchases.size() > 0) {
                        logger.info("====> go to handleIabProInAppPurchaseInfo");
                        handleIabProInAppPurchaseInfo(LicenseUpgradePresenter.this, iabInAppPurchases.get(0));
                        return;
                    }

                    List<Purchase> iabSubPurchases = inventory.subsPurchases;
                    if (iabSubPurchases != null && iabSubPurchases.size() > 0) {
                        logger.info("====> go to SubsPurchases check handleIabProSubPurchaseInfo");
                        handleIabProSubPurchaseInfo(LicenseUpgradePresenter.this, iabSubPurchases.get(0));
                    }
                }
            }

            @Override
            public void onInventoryFailed(final BillingHelper.BillingError error) {
                logger.info("failed to get user inventory");
                if (show) {
                    final long retryDelay = getRetryDelay();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final UpgradeView view = LicenseUpgradePresenter.this.view;
                            if (view == null) {
                                return;
                            }

                            view.showLicenseInfo();
                            if (error == BillingHelper.BillingError.ServiceUnavailable) {
                                view.showServiceUnavailable();
                            } else {
                                view.showInventoryError();
                            }
                        }
                    }, retryDelay);
                }
            }
        });
    }

    public interface Callback {}

    public enum UpgradeSource {
        ALL,
        PROMOTION,
        CHRISTMAS,
        SPRING_FESTIVAL
    }
}
