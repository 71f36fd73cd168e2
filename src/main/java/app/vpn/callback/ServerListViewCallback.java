/*
 * Passes a received server list to a server list view, first recording a Crashlytics exception and
 * an analytics event when the list is null or empty.
 */
package app.vpn.callback;

import java.util.List;

import d.i.a.analytics.AnalyticsManager;
import app.ui.contract.ServerListView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.network.server.ServerListManager;

public final class ServerListViewCallback implements ServerListManager.ServerListCallback {
    public final ServerListView view;

    public ServerListViewCallback(ServerListView view) {
        this.view = view;
    }

    @Override
    public final void onServerListReceived(ServerListManager manager, List servers) {
        ServerListView view = this.view;
        if (servers == null || servers.isEmpty()) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Fail to get server list"));
            AnalyticsManager.getInstance().sendEvent("get_vpn_server_list_failed", null);
        }
        // The list is passed on even when it is null or empty, so the view has to handle both.
        view.showConfigs(servers);
    }
}
