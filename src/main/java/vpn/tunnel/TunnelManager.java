/*
 * Process-wide tunnel state: the WireGuard backend and tunnel, the current and last server and
 * connection configs, and a Handler. disconnect requires the server config, the connection config
 * and the tunnel all to be set before it hands the work to a ConnectTask on a new thread;
 * otherwise it reports Disconnected at once. isRunning asks the backend whether the tunnel is UP.
 */
package vpn.tunnel;

import android.os.Handler;

import com.wireguard.android.backend.Backend;
import com.wireguard.android.backend.Tunnel;

public class TunnelManager {

    public static final app.support.Logger LOG = app.support.Logger.forClass(TunnelManager.class);

    public static TunnelManager instance;
    public Backend backend;
    public Tunnel tunnel;
    public TunnelHandle tunnelHandle;

    public ConnectionConfig connectionConfig;
    public ServerConfig serverConfig;
    /** The server and connection of the last tunnel brought up (ShowVPNConfigActivity prints them). */
    public ServerConfig lastServerConfig;
    public ConnectionConfig lastConnectionConfig;
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * must have one.
     */
    public Handler handler = new Handler();

    public static TunnelManager getInstance() {
        if (instance == null) {
            synchronized (TunnelManager.class) {
                if (instance == null) {
                    instance = new TunnelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Api to take the VPN connection down
     * @param listener a connection listener
     */
    public void disconnect(ConnectionListener listener) {
        // The fields are copied to locals first, so the null check and ConnectTask both see the
        // same values even if the fields change in the meantime.
        Tunnel tunnel = this.tunnel;
        final ServerConfig serverConfig = this.serverConfig;
        final ConnectionConfig connectionConfig = this.connectionConfig;

        if (serverConfig == null || connectionConfig == null || tunnel == null) {
            LOG.debug("Some configs are null, disconnect directly, serverConfig: " + serverConfig + ", connectionConfig: " + connectionConfig + ", tunnel: " + tunnel);
            // Reported at once on the caller's thread, with null configs; onPrepare is not called
            // on this path.
            listener.onStateChanged(null, null, TunnelState.Disconnected);
            return;
        }

        listener.onPrepare(serverConfig);

        // onPrepare has already run on the caller's thread. The rest runs in ConnectTask on a new
        // thread, so disconnect returns before that work finishes.
        new Thread(new ConnectTask(this, tunnel, listener, serverConfig, connectionConfig)).start();
    }

    public interface ConnectionListener {

        void onStateChanged(ServerConfig serverConfig, ConnectionConfig connectionConfig, TunnelState state);

        void onPrepare(ServerConfig serverConfig);
    }

    public interface TunnelObserver {

        void onStateChanged(ServerConfig serverConfig, ConnectionConfig connectionConfig, TunnelState state);
    }

    public boolean isRunning() {
        // A null backend or tunnel, or any exception from the backend (which is logged), counts as
        // not running.
        try {
            if (backend == null || tunnel == null) {
                return false;
            }
            return backend.getState(tunnel) == Tunnel.State.UP;
        } catch (Exception e) {
            LOG.errorThrowable(e);
        }
        return false;
    }

    public enum TunnelState {
        Disconnected,
        Connected;
    }

}
