package app.ui.contract;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;
import app.network.server.UiHandler;

import mvp.view.BaseView;

/**
 * Main screen view: the server list, the VPN state, and per-server speed and latency, each paired
 * with a tunnel state.
 */
public interface MainView extends BaseView {

    void showServers(List<ServerConfig> configs);

    Context getContext();

    void updateConfigState(boolean current, ServerConfig config);

    void onServerSelected(ServerConfig config);

    void showVpnState(UiHandler.Range range);

    void showSpeed(ServerConfig config, TunnelManager.TunnelState tunnelState);

    void hideLoading();

    void showDisconnectResult(ServerConfig config, TunnelManager.TunnelState tunnelState);

    void updateLatency(ServerConfig config, TunnelManager.TunnelState tunnelState);

    void onSelectServer(ServerConfig config);

    /**
     * Hands the view a connection intent to start, together with the server it is meant for.
     */
    void startConnectionIntent(Intent intent, ServerConfig primaryServer);
}
