/*
 * Checks the server list screen against a local ApiServer serving stubs/servers.json, reached
 * through the ApiEndpoints system property. A server picked from the list becomes the primary
 * server and is saved as "last_selected_server" in "main" preferences. A freshly built
 * ServerListManager restores it from there, and row 0 clears the pick. The list screen shows a
 * failure dialog when the API cannot be reached. ServerListManager's static instance is cleared
 * around each test, so every test starts without a cached list or pick.
 */
package vpn.xnetwork.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.network.api.endpoint.ApiEndpoints;
import app.network.server.ServerListManager;
import app.network.server.VpnHeartBeat;
import standin.api.ApiServer;
import vpn.xnetwork.RealClock;
import vpn.flatvpn.proxy.unblock.free.R;

@RunWith(RobolectricTestRunner.class)
public class ServerListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private RealClock clock;

    @Before
    public void startTheApiStandIn() throws Exception {
        api = new ApiServer(Paths.get("stubs/servers.json"));
        api.start();
        System.setProperty(ApiEndpoints.PROPERTY, api.getBaseUrl());
        ServerListManager.instance = null;
        // Opened per test and closed in teardown.
        clock = new RealClock();
    }

    @After
    public void stop() throws Exception {
        clock.close();
        EventBus.getDefault().unregister(VpnHeartBeat.instance);
        System.clearProperty(ApiEndpoints.PROPERTY);
        api.stop();
        ServerListManager.instance = null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms sleep then a main-looper idle, about 10 s; a timeout does not
        // throw, so the assertions after it report the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String ping(ServerListActivity list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_ttr)).getText().toString();
    }

    private static View row(ServerListActivity list, int position) {
        // Returns the view holder's item view only for rows already laid out; callers use it after
        // openTheList has idled the looper.
        return ((RecyclerView) list.findViewById(R.id.rv_servers)).findViewHolderForAdapterPosition(position).itemView;
    }

    private ServerListActivity openTheList() throws InterruptedException {
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        // The list is ready once the adapter holds four rows; row 0 acts as the clear-pick entry
        // and rows 1 to 3 as servers.
        waitFor(() -> list.adapter.getItemCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private String lastSelected() {
        return app.getSharedPreferences("main", Context.MODE_PRIVATE).getString("last_selected_server", null);
    }

    @Test
    public void aPickedServerIsKeptAcrossARestartAndSmartConnectClearsIt() throws Exception {
        ServerListActivity list = openTheList();
        View germany = row(list, 2);
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA", ((TextView) germany.findViewById(R.id.tv_country_flag)).getText().toString());
        assertEquals("Germany", ((TextView) germany.findViewById(R.id.tv_server_name)).getText().toString());
        // The stand-in's hosts answer pings from 40 to 250 ms away.
        waitFor(() -> (ping(list, 1) + ping(list, 2) + ping(list, 3)).matches("(\\d+ms){3}"));
        // Repeats the match as an assertion, with the three ping texts as the failure message.
        assertTrue(ping(list, 1) + ping(list, 2) + ping(list, 3), (ping(list, 1) + ping(list, 2) + ping(list, 3)).matches("(\\d+ms){3}"));

        germany.performClick();
        // Picking a server finishes the list at once and sets both the primary server and the
        // saved id "de1".
        assertTrue(list.isFinishing());
        assertEquals("de1", ServerListManager.getInstance().primaryServer.id);
        assertEquals("de1", lastSelected());

        // A new manager that fetches the list again restores "de1" from preferences as its primary
        // server.
        ServerListManager.instance = null;
        ServerListManager.getInstance().requestServerList(app, null);
        waitFor(() -> ServerListManager.getInstance().primaryServer != null);
        assertEquals("de1", ServerListManager.getInstance().primaryServer.id);

        ServerListActivity again = openTheList();
        // Row 0 clears the pick, marks the list for refresh and removes the saved id.
        row(again, 0).performClick();
        assertNull(ServerListManager.getInstance().primaryServer);
        assertTrue(ServerListManager.getInstance().needsRefresh);
        assertNull(lastSelected());
    }

    @Test
    public void withoutTheServerListTheFailureDialogShows() throws Exception {
        // The API is stopped before the screen opens, so fetching the server list fails.
        api.stop();
        Robolectric.buildActivity(ServerListActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        // The title is looked up inside the dialog's content layout.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.ll_content).findViewById(R.id.tv_title);
        assertEquals(app.getString(R.string.dialog_title_fail_get_server_list), title.getText().toString());
    }
}
