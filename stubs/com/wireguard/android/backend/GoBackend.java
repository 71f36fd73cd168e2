/*
 * Stand-in for the WireGuard tunnel library's GoBackend (com.wireguard.android:tunnel), whose
 * wireguard-go native library no JVM here loads; the library's own GoBackend classes are left out
 * of the build. Like a device it keeps one tunnel up at a time: it records each tunnel's state and
 * config, tells the tunnel of each change, and serves Statistics for the peers of the tunnel that
 * is up, with no bytes counted: no traffic passes through it.
 */
package com.wireguard.android.backend;

import android.content.Context;

import com.wireguard.config.Config;
import com.wireguard.config.Peer;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GoBackend implements Backend {

    public interface AlwaysOnCallback {
        void alwaysOnTriggered();
    }

    /** State and config of every tunnel this backend was given, by tunnel name. */
    public static final Map<String, Tunnel.State> states = new ConcurrentHashMap<>();
    public static final Map<String, Config> configs = new ConcurrentHashMap<>();

    private Tunnel currentTunnel;
    private Config currentConfig;

    public GoBackend(Context context) {
    }

    public static void setAlwaysOnCallback(AlwaysOnCallback callback) {
        // no system here starts the VPN as always-on, so the callback is never due
    }

    @Override
    public synchronized Set<String> getRunningTunnelNames() {
        return currentTunnel != null ? Collections.singleton(currentTunnel.getName()) : Collections.emptySet();
    }

    @Override
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        return currentTunnel == tunnel ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    @Override
    public synchronized Statistics getStatistics(Tunnel tunnel) {
        Statistics stats = new Statistics();
        if (tunnel != currentTunnel || currentConfig == null) {
            return stats;
        }
        for (Peer peer : currentConfig.getPeers()) {
            stats.add(peer.getPublicKey(), 0L, 0L, 0L);
        }
        return stats;
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        Tunnel.State original = getState(tunnel);
        if (state == Tunnel.State.TOGGLE) {
            state = original == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        }
        if (state == original && (state == Tunnel.State.DOWN || config == currentConfig)) {
            return original;
        }
        if (state == Tunnel.State.UP) {
            if (config == null) {
                throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
            }
            if (currentTunnel != null) {
                Tunnel previous = currentTunnel;
                currentTunnel = null;
                currentConfig = null;
                states.put(previous.getName(), Tunnel.State.DOWN);
                previous.onStateChange(Tunnel.State.DOWN);
            }
            currentTunnel = tunnel;
            currentConfig = config;
            configs.put(tunnel.getName(), config);
        } else {
            currentTunnel = null;
            currentConfig = null;
        }
        states.put(tunnel.getName(), state);
        tunnel.onStateChange(state);
        return getState(tunnel);
    }
}
