/*
 * Receives disconnect results and server selection for the main screen. onStateChanged shows the
 * disconnect result and reports to ConnectionReporter only when the state is Disconnected. A
 * second later it asks the presenter to refresh its status through VpnStatusRefreshTask. onPrepare
 * tells the view which server is being selected, and both methods do nothing without a view.
 */
package app.vpn.callback;

import app.network.server.ConnectionReporter;
import app.ui.contract.MainView;

import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;

import vpn.xnetwork.main.ui.presenter.MainPresenter;

public class VpnStateReporter implements TunnelManager.ConnectionListener {
    public final MainPresenter presenter;

    public VpnStateReporter(MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStateChanged(ServerConfig server, ConnectionConfig connection, TunnelManager.TunnelState state) {
        MainView view = (MainView) this.presenter.view;
        if (view == null) {
            return;
        }
        view.showDisconnectResult(server, state);
        if (state == TunnelManager.TunnelState.Disconnected) {
            ConnectionReporter.getInstance().reportDisconnected(view.getContext(), server, connection);
        }
        // The refresh is scheduled for every state, not only for Disconnected.
        this.presenter.handler.postDelayed(new VpnStatusRefreshTask(this), 1000L);
    }

    @Override
    public void onPrepare(ServerConfig config) {
        MainView view = (MainView) this.presenter.view;
        if (view == null) {
            return;
        }
        view.onSelectServer(config);
    }
}
