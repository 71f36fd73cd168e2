/*
 * Presenter for the upgrade screen that sells a lifetime in-app license or a subscription through
 * Play Billing. attachView must run first: it creates the license, purchase-controller and
 * billing-helper objects and the Handler that the other methods use. showUpgradeResult loads the
 * subscription catalogue from remote config or a built-in JSON default and asks the helper for
 * prices. startPurchase launches the billing flow. showRestoreProgress queries the owned purchases
 * and passes the first one to the static handlers, which store the order, track it and set the Pro
 * license.
 */
package com.welvelix.license.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import app.support.config.BillingKeys;
import app.prefs.DeviceUtils;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import app.support.Logger;
import app.support.TaskExecutor;
import d.i.a.analytics.AnalyticsManager;
import lib.common.base.market.mvp.presenter.BasePresenter;
import app.remoteconfig.RemoteConfigManager;
import app.system.AppUtils;
import app.billing2.LicenseConfig;
import app.billing.BillingHelper;
import app.billing.LicenseManager;
import app.billing.PurchaseController;
import app.billing.SetupListener;
import app.billing.sku.SkuDetailsLists;
import app.billing.model.SubscriptionPeriod;
import app.billing.model.Product;
import app.billing.model.ProductGroup;
import app.billing.model.License;
import app.billing.model.LicenseInfo;
import app.billing.model.LicenseType;
import app.billing.model.LifetimeLicense;
import app.billing.model.PayMethod;
import app.billing.model.PaymentState;
import app.billing.model.PurchaseSource;
import lib.common.license.ui.activity.UpgradeContext;
import license.upgrade.view.UpgradeActivityView;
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

/**
 * The view is held by BasePresenter and may be null once detached, so every entry point reads it
 * first and returns when it is missing.
 */
public class LicenseUpgradePresenter extends BasePresenter<UpgradeView> implements UpgradeActivityView {
    public static final Logger logger = Logger.create("LicenseUpgradePresenter");

    /**
     * Set in attachView, so any method called before it would dereference null.
     */
    public LicenseManager license;
    /**
     * Shared singleton for the current context; it holds the prefs store and context that the
     * static handlers use to persist order info.
     */
    public PurchaseController billingManager;
    /**
     * Created fresh on each attachView and released in dispose; its clientState decides how
     * showUpgradeResult queries prices.
     */
    public BillingHelper billingHelper;
    /**
     * Posts the delayed restore results back to the thread that ran attachView.
     */
    public Handler handler;

    /**
     * Records a lifetime in-app purchase: it saves order data, starts tracking and grants a
     * LifetimeLicense at once, without waiting for tracking to finish.
     */
    public static void handleIabProInAppPurchaseInfo(LicenseUpgradePresenter presenter, Purchase purchase) {
        String orderId = purchase.getOrderId();
        String iabProItem = purchase.getSku();
        String purchaseToken = purchase.getPurchaseToken();
        // A purchase with any of the three identifiers missing is ignored, so nothing is stored
        // and no license is granted.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(iabProItem) || TextUtils.isEmpty(purchaseToken)) {
            return;
        }

        PurchaseController controller = presenter.billingManager;
        // Backup value in the form "sku|token", for example "item|abc" for sku item and token abc,
        // kept apart from the JSON record below.
        controller.prefs.putString(controller.context, "backup_pro_inapp_iab_order_info", iabProItem + "|" + purchaseToken);
        JSONObject orderInfo = new JSONObject();
        try {
            orderInfo.put("order_id", orderId);
            orderInfo.put("iab_product_item_id", iabProItem);
            orderInfo.put("payment_id", purchaseToken);
            // The subscription handler writes the same key, so whichever purchase is handled last
            // wins.
            controller.prefs.putString(controller.context, "pro_inapp_order_info", orderInfo.toString());
        } catch (JSONException e) {
            PurchaseController.logger.errorThrowable(e);
        }

