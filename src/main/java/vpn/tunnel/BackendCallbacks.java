/*
 * Handles GoBackend's always-on trigger by bringing up the tunnel TunnelManager last connected,
 * using the config it saved. Nothing happens unless the backend, the tunnel and a built wgConfig
 * all exist.
 */
package vpn.tunnel;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;

/**
 * Answers the system's always-on VPN start: brings the last tunnel up again with its last config.
 */
public enum BackendCallbacks implements GoBackend.AlwaysOnCallback {
    INSTANCE;

    @Override
    public void alwaysOnTriggered() {
        TunnelManager tm = TunnelManager.getInstance();
        TunnelManager.LOG.info("alwaysOnTriggered");
        ConnectionConfig connection = tm.lastConnectionConfig;
        if (tm.backend == null || tm.tunnel == null || connection == null || connection.wgConfig == null) {
            return;
        }
        // setState runs on a new thread, so the callback returns at once; a failure is only
        // logged.
        new Thread(() -> {
            try {
                tm.backend.setState(tm.tunnel, Tunnel.State.UP, connection.wgConfig);
            } catch (Exception e) {
                TunnelManager.LOG.errorThrowable(e);
            }
        }).start();
    }
}
