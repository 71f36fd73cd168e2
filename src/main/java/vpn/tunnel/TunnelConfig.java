package vpn.tunnel;

import com.wireguard.android.backend.Tunnel;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;

import app.support.Logger;

/**
 * The WireGuard tunnel of one server, named by the server's id. The backend tells it each state
 * change; it polls the statistics while up and posts a ConnectionSnapshot on the event bus.
 */
public class TunnelConfig implements Tunnel {
    public static final Logger LOG = Logger.forClass(TunnelConfig.class);

    public final String name;
    public TunnelManager.TunnelState state = TunnelManager.TunnelState.Disconnected;

    public TunnelConfig(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onStateChange(Tunnel.State newState) {
        TunnelManager.TunnelState previous = state;
        // Every backend state except UP counts as Disconnected.
        state = newState == Tunnel.State.UP ? TunnelManager.TunnelState.Connected : TunnelManager.TunnelState.Disconnected;
        LOG.debug("onStateChange, name: " + name + ", " + previous + " -> " + state);
        StatsPoller poller = StatsPoller.getInstance();
        // Under the poller's lock, so two state changes can't leave two timers running.
        synchronized (poller) {
            if (poller.timer != null) {
                poller.timer.cancel();
                poller.timer = null;
            }
            // Statistics from the previous state are dropped on every change.
            poller.stats = null;
            if (state == TunnelManager.TunnelState.Connected) {
                poller.timer = new Timer();
                // The first poll comes one second after connecting, then one every second.
                poller.timer.scheduleAtFixedRate(new StatsPollTask(poller), 1000L, 1000L);
            }
        }
        // A repeated report of the same state posts nothing.
        if (previous != state) {
            EventBus.getDefault().post(new ConnectionSnapshot(TunnelManager.getInstance().serverConfig, previous, state));
        }
    }
}