        // Cleared before tracking so that trackPurchaseAsync can mark the purchase as tracked
        // again once it completes.
        presenter.billingManager.setUserPurchaseTracked(false);
        // The app id is sent only when LicenseConfig is initialized; otherwise null is passed.
        String appId = LicenseConfig.isInited() ? "31" : null;
        presenter.billingManager.trackPurchaseAsync(appId, PayMethod.PlayInapp,
                orderId, purchaseToken, LicenseConfig.getAccountName(), null);

        // The license is set locally before server tracking completes, with source PLAY_PRO_IAB
        // and state OK.
        License newLicense = new LifetimeLicense();
        newLicense.purchaseSource = PurchaseSource.PLAY_PRO_IAB;
        newLicense.paymentState = PaymentState.OK;
        presenter.license.setLicense(newLicense);

        // The view is read after the license update, so the license is granted even when no screen
        // is attached to show success.
        final UpgradeView view = presenter.view;
        if (view != null) {
            view.showPurchaseSuccess();
        }
    }

    /**
     * Handles a subscription purchase: unlike the in-app path, it does nothing when no view is
     * attached, and it verifies the token with a background query instead of granting a license
     * here.
     */
    public static void handleIabProSubPurchaseInfo(LicenseUpgradePresenter presenter, Purchase purchase) {
        logger.info("====> handleIabProSubPurchaseInfo " + purchase.getOriginalJson());

        String orderId = purchase.getOrderId();
        String sku = purchase.getSku();
        String purchaseToken = purchase.getPurchaseToken();
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(sku) || TextUtils.isEmpty(purchaseToken)) {
            return;
        }

        final UpgradeView view = presenter.view;
        if (view != null) {

            // Shows a querying message while the verification task runs; the final outcome reaches
            // the view through UpgradeViewCallback.
            view.showSuccessMessage("querying_iab_sub_item");

            PurchaseController controller = presenter.billingManager;
            // Backup key for subscriptions, in the same "sku|token" form as the in-app backup.
            controller.prefs.putString(controller.context, "backup_pro_subs_order_info", sku + "|" + purchaseToken);
            JSONObject orderInfo = new JSONObject();
            try {
                orderInfo.put("order_id", orderId);
                orderInfo.put("iab_product_item_id", sku);
                orderInfo.put("payment_id", purchaseToken);
                controller.prefs.putString(controller.context, "pro_inapp_order_info", orderInfo.toString());
            } catch (JSONException e) {
                PurchaseController.logger.errorThrowable(e);
            }

            // Start to track
            presenter.billingManager.setUserPurchaseTracked(false);
            String appId = LicenseConfig.isInited() ? "31" : null;
            // Unlike the in-app path, a callback object is passed to tracking here instead of
            // null.
            presenter.billingManager.trackPurchaseAsync(appId, PayMethod.PlaySubs,
                    orderId, purchaseToken, LicenseConfig.getAccountName(), new EmptyBillingCallback(presenter));

            // Start to query
            UpgradeViewCallback queryCallback = new UpgradeViewCallback(presenter, view);
            // Built from the package name, sku and token of the purchase so that the controller
            // can check it against the store.
            PurchaseController.QueryPurchaseTask task = new PurchaseController.QueryPurchaseTask(
                    controller.context, purchase.getPackageName(), purchase.getSku(),
                    purchase.getPurchaseToken());
            task.callback = queryCallback;
            // Runs on the shared pool, so the callback fires off the calling thread.
            TaskExecutor.executeOnPool(task);
        }
    }

    /**
     * Sets up the presenter's collaborators and starts the Play Billing connection, ending with
     * the helper in SettingUp or SetupFailed when a billing client exists.
     */
    @Override
    public void attachView(UpgradeView view) {
        license = LicenseManager.getInstance(view.getContext());
        billingManager = PurchaseController.getInstance(view.getContext());
        Context context = view.getContext();
        // The public key and region are passed only when LicenseConfig is initialized; otherwise
        // the helper gets null for both.
        String base64PublicKey = LicenseConfig.isInited() ? BillingKeys.base64PublicKey : null;
        String region = LicenseConfig.isInited()
                ? DeviceUtils.getCountryCode(context) : null;
        BillingHelper helper = new BillingHelper(context, base64PublicKey, region);
        billingHelper = helper;

        // With no billing client the state is left untouched and no connection is tried.
        if (helper.billingClient != null) {
            BillingHelper.LOG.info("start IabHelper");
            // SettingUp is set before connecting so that showUpgradeResult, if called meanwhile,
            // queues its query instead of running it.
            helper.clientState = BillingHelper.BillingState.SettingUp;
            boolean unsupportedRegion = false;
            if (helper.developerPayload != null) {
                PurchaseController.getInstance(helper.appContext);
                // The helper's developerPayload field holds the region passed in; the code "cn"
                // skips the connection, which then counts as a failed setup.
                unsupportedRegion = "cn".equalsIgnoreCase(helper.developerPayload);
            }
            boolean connecting = false;
            if (unsupportedRegion) {
                BillingHelper.LOG.debug("Skip PlayBilling not supported region");
            } else {
                try {
                    // SetupListener receives the asynchronous connection result; connecting only
                    // means the call did not throw.
                    helper.billingClient.startConnection(new SetupListener(helper));
                    connecting = true;
                } catch (Exception e) {
                    BillingHelper.LOG.errorWithThrowable("IabHelper setup :", e);
                }
            }
            // A skipped or throwing connection leaves SetupFailed, which showUpgradeResult reports
            // as a Misc error.
            if (!connecting) {
                helper.clientState = BillingHelper.BillingState.SetupFailed;
            }
        }
        // The no-argument Handler binds to the current thread's Looper, so attachView must run on
        // a thread that has one, such as the main thread.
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
        // Errors while releasing the billing client are logged and swallowed so that teardown
        // continues.
        try {
            billingHelper.dispose();
        } catch (Exception e) {
            logger.errorThrowable(e);
        }
    }

    /**
     * Starts the Play billing flow for the chosen item; licenseInfo.payload must hold the sku
     * string, and kind selects "subs" or "inapp".
     */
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

            // When the license is already Pro, success is shown and no second charge is started.
            final License currentLicense = license.getLicense();
            if (currentLicense != null && LicenseType.isPro(currentLicense.getType())) {
                logger.info("License has already been Pro, skip the purchase action and refresh ui");
                view.showPurchaseSuccess();
                return;
            }

            // This cast throws ClassCastException when the payload is not a String.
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
            // The listener is set before launch so that the asynchronous purchase result reaches
            // this presenter.
            helper.purchaseListener = purchaseListener;
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(iabSubItem).setType("subs").build();
            // The view must be an Activity here; the cast fails for any other UpgradeView.
            int responseCode = helper.billingClient.launchBillingFlow((Activity) view, flowParams);
            BillingHelper.LOG.info("Play pay result : " + responseCode);
            // Zero is the Play Billing OK code; any other code is passed to the listener as an
            // error at once, and the listener is cleared so a later result cannot reach it.
            if (responseCode != 0) {
                purchaseListener.onPurchaseError(responseCode);
                helper.purchaseListener = null;
            }
        } else {
            if (view == null) {
                return;
            }

            final License currentLicense = license.getLicense();
            if (currentLicense != null && LicenseType.isPro(currentLicense.getType())) {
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
            // The in-app branch casts the view to UpgradeContext to launch the flow instead of to
            // Activity.
            UpgradeContext upgradeActivity = (UpgradeContext) view;
            InAppPurchaseListener purchaseListener = new InAppPurchaseListener(this);
            helper.purchaseListener = purchaseListener;
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(iabInAppItem).setType("inapp").build();
            int responseCode = helper.billingClient.launchBillingFlow(upgradeActivity, flowParams);
            BillingHelper.LOG.info("Play pay result : " + responseCode);
            if (responseCode != 0) {
                purchaseListener.onPurchaseError(responseCode);
                helper.purchaseListener = null;
            }
        }
    }

    /**
     * Queries prices through the helper; InventoryQueryCallback gets the start time so it can
     * measure how long the query took.
     */
    @Override
    public void showPurchaseInfo(final LicenseInfo licenseInfo) {
        final UpgradeView view = this.view;
        if (view == null) {
            return;
        }
        // Without a network, only the progress view is shown and no query or analytics event is
        // sent.
        if (!AppUtils.isNetworkAvailable(view.getContext())) {
            view.showProgress();
            return;
        }

        AnalyticsManager.getInstance().sendEvent("click_upgrade_button", AnalyticsManager.EventParams.createValueMap("start_purchase_iab_pro"));

        if (licenseInfo != null && view != null) {
            view.showProPrice("waiting_for_purchase_iab");

            final long startTime = SystemClock.elapsedRealtime();
            billingHelper.queryPrice(new InventoryQueryCallback(this, startTime, licenseInfo));
        }
    }

    /**
     * Builds the product list for the given source and requests its prices; a tester block stops
     * early and shows processing.
     */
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

        view.showSubsPrice("waiting_for_purchase_iab");

        ProductGroup iabItemInfoListSummary = null;
        String productItemsJson = null;
        // When LicenseConfig is not initialized, productItemsJson stays null and the JSON parse
        // below gets no catalogue.
        if (LicenseConfig.isInited()) {
            // Remote config overrides the built-in product items
            Map<UpgradeSource, String> productItemsJsonMap = new HashMap<>();
            RemoteConfigManager remoteConfig = RemoteConfigManager.getInstance();
            // A non-empty remote value is URL-decoded and replaces the built-in JSON, which lists
            // weekly to yearly subscriptions with discounts and a recommended item.
            String remoteProductItems = remoteConfig.getString(remoteConfig.createPrefixedKey("app", "PlayIabProductItems"), null);
            productItemsJsonMap.put(UpgradeSource.ALL,
                    TextUtils.isEmpty(remoteProductItems)
                    ? "{\n            \"iab_product_items\": [\n                {\n                    \"iab_item_type\": \"subs\",\n                    \"product_item_id\": \"flatvpn.subscription_1w_01\",\n                    \"subscription_period\": \"1w\"\n                },\n                {\n                    \"iab_item_type\": \"subs\",\n                    \"product_item_id\": \"flatvpn.subscription_1m_01\",\n                    \"subscription_period\": \"1m\",\n                    \"discount_percent\": 8\n                },\n                {\n                    \"iab_item_type\": \"subs\",\n                    \"product_item_id\": \"flatvpn.subscription_6m_01\",\n                    \"subscription_period\": \"6m\",\n                    \"discount_percent\": 68\n                },\n                {\n                    \"iab_item_type\": \"subs\",\n                    \"product_item_id\": \"flatvpn.subscription_1y_01\",\n                    \"subscription_period\": \"1y\",\n                    \"discount_percent\": 77\n                }\n            ],\n            \"recommended_iab_item_id\": \"flatvpn.subscription_1y_01\",            \"show_unit_price\": true,            \"unit_price_period\": \"w\"        }"
                    : URLDecoder.decode(remoteProductItems));
            // The map has only the ALL key, so any other source looks up null here.
            productItemsJson = productItemsJsonMap.get(from);
        }

        ArrayList<Product> parsedItemInfoList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(productItemsJson);
            JSONArray itemsArray = object.getJSONArray("iab_product_items");
            // getString throws when the recommended id is missing; the catch then leaves the
            // summary null and the load is reported as failed.
            String recommendedItemId = object.getString("recommended_iab_item_id");
            boolean showUnitPrice = object.optBoolean("show_unit_price", false);
            // The unit price defaults to weekly; only "d", "m" or "y" change it, and it is read
            // only when show_unit_price is true.
            SubscriptionPeriod.PeriodUnit unitPricePeriod = SubscriptionPeriod.PeriodUnit.WEEK;
            if (showUnitPrice) {
                switch (object.optString("unit_price_period")) {
                    case "d":
                        unitPricePeriod = SubscriptionPeriod.PeriodUnit.DAY;
                        break;
                    case "m":
                        unitPricePeriod = SubscriptionPeriod.PeriodUnit.MONTH;
                        break;
                    case "y":
                        unitPricePeriod = SubscriptionPeriod.PeriodUnit.YEAR;
                        break;
                    default:
                        break;
                }
            }
            int length = itemsArray.length();
            int recommendedIndex = 0;
            // Items that parseProduct rejects are skipped. recommendedIndex takes the JSON
            // position i, so with ids a, b, c and recommendation "b" it becomes 1; it stays 0 when
            // nothing matches.
            for (int i = 0; i < length; i++) {
                Product itemInfo = PurchaseController.parseProduct(itemsArray.getJSONObject(i));
                if (itemInfo != null) {
                    parsedItemInfoList.add(itemInfo);
                    if (!TextUtils.isEmpty(recommendedItemId) && itemInfo.productId.equalsIgnoreCase(recommendedItemId)) {
                        recommendedIndex = i;
                    }
                }
            }
            iabItemInfoListSummary = new ProductGroup(parsedItemInfoList, recommendedIndex, showUnitPrice, unitPricePeriod);
        } catch (JSONException e) {
            PurchaseController.logger.errorThrowable(e);
        }

        PabItemsLoadCallback loadCallback = new PabItemsLoadCallback(this);
        // Parse errors and an empty list both end in onItemsLoadFailed, so the view gets one
        // failure path.
        if (iabItemInfoListSummary == null) {
            loadCallback.onItemsLoadFailed(new IllegalStateException("iabItemInfoListSummary should not be null"));
            return;
        }

        List<Product> iabItemInfoList = iabItemInfoListSummary.products;
        if (iabItemInfoList == null || iabItemInfoList.isEmpty()) {
            loadCallback.onItemsLoadFailed(new IllegalStateException("iab product info list should not be empty"));
            return;
        }

        // A LinkedHashMap keeps the JSON order for the price callback; a repeated productId keeps
        // the last item.
        final Map<String, Product> skuItemMap = new LinkedHashMap<>();
        for (Product iabItemInfo : iabItemInfoList) {
            skuItemMap.put(iabItemInfo.productId, iabItemInfo);
        }

        BillingHelper helper = billingHelper;
        PurchaseErrorCallback purchaseErrorCallback
                = new PurchaseErrorCallback(this, loadCallback, skuItemMap, iabItemInfoListSummary);
        // SetupFailed and Disposed fail at once; Inited and SettingUp store the query for the
        // helper to run after setup; SetupSucceeded queries now. Any other state does nothing.
        if (helper.clientState == BillingHelper.BillingState.SetupFailed
                || helper.clientState == BillingHelper.BillingState.Disposed) {
            BillingHelper.LOG.warn("queryPrice failed, mIabClientState: " + helper.clientState);
            purchaseErrorCallback.onPurchaseFailed(BillingHelper.BillingError.Misc);
        } else if (helper.clientState == BillingHelper.BillingState.Inited
                || helper.clientState == BillingHelper.BillingState.SettingUp) {
            BillingHelper.LOG.info("IabHelper is not setup, do query Multiple Iab Products after setup complete");

            // The helper holds one pending query, so a second call before setup completes replaces
            // the first.
            helper.productsToQuery = iabItemInfoList;
            helper.queryCallback = purchaseErrorCallback;
        } else if (helper.clientState == BillingHelper.BillingState.SetupSucceeded) {
            helper.querySkuPrices(iabItemInfoList, purchaseErrorCallback);
        }
    }

    /**
     * Restores purchases from the store inventory; when show is true the result is shown after a
     * minimum delay, otherwise it is handled silently.
     */
    @Override
    public void showRestoreProgress(final boolean show) {
        final UpgradeView view = this.view;
        if (view == null) {
            return;
        }

        // Offline, the progress view is shown and no query runs, whatever the value of show.
        if (!AppUtils.isNetworkAvailable(view.getContext())) {
            view.showProgress();
            return;
        }

        if (show) {
            AnalyticsManager.getInstance().sendEvent("click_restore_pro_button", null);
            view.showPrice("waiting_for_restore_pro");
        }

        final long startTime = SystemClock.elapsedRealtime();
        billingHelper.queryPrice(new BillingHelper.QueryInventoryListener() {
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
            public void onQuerySuccess(final SkuDetailsLists inventory) {
                if (LicenseUpgradePresenter.this.view == null) {
                    return;
                }

                if (show) {
                    final long retryDelay = getRetryDelay();
                    // The Runnable reads the view again when it runs, because the screen may have
                    // detached during the delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final UpgradeView view = LicenseUpgradePresenter.this.view;
                            if (view == null) {
                                return;
                            }
                            view.showLicenseInfo();

                            // showLicenseInfo is called before this check, so the view changes
                            // state even when no inventory came back.
                            if (inventory == null) {
                                logger.info("user inventory should not be null");
                                return;
                            }

                            // In-app purchases are checked before subscriptions, and only the
                            // first entry of a list is handled.
                            List<Purchase> iabInAppPurchases = inventory.inAppDetails;
                            if (iabInAppPurchases != null && iabInAppPurchases.size() > 0) {
                                logger.info("====> go to handleIabProInAppPurchaseInfo");
                                handleIabProInAppPurchaseInfo(LicenseUpgradePresenter.this, iabInAppPurchases.get(0));
                                return;
                            }

                            List<Purchase> iabSubPurchases = inventory.subsDetails;
                            if (iabSubPurchases != null && iabSubPurchases.size() > 0) {
                                logger.info("====> go to SubsPurchases check handleIabProSubPurchaseInfo");
                                handleIabProSubPurchaseInfo(LicenseUpgradePresenter.this, iabSubPurchases.get(0));
                                return;
                            }

                            // Reached only when the inventory holds no purchases of either kind.
                            view.showLoading();
                        }
                    }, retryDelay);
                } else {
                    // The silent branch handles the same purchases but shows nothing when none are
                    // found.
                    List<Purchase> iabInAppPurchases = inventory.inAppDetails;
                    if (iabInAppPurchases != null && iabInAppPurchases.size() > 0) {
                        logger.info("====> go to handleIabProInAppPurchaseInfo");
                        handleIabProInAppPurchaseInfo(LicenseUpgradePresenter.this, iabInAppPurchases.get(0));
                        return;
                    }

                    List<Purchase> iabSubPurchases = inventory.subsDetails;
                    if (iabSubPurchases != null && iabSubPurchases.size() > 0) {
                        logger.info("====> go to SubsPurchases check handleIabProSubPurchaseInfo");
                        handleIabProSubPurchaseInfo(LicenseUpgradePresenter.this, iabSubPurchases.get(0));
                    }
                }
            }

            @Override
            public void onQueryFailed(final BillingHelper.BillingError error) {
                logger.info("failed to get user inventory");
                // Failures are shown only when show is true; a silent restore ignores them.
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
                            // ServiceUnavailable gets its own message; every other error shows the
                            // generic inventory error.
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

    /**
     * Single-method callback for reporting that loading the product items failed.
     */
    public interface UpgradeCallback {
        void onItemsLoadFailed(Exception e);
    }

    /**
     * Keys the product-item JSON map in showUpgradeResult.
     */
    public enum UpgradeSource {
        ALL,
        PROMOTION,
        CHRISTMAS,
        SPRING_FESTIVAL
    }
}
