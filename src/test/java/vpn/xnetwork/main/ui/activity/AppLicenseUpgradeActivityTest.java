/*
 * Drives the licence upgrade screen under Robolectric with a plain Application. setUp does by hand
 * the part of app start the screen needs and clears the licence, purchase and order singletons and
 * the billing client's product list, so each test begins with no licence and no known product.
 * Each test seeds products (and in one case fetched remote config), opens the activity with a
 * media extra and idles the main looper. It then checks the product radio group, the buy button,
 * dialogs found by fragment tag, toasts and, for the failed payment, the request the local API
 * server received. The cases covered are store prices, a remote product list, a price load
 * failure, an empty restore and a failed purchase reported by email.
 */
package vpn.xnetwork.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.api.ApiServer;

import app.billing.LicenseManager;
import app.billing.OrderClient;
import app.billing.PurchaseController;
import app.billing2.LicenseConfig;
import app.network.server.LicenseChecker;
import app.main.common.context.AppContext;
import app.remoteconfig.ClientInfo;
import app.remoteconfig.ConditionProcessor;
import app.remoteconfig.ConfigKeyResolver;
import app.remoteconfig.ConfigReader;
import app.remoteconfig.ConfigValues;
import app.remoteconfig.RandomizedConfigValue;
import app.remoteconfig.RemoteConfigBase;
import app.remoteconfig.RemoteConfigCallback;
import app.remoteconfig.RemoteConfigManager;
import app.remoteconfig.RemoteConfigUtils;
import d.i.a.analytics.AnalyticsManager;
import lib.common.license.ui.activity.UpgradeContext;
import vpn.flatvpn.proxy.unblock.free.R;

