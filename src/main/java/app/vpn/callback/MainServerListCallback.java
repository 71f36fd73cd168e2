/*
 * Handles a freshly received server list for the main screen. It shows the servers, then the
 * tunnel's current server with Connected or Disconnected, then the config state from the server
 * manager. When the tunnel is running on a server other than the one now selected, it disconnects,
 * and VpnStateReporter receives the result.
 */
package app.vpn.callback;

import java.util.List;

import app.network.server.ServerListManager;
import app.ui.contract.MainView;

import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;

import vpn.xnetwork.main.ui.presenter.MainPresenter;

public final class MainServerListCallback implements ServerListManager.ServerListCallback {
    public final MainPresenter presenter;

    public MainServerListCallback(MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onServerListReceived(ServerListManager manager, List servers) {
        MainPresenter presenter = this.presenter;
        TunnelManager.TunnelState connected = TunnelManager.TunnelState.Connected;
        MainView view = (MainView) presenter.view;
        if (view != null) {
            view.showServers(servers);
            TunnelManager.TunnelState state;
            // Only two states are shown here: a running tunnel maps to Connected, anything else to
            // Disconnected.
            if (presenter.vpnManager.isRunning()) {
                state = connected;
            } else {
                state = TunnelManager.TunnelState.Disconnected;
            }
            view.showConnectionState(presenter.vpnManager.serverConfig, state);
            ServerListManager serverManager = presenter.serverManager;
            view.updateConfigState(serverManager.needsRefresh, serverManager.primaryServer);
            if (state == connected) {
                ServerListManager manager2 = presenter.serverManager;
                // The selected server is the current one when needsRefresh is set and the primary
                // server otherwise, the same pair passed to updateConfigState above.
                ServerConfig server = manager2.needsRefresh ? manager2.getCurrentServer() : manager2.primaryServer;
                TunnelManager tunnel = presenter.vpnManager;
                // The running tunnel no longer matches the selected server
                if (tunnel.serverConfig != server) {
                    // The servers are compared by reference, so an equal but separate ServerConfig
                    // object also leads to a disconnect.
                    tunnel.disconnect(new VpnStateReporter(presenter));
                }
            }
        }
    }
}
