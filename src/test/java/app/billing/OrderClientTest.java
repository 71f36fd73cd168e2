/*
 * Runs OrderClient against a local OrderServer that is started and stopped for each test. The
 * server's base URL is stored under "order_base_url" in the "main" preferences before the client
 * singleton is rebuilt. The tests check three things: a refusal from the server comes back as a
 * BillingException carrying the server's message, the request parameters are sent under the
 * expected names, and an empty token or order id is answered locally with null or false.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.billing.error.BillingException;
import app.billing.model.PayMethod;
import standin.order.OrderServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderClientTest {

    private OrderServer server;
    private OrderClient client;

    @Before
    public void setUp() throws Exception {
        server = new OrderServer();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // commit writes the value before it returns, so the URL is stored before getInstance
        // builds the client.
        app.getSharedPreferences("main", 0).edit().putString("order_base_url", server.getBaseUrl()).commit();
        // Cleared so that a client built in an earlier test, which may point at an older server
        // address, is not reused.
        OrderClient.instance = null;
        client = OrderClient.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theOrderServerConfirmsNoSubscription() throws Exception {
        try {
            client.querySubscription("vpn.app", "sub_1m", "token");
            fail("the order server confirmed a subscription");
        } catch (BillingException expected) {
            assertEquals(OrderServer.REFUSED_MESSAGE, expected.getMessage());
        }
        assertEquals("token", server.requests("/order/query_play_subscription").get(0).params.get("purchase_token"));
        // Nothing to ask about without the purchase's token.
        assertNull(client.querySubscription("vpn.app", "sub_1m", ""));
        // The empty-token call returns null and sends nothing: the server still holds only the
        // first request.
        assertEquals(1, server.received.size());
    }

    @Test
    public void aPurchaseTheOrderServerRefusesIsNotTracked() throws Exception {
        try {
            client.trackPurchase("31", PayMethod.PlayInapp, "GPA.1", "token", "someone@mail.example");
            fail("the order server tracked a purchase");
        } catch (BillingException expected) {
            // PayMethod.PlayInapp goes over the wire as "play_inapp" in the "pay_method"
            // parameter.
            assertEquals("play_inapp", server.requests("/order/track_purchase").get(0).params.get("pay_method"));
        }
        // An empty order id gives false without a BillingException.
        assertFalse(client.trackPurchase("31", PayMethod.PlayInapp, "", "token", null));
    }
}