/**
 * A plain Application keeps MainApplication's own start-up from running, so only the hooks set in
 * setUp are in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLicenseUpgradeActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // What MainApplication does at start: the licence module gets its callback, analytics its app.
        LicenseConfig.billing = () -> app;
        AnalyticsManager.getInstance().application = app;
        // Nulling these singletons makes each test build fresh ones, so a licence or pending order
        // from one test cannot reach the next.
        LicenseManager.instance = null;
        PurchaseController.instance = null;
        OrderClient.instance = null;
        BillingClient.resetStandIn();
    }

    @After
    public void tearDown() {
        // Reset again on exit so test classes that run later see no products left from here.
        BillingClient.resetStandIn();
        LicenseConfig.billing = null;
    }

    /**
     * Builds store details for a subscription from JSON; prices are in micros, so 4990000 is shown
     * as 4.99 USD.
     */
    private static SkuDetails subs(String sku, long micros) throws JSONException {
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price_amount_micros\":" + micros
                + ",\"price_currency_code\":\"USD\"}");
    }

    /**
     * The order matters: tests expect row 0 to carry 1.99 and row 3 to carry 29.99.
     */
    private void storeKnowsTheBuiltInProducts() throws JSONException {
        BillingClient.setKnownProducts(Arrays.asList(
                subs("flatvpn.subscription_1w_01", 1990000),
                subs("flatvpn.subscription_1m_01", 4990000),
                subs("flatvpn.subscription_6m_01", 19990000),
                subs("flatvpn.subscription_1y_01", 29990000)));
    }

    /**
     * setup runs create, start and resume; idling the main looper afterwards lets posted work such
     * as price results or dialogs land before the caller asserts. media may be null.
     */
    private AppLicenseUpgradeActivity open(String media) {
        Intent intent = new Intent(app, AppLicenseUpgradeActivity.class).putExtra("license://media", media);
        ActivityController<AppLicenseUpgradeActivity> controller = Robolectric.buildActivity(AppLicenseUpgradeActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Returns null when no fragment with that tag is attached, which the tests use to check a
     * dialog has closed.
     */
    private static DialogFragment dialog(UpgradeContext activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void opensWithTheProductsAndTheStorePrices() throws JSONException {
        storeKnowsTheBuiltInProducts();

        AppLicenseUpgradeActivity activity = open("TopMsg");

        assertEquals("TopMsg", activity.getLicenseMedia());
        // One radio row per product the store priced.
        assertEquals(4, activity.productsGroup.getChildCount());
        String firstRow = ((RadioButton) activity.productsGroup.getChildAt(0)).getText().toString();
        assertTrue(firstRow, firstRow.contains("1.99"));
        String yearRow = ((RadioButton) activity.productsGroup.getChildAt(3)).getText().toString();
        assertTrue(yearRow, yearRow.contains("29.99"));
        // The recommended product of the built-in list is the yearly one.
        assertTrue(((RadioButton) activity.productsGroup.getChildAt(3)).isChecked());
        // The buy button is enabled because the recommended row is preselected.
        assertTrue(activity.buyButton.isEnabled());
        assertFalse(LicenseChecker.isProUser(activity));
    }

    /** Remote config made ready as MainApplication makes it, with the values a fetch brought. */
    private void remoteConfigFetched(Map<String, String> values) {
        // The Firebase instance is given the fetched values and activated, and the ready flags are
        // set, before the manager's readers are built. Inside, configSource is assigned before
        // jsonReader reads it, and fallbackReader exists before its conditionSource is set; ready
        // is raised last.
        AppContext.context = app;
        RemoteConfigUtils.frc = FirebaseRemoteConfig.getInstance();
        RemoteConfigUtils.frc.setFetchedValues(values);
        RemoteConfigUtils.frc.fetchAndActivate();
        RemoteConfigUtils.ready = true;
        ClientInfo clientInfo = new ClientInfo(1, "US", null, null);
        RemoteConfigBase config = RemoteConfigManager.getInstance();
        config.clientInfo = clientInfo;
        config.configHelper = new ConfigValues();
        config.configSource = new RandomizedConfigValue(1, "");
        config.valueReader = new ConfigKeyResolver(config.settingsListener);
        config.fallbackReader = new ConditionProcessor(clientInfo);
        config.fallbackReader.conditionSource = new RemoteConfigCallback(config);
        config.jsonReader = new ConfigReader(config.configSource, clientInfo);
        config.ready = true;
    }

    @Test
    public void theProductsOfRemoteConfigReplaceTheBuiltInList() throws Exception {
        // The value is URL-encoded JSON naming one in-app item, which is also the recommended one.
        remoteConfigFetched(Collections.singletonMap("app_PlayIabProductItems", URLEncoder.encode(
                "{\"iab_product_items\":[{\"iab_item_type\":\"inapp\",\"product_item_id\":\"pro_lifetime\"}],"
                        + "\"recommended_iab_item_id\":\"pro_lifetime\"}", "UTF-8")));
        // The store also prices a subscription missing from the remote list; getting one row shows
        // the remote list replaces the built-in one rather than merging with it.
        BillingClient.setKnownProducts(Arrays.asList(new SkuDetails(
                "{\"productId\":\"pro_lifetime\",\"type\":\"inapp\",\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\"}"),
                subs("flatvpn.subscription_1w_01", 1990000)));
        try {
            AppLicenseUpgradeActivity activity = open(null);

            assertEquals(1, activity.productsGroup.getChildCount());
            String row = ((RadioButton) activity.productsGroup.getChildAt(0)).getText().toString();
            assertTrue(row, row.startsWith(activity.getString(R.string.lifetime)));
        } finally {
            // Cleared in finally so later tests read the built-in list even when an assertion here
            // fails.
            RemoteConfigManager.instance = null;
            RemoteConfigUtils.ready = false;
        }
    }

    @Test
    public void showsThePriceLoadErrorWhenTheStoreKnowsNoProductAndClosesWithIt() {
        // setUp left the store with no products, so opening the screen shows the price load error
        // with no rows and buy disabled; dismissing it finishes the activity once the looper runs.
        AppLicenseUpgradeActivity activity = open("MainTitleBar");

        DialogFragment error = dialog(activity, "PriceLoadErrorDialogFragment");
        assertNotNull(error);
        assertEquals(0, activity.productsGroup.getChildCount());
        assertFalse(activity.buyButton.isEnabled());

        error.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoreFindsNothing() throws JSONException {
        storeKnowsTheBuiltInProducts();
        AppLicenseUpgradeActivity activity = open(null);

        activity.restoreButton.performClick();
        // Running pending transactions makes the restore dialog findable at once; the 2 s idle
        // then lets restore end, removing the dialog and toasting that nothing was found.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(dialog(activity, UpgradeContext.TAG_RESTORE));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        assertNull(dialog(activity, UpgradeContext.TAG_RESTORE));
        assertEquals(activity.getString(R.string.license_upgrade_no_purchase_found), ShadowToast.getTextOfLatestToast());
        assertFalse(LicenseChecker.isProUser(activity));
    }

    @Test
    public void buyEndsUnpaidAndTheFailedPaymentCanBeReportedWithAnEmailToTheApi() throws Exception {
        ApiServer api = new ApiServer(Paths.get("stubs/servers.json"));
        api.start();
        try {
            // commit writes synchronously, so the API base URL in the "main" preferences is in
            // place before the activity opens and the contact request reaches this server.
            app.getSharedPreferences("main", 0).edit().putString("api_base_url", api.getBaseUrl()).commit();
            storeKnowsTheBuiltInProducts();
            AppLicenseUpgradeActivity activity = open(null);
            activity.buyButton.performClick();
            // Two seconds of looper time let the purchase flow end unpaid and show the
            // payment-failed dialog.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

            Dialog paymentFailed = dialog(activity, "PaymentFailedDialogFragment").getDialog();
            assertFalse(LicenseChecker.isProUser(activity));
            assertNull(LicenseManager.getInstance(activity).getLicense());
            // The failed-payment dialog's action replaces it with the contact dialog, as the next
            // assertions check.
            paymentFailed.findViewById(R.id.btn_action).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            ShadowLooper.idleMainLooper();
            assertNull(dialog(activity, "PaymentFailedDialogFragment"));
            Dialog contact = dialog(activity, "ContactUsDialogFragment").getDialog();
            EditText email = contact.findViewById(R.id.et_email);
            email.setText("someone@mail.example");
            // The send action becomes enabled once an email is entered.
            assertTrue(contact.findViewById(R.id.btn_action).isEnabled());
            contact.findViewById(R.id.btn_action).performClick();

            List<ApiServer.Request> requests = api.requests("/contact_payment_failed");
            // The request is sent from another thread, and the finish comes back through the main
            // looper. So each round sleeps 50 ms and idles the looper, for up to 100 rounds (5 s),
            // until both the request is logged and the activity is finishing.
            for (int i = 0; i < 100 && (requests.isEmpty() || !activity.isFinishing()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                requests = api.requests("/contact_payment_failed");
            }
            assertEquals(1, requests.size());
            assertEquals("someone@mail.example", requests.get(0).params.get("email"));
            // is_pro is "false" because the failed purchase left no licence.
            assertEquals("false", requests.get(0).params.get("is_pro"));
            assertEquals(activity.getString(R.string.keep_in_touch), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        } finally {
            api.stop();
        }
    }
}
