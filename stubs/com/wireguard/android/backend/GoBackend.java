/*
 * Stand-in for the WireGuard tunnel library's GoBackend (com.wireguard.android:tunnel), whose
 * wireguard-go native library no JVM here loads; the library's own GoBackend classes are left out
 * of the build. Like a device it keeps one tunnel up at a time: it records each tunnel's state and
 * config, tells the tunnel of each change, and serves Statistics whose byte counts grow with each
 * poll while the tunnel is up.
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

    private static AlwaysOnCallback alwaysOnCallback;

    /** State and config of every tunnel this backend was given, by tunnel name. */
    public static final Map<String, Tunnel.State> states = new ConcurrentHashMap<>();
    public static final Map<String, Config> configs = new ConcurrentHashMap<>();

    private final Context context;
    private Tunnel currentTunnel;
    private Config currentConfig;
    private long rxBytes;
    private long txBytes;

    public GoBackend(Context context) {
        this.context = context;
    }

    public static void setAlwaysOnCallback(AlwaysOnCallback callback) {
        alwaysOnCallback = callback;
    }

    public static AlwaysOnCallback getAlwaysOnCallback() {
        return alwaysOnCallback;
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
        // Each poll counts 64 KiB more received and 16 KiB more sent, spread over the peers.
        rxBytes += 65536L;
        txBytes += 16384L;
        int peers = Math.max(1, currentConfig.getPeers().size());
        for (Peer peer : currentConfig.getPeers()) {
            stats.add(peer.getPublicKey(), rxBytes / peers, txBytes / peers, System.currentTimeMillis());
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
            rxBytes = 0L;
            txBytes = 0L;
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
