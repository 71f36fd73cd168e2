/*
 * Changes a WireGuard tunnel's state through TunnelManager's backend. The constructor used sets
 * the direction: an observer means up, a listener means down. Going up builds the Config from the
 * connection config and stores both configs on TunnelManager as the last ones used, which the
 * always-on callback reads, then asks for UP. In both directions the outcome is posted to
 * TunnelManager's handler, so the callback runs there rather than on the thread that runs this
 * task.
 */
package vpn.tunnel;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;

/**
 * Brings a tunnel up (built with a TunnelObserver, from VpnConnectCallback) or takes it down
 * (built with a ConnectionListener, from TunnelManager.disconnect), then tells the caller the
 * resulting state on TunnelManager's handler.
 */
public class ConnectTask implements Runnable {
    public final TunnelManager tunnelManager;
    public final Tunnel tunnel;
    public final ServerConfig serverConfig;
    public final ConnectionConfig connectionConfig;
    public final TunnelManager.TunnelObserver observer;
    public final TunnelManager.ConnectionListener listener;

    /** Up. */
    public ConnectTask(TunnelManager tunnelManager, ConnectionConfig connectionConfig, TunnelManager.TunnelObserver observer,
                       ServerConfig serverConfig, TunnelConfig tunnel) {
        this.tunnelManager = tunnelManager;
        this.tunnel = tunnel;
        this.serverConfig = serverConfig;
        this.connectionConfig = connectionConfig;
        this.observer = observer;
        this.listener = null;
    }

    /** Down. */
    public ConnectTask(TunnelManager tunnelManager, Tunnel tunnel, TunnelManager.ConnectionListener listener,
                       ServerConfig serverConfig, ConnectionConfig connectionConfig) {
        this.tunnelManager = tunnelManager;
        this.tunnel = tunnel;
        this.serverConfig = serverConfig;
        this.connectionConfig = connectionConfig;
        this.observer = null;
        this.listener = listener;
    }

    @Override
    public void run() {
        TunnelManager tm = tunnelManager;
        final TunnelManager.TunnelState result;
        if (observer != null) {
            // Starts at Disconnected: any failure, or a state other than UP, is reported as
            // Disconnected.
            TunnelManager.TunnelState state = TunnelManager.TunnelState.Disconnected;
            try {
                // A missing tunnel is thrown into the catch below, so it is logged and reported
                // like any other failure.
                if (tunnel == null) {
                    throw new IllegalStateException("No tunnel for server " + (serverConfig != null ? serverConfig.id : null));
                }
                connectionConfig.configJson.interfaceConfig.handle = tm.tunnelHandle;
                Config config = connectionConfig.buildWgConfig(tm.tunnelHandle != null ? tm.tunnelHandle.getContext() : null);
                connectionConfig.wgConfig = config;
                // Stored before setState, so they stay stored even when bringing the tunnel up
                // fails.
                tm.lastServerConfig = serverConfig;
                tm.lastConnectionConfig = connectionConfig;
                if (tm.backend.setState(tunnel, Tunnel.State.UP, config) == Tunnel.State.UP) {
                    state = TunnelManager.TunnelState.Connected;
                }
            } catch (Exception e) {
                TunnelManager.LOG.errorWithThrowable("Fail to connect, server: " + serverConfig, e);
            }
            result = state;
            // The state is copied into the final result so the posted lambda can capture it.
            tm.handler.post(() -> observer.onStateChanged(serverConfig, connectionConfig, result));
        } else {
            // Going down starts at Connected; only a confirmed DOWN reports Disconnected.
            TunnelManager.TunnelState state = TunnelManager.TunnelState.Connected;
            try {
                if (tm.backend.setState(tunnel, Tunnel.State.DOWN, null) == Tunnel.State.DOWN) {
                    state = TunnelManager.TunnelState.Disconnected;
                }
            } catch (Exception e) {
                TunnelManager.LOG.errorWithThrowable("Fail to disconnect, server: " + serverConfig, e);
                // After an exception, the reported state comes from isRunning instead of the
                // assumed Connected.
                state = tm.isRunning() ? TunnelManager.TunnelState.Connected : TunnelManager.TunnelState.Disconnected;
            }
            result = state;
            tm.handler.post(() -> listener.onStateChanged(serverConfig, connectionConfig, result));
        }
    }
}
