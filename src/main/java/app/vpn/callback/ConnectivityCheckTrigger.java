/*
 * Runs after a tunnel reports Connected and decides whether to start a network connectivity test.
 * The test starts only when a view is attached, the network is available, the tunnel is running
 * and the remote config flag app/NetworkConnectivityTest is true. The test itself runs on a new
 * thread through NetworkConnectivityReporter. When no network is available or the tunnel is not
 * running, only a log line is written.
 */
package app.vpn.callback;

import app.system.AppUtils;
import app.remoteconfig.RemoteConfigManager;
import app.ui.contract.MainView;

import app.support.Logger;

import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;

import vpn.xnetwork.main.ui.presenter.MainPresenter;

public final class ConnectivityCheckTrigger implements Runnable {
    public final VpnConnectedReporter reporter;
    public final ServerConfig server;
    public final ConnectionConfig connection;

    public ConnectivityCheckTrigger(VpnConnectedReporter reporter, ServerConfig server, ConnectionConfig connection) {
        this.reporter = reporter;
        this.server = server;
        this.connection = connection;
    }

    @Override
    public final void run() {
        VpnConnectedReporter reporter = this.reporter;
        ServerConfig server = this.server;
        ConnectionConfig connection = this.connection;
        MainPresenter presenter = reporter.presenter;
        MainView view = (MainView) presenter.view;
        if (view != null) {
            Logger logger;
            String message;
            if (!AppUtils.isNetworkAvailable(view.getContext())) {
                logger = MainPresenter.LOGGER;
                message = "No network!";
            } else {
                TunnelManager tunnelManager = presenter.vpnManager;
                // A null tunnel manager is treated like a running one, so the check goes ahead.
                // The early return skips the log below both when the test starts and when the flag
                // is off.
                if (tunnelManager == null || tunnelManager.isRunning()) {
                    if (RemoteConfigManager.getInstance().getBoolean("app", "NetworkConnectivityTest", false)) {
                        new Thread(new NetworkConnectivityReporter(presenter, view, server, connection)).start();
                    }
                    return;
                }
                logger = MainPresenter.LOGGER;
                message = "Not connected";
            }
            // Reached only for the two failure cases, with the message chosen above.
            logger.info(message);
        }
    }
}
