/*
 * Drives BillingHelper through the billing client under Robolectric and checks what its purchase
 * listener is told. setUp starts the client's connection with a SetupListener and drains the main
 * looper so setup has finished. buy installs an Outcome as the listener, launches a flow for the
 * in-app item "pro" and drains the looper again so the answer has arrived. The purchase answer is
 * set through static BillingClient methods, so it belongs to the class and not to one test;
 * tearDown resets it after each test so it cannot leak into the next.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.billing.sku.SkuDetailsLists;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingHelperTest {

    /** What the purchase listener was told. */
    static class Outcome implements BillingHelper.PurchaseListener {
        /**
         * Keeps every callback in arrival order: the Purchase on success, the boxed response code
         * on error. One assertEquals on the list then checks both which callback came and how
         * often.
         */
        final List<Object> results = new ArrayList<>();

        @Override
        public void onPurchaseSuccess(Purchase purchase) {
            results.add(purchase);
        }

        @Override
        public void onPurchaseError(int billingResponseCode) {
            results.add(billingResponseCode);
        }
    }

    @After
    public void tearDown() {
        BillingClient.resetStandIn();
    }

    /**
     * The key is handed to the helper as the app's key, and null means the helper has none. The
     * state is set to SettingUp before the connection starts; idling the main looper then delivers
     * the setup callback to SetupListener.
     */
    private static BillingHelper setUp(String key) {
        BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication(), key, null);
        helper.clientState = BillingHelper.BillingState.SettingUp;
        helper.billingClient.startConnection(new SetupListener(helper));
        ShadowLooper.idleMainLooper();
        return helper;
    }

    /**
     * The Activity is built and set up through Robolectric because launchBillingFlow needs one.
     * Idling the looper after the launch lets the store's answer reach the Outcome before it is
     * returned.
     */
    private static Outcome buy(BillingHelper helper) {
        Outcome outcome = new Outcome();
        helper.purchaseListener = outcome;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku("pro").setType("inapp").build());
        ShadowLooper.idleMainLooper();
        return outcome;
    }

    /**
     * A purchase with fixed order, product and token values. Its signature does not verify against
     * the key "a key", and the two tests that follow depend on that.
     */
    private static Purchase paid() throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"pro\",\"purchaseTime\":1,\"purchaseToken\":\"t\"}", "c2lnbmF0dXJl");
    }

    /**
     * With no purchase answer set, the listener gets exactly one error, code 6. The helper then
     * drops purchaseListener, so only that one report is made.
     */
    @Test
    public void aPurchaseTheStoreDoesNotConfirmIsAnError() {
        BillingHelper helper = setUp("a key");
        assertEquals(BillingHelper.BillingState.SetupSucceeded, helper.clientState);

        assertEquals(Collections.<Object>singletonList(6), buy(helper).results);
        assertNull(helper.purchaseListener);
    }

    /**
     * The store answers 0 with a purchase whose signature fails, and the listener still gets
     * onPurchaseError carrying 0. The store's code is passed on even when the helper rejects the
     * purchase.
     */
    @Test
    public void aPaidAnswerWhoseSignatureDoesNotVerifyIsAnError() throws Exception {
        BillingClient.setPurchaseAnswer(0, Collections.singletonList(paid()));
        BillingHelper helper = setUp("a key");

        assertEquals(Collections.<Object>singletonList(0), buy(helper).results);
    }

    /**
     * Without a key the helper throws instead of calling the listener. The answer is handled while
     * buy idles the looper, so the RuntimeException comes out of buy itself.
     */
    @Test
    public void aPaidAnswerIsNotTakenWithoutTheAppsKey() throws Exception {
        BillingClient.setPurchaseAnswer(0, Collections.singletonList(paid()));
        BillingHelper helper = setUp(null);

        try {
            buy(helper);
            fail("a purchase was handled without a key to check it");
        } catch (RuntimeException expected) {
            assertEquals("Your app's public key is invalid", expected.getMessage());
        }
    }

    /**
     * This helper is not put into SettingUp by hand. queryPrice gives no answer while the client
     * is not connected; the query runs once the connection is made, and gives a single answer
     * whose in-app and subscription lists are both empty.
     */
    @Test
    public void anOwnedPurchasesQueryMadeDuringSetupRunsWhenSetupEnds() {
        BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication(), null, null);
        List<SkuDetailsLists> answers = new ArrayList<>();
        helper.queryPrice(new BillingHelper.QueryInventoryListener() {
            @Override
            public void onQuerySuccess(SkuDetailsLists lists) {
                answers.add(lists);
            }

            @Override
            public void onQueryFailed(BillingHelper.BillingError error) {
                fail(String.valueOf(error));
            }
        });
        assertTrue(answers.isEmpty());

        helper.billingClient.startConnection(new SetupListener(helper));
        ShadowLooper.idleMainLooper();

        assertEquals(1, answers.size());
        assertTrue(answers.get(0).inAppDetails.isEmpty());
        assertTrue(answers.get(0).subsDetails.isEmpty());
    }

    @Test
    public void disposeEndsTheConnection() {
        BillingHelper helper = setUp(null);
        // The client is kept in a local because dispose sets helper.billingClient to null, and the
        // test must still check that this client's connection has ended.
        BillingClient client = helper.billingClient;
        assertTrue(client.isReady());

        helper.dispose();

        assertEquals(false, client.isReady());
        assertNull(helper.billingClient);
        assertEquals(BillingHelper.BillingState.Disposed, helper.clientState);
    }
}
