/*
 * Exercises the main screen's primary button against a local ApiServer serving stubs/servers.json.
 * The app reaches that server through the ApiEndpoints system property. A null prepare result for
 * ShadowVpnService lets the VPN start without a permission prompt. Each test taps the button, then
 * checks the recorded API requests, TunnelManager, the status text, the foreground notification or
 * the dialog in front. Teardown disconnects any running tunnel, unregisters the heartbeat and
 * resets the server selection, so each test starts with nothing picked.
 */
package vpn.xnetwork.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.network.api.endpoint.ApiEndpoints;
import app.network.server.ServerListManager;
import app.network.server.VpnHeartBeat;
import app.prefs.PrefStore;
import standin.api.ApiServer;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;
import vpn.xnetwork.main.service.MainService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityConnectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private MainActivity activity;

    @Before
    public void openTheMainScreen() throws Exception {
        // The path is resolved against the working directory of the test run.
        api = new ApiServer(Paths.get("stubs/servers.json"));
        api.start();
        System.setProperty(ApiEndpoints.PROPERTY, api.getBaseUrl());
        ShadowVpnService.setPrepareResult(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server list arrives from a background fetch, so tests start only once it has loaded.
        waitFor(() -> !ServerListManager.getInstance().serverList.isEmpty());
    }

    @After
    public void stop() throws Exception {
        if (TunnelManager.getInstance().isRunning()) {
            // A tunnel left running is stopped with the same button a user would use.
            tap();
            waitFor(() -> !TunnelManager.getInstance().isRunning());
        }
        // Unregisters the heartbeat instance from the default EventBus so it does not receive
        // events during later tests.
        EventBus.getDefault().unregister(VpnHeartBeat.instance);
        ServerListManager.getInstance().primaryServer = null;
        ServerListManager.getInstance().needsRefresh = true;
        System.clearProperty(ApiEndpoints.PROPERTY);
        api.stop();
    }

    private void tap() {
        activity.primaryButton.contentView.performClick();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds, each running 100 ms of looper time and sleeping 50 ms of real time; a
        // timeout does not throw, so the assertions that follow report the failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Always runs one more second of looper time, so work queued just after the condition
        // became true also completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.tv_status)).getText().toString();
    }

    /** The texts that the dialog in front shows. */
    private static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /**
     * Depth-first over the dialog's views, taking the text of each shown TextView, one per line,
     * so buttons (which are TextViews) are included.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void thePrimaryButtonConnectsAndDisconnectsAndTheNotificationAndServerFollow() throws Exception {
        // The service is created before the tap so its foreground notification can be inspected
        // afterwards.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        tap();
        // The connected report is awaited before the tunnel, status and notification are checked.
        waitFor(() -> !api.requests("/report_connected").isEmpty());

        assertTrue(TunnelManager.getInstance().isRunning());
        assertEquals(app.getString(R.string.connected), status());
        assertEquals("true", api.requests("/report_connected").get(0).params.get("connected"));
        String server = api.requests("/connection_info").get(0).params.get("server_id");
        // Applying the notification's RemoteViews inflates them, so the title view can be read.
        TextView title = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, null).findViewById(R.id.tv_title);
        assertEquals(TunnelManager.getInstance().serverConfig.name, title.getText().toString());
        // The server sent in the connection_info request must be the one the tunnel runs.
        assertEquals(server, TunnelManager.getInstance().serverConfig.id);

        tap();
        waitFor(() -> !api.requests("/report_disconnected").isEmpty());
        assertFalse(TunnelManager.getInstance().isRunning());
        assertEquals(app.getString(R.string.text_tap_to_connect), status());
        // The disconnect report carries the same server id as the connection request.
        assertEquals(server, api.requests("/report_disconnected").get(0).params.get("server_id"));
        service.destroy();
    }

    @Test
    public void afterTheTrialWithoutALicenceNoTunnelComesUp() throws Exception {
        // Sets TbTime to 4 days (4 × 24 × 3600 × 1000 = 345,600,000 ms) before now.
        PrefStore.setTbTime(app, System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        tap();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(dialogTexts().contains(app.getString(R.string.dialog_title_trial_expired)));
        // No connection_info request was made, so the tap stops before the API is asked for a
        // connection.
        assertTrue(api.requests("/connection_info").isEmpty());
        assertFalse(TunnelManager.getInstance().isRunning());
    }

    @Test
    public void anUnknownServerShowsTheNotConnectableDialogWithItsCode() throws Exception {
        // Hand-made pick with an id the API's list does not contain; needsRefresh is false and the
        // final check shows the request was sent for "zz9".
        ServerListManager.getInstance().primaryServer = new ServerConfig("zz9", "Nowhere", "127.0.0.9", "ZZ", null);
        ServerListManager.getInstance().needsRefresh = false;
        tap();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        String texts = dialogTexts();
        assertTrue(texts, texts.contains(app.getString(R.string.dialog_title_server_not_connectable)));
        // The message is formatted with code 401003, and the list of texts is printed if it is
        // missing.
        assertTrue(texts, texts.contains(app.getString(R.string.dialog_msg_server_not_connectable, 401003)));
        assertEquals("zz9", api.requests("/connection_info").get(0).params.get("server_id"));
        assertFalse(TunnelManager.getInstance().isRunning());
    }
}
