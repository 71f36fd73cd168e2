/*
 * Answers a connect request for one server from the main screen. When the first argument is false,
 * the view only shows the given state. Otherwise it checks VPN permission and asks the view to
 * launch the system intent if permission is missing. With permission, it creates the WireGuard
 * GoBackend if needed and finds or creates the TunnelConfig for the server id in TunnelRegistry.
 * It then records the tunnel, server and connection on the TunnelManager and starts a ConnectTask
 * on a new thread, with a VpnConnectedReporter to receive the result.
 */
package app.vpn.callback;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.wireguard.android.backend.GoBackend;

import java.util.Objects;

import app.network.server.UiHandler;
import app.ui.contract.MainView;

import vpn.tunnel.BackendCallbacks;
import vpn.tunnel.ConnectTask;
import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelConfig;
import vpn.tunnel.TunnelManager;
import vpn.tunnel.TunnelRegistry;

import vpn.xnetwork.main.ui.presenter.MainPresenter;

public final class VpnConnectCallback implements UiHandler.Listener {
    public final MainPresenter presenter;
    public final MainView view;
    public final ServerConfig config;

    public VpnConnectCallback(MainPresenter presenter, MainView view, ServerConfig config) {
        this.presenter = presenter;
        this.view = view;
        this.config = config;
    }

    @Override
    public final void onConnectRequested(boolean connected, ConnectionConfig connection, UiHandler.Range state) {
        MainPresenter presenter = this.presenter;
        MainView view = this.view;
        ServerConfig server = this.config;
        Objects.requireNonNull(presenter);
        if (!connected) {
            // Here the captured view is used directly, while the connect branch below reads the
            // presenter's current view and stops if it is gone.
            view.showVpnState(state);
        } else {
            MainView mainView = (MainView) presenter.view;
            if (mainView != null) {
                TunnelManager tunnelManager = presenter.vpnManager;
                Context context = mainView.getContext();
                VpnConnectedReporter reporter = new VpnConnectedReporter(presenter);
                Objects.requireNonNull(tunnelManager);
                // VpnService.prepare returns null when this app already holds VPN permission, and
                // otherwise returns an Intent for the system consent dialog.
                Intent intent = VpnService.prepare(context);
                if (intent != null) {
                    // VPN permission not granted yet; let the view ask the user
                    TunnelManager.LOG.warn("Authorize VPN permission");
                    MainPresenter.LOGGER.warn("Authorize VPN permission");
                    MainView reporterView = (MainView) reporter.presenter.view;
                    if (reporterView != null) {
                        // No connection is started in this branch; the server travels with the
                        // intent to the view.
                        reporterView.startConnectionIntent(intent, server);
                    }
                } else {
                    // The backend is created once and then reused, and the always-on callback is
                    // registered only at that time.
                    if (tunnelManager.backend == null) {
                        tunnelManager.backend = new GoBackend(context);
                        GoBackend.setAlwaysOnCallback(BackendCallbacks.INSTANCE);
                    }
                    TunnelRegistry registry = TunnelRegistry.getInstance();
                    String id = server.id;
                    TunnelConfig tunnelConfig = registry.configs.get(id);
                    // On a miss, a new TunnelConfig is stored under the server id.
                    if (tunnelConfig == null) {
                        TunnelRegistry registry2 = TunnelRegistry.getInstance();
                        String id2 = server.id;
                        // After a null get, containsKey can only be true if the id maps to null.
                        // In that case no config is created and null is passed on.
                        if (registry2.configs.containsKey(id2)) {
                            TunnelRegistry.LOG.debug("Already has the same config name, name: " + id2);
                            tunnelConfig = null;
                        } else {
                            tunnelConfig = new TunnelConfig(id2);
                            registry2.configs.put(id2, tunnelConfig);
                        }
                    }
                    // These fields are set before the thread starts. MainServerListCallback later
                    // compares serverConfig with the selected server.
                    tunnelManager.tunnel = tunnelConfig;
                    tunnelManager.serverConfig = server;
                    tunnelManager.connectionConfig = connection;
                    new Thread(new ConnectTask(tunnelManager, connection, reporter, server, tunnelConfig)).start();
                }
            }
        }
    }
}
