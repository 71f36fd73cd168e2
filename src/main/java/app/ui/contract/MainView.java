package app.ui.contract;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;
import app.network.server.UiHandler;

import mvp.view.BaseView;

/**
 * Main screen view: the server list, the VPN state, and the results of connect and disconnect, each
 * paired with a tunnel state.
 */
public interface MainView extends BaseView {

    void showServers(List<ServerConfig> configs);

    Context getContext();

    void updateConfigState(boolean current, ServerConfig config);

    void onServerSelected(ServerConfig config);

    void showVpnState(UiHandler.Range range);

    void showConnectResult(ServerConfig config, TunnelManager.TunnelState tunnelState);

    void showServersNotReady();

    void showDisconnectResult(ServerConfig config, TunnelManager.TunnelState tunnelState);

    void showConnectionState(ServerConfig config, TunnelManager.TunnelState tunnelState);

    void onSelectServer(ServerConfig config);

    /**
     * Hands the view a connection intent to start, together with the server it is meant for.
     */
    void startConnectionIntent(Intent intent, ServerConfig primaryServer);
}
