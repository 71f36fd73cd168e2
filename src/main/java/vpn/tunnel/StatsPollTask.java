/*
 * Timer task that reads the tunnel's statistics on each run. It posts a TunnelStatsEvent pairing
 * the new sample with the one StatsPoller.stats kept from the previous run.
 */
package vpn.tunnel;

import com.wireguard.android.backend.Statistics;

import org.greenrobot.eventbus.EventBus;

import java.util.TimerTask;

public class StatsPollTask extends TimerTask {

    public final StatsPoller poller;

    @Override
    public void run() {
        try {
            TunnelManager tm = TunnelManager.getInstance();
            Statistics current = null;
            try {
                // A failed read is logged and leaves current null. No event is posted, and the
                // stored sample is cleared, so the next successful run posts with previous set to
                // null.
                current = tm.backend.getStatistics(tm.tunnel);
            } catch (Exception e) {
                TunnelManager.LOG.errorThrowable(e);
            }
            if (current != null) {
                // The interval is a fixed 1000 ms, not measured between runs.
                EventBus.getDefault().post(new TunnelStatsEvent(poller.stats, current, 1000L));
            }
            poller.stats = current;
        } catch (Exception e) {
            StatsPoller.LOG.errorThrowable(e);
        }
    }

    public StatsPollTask(StatsPoller poller) {
        this.poller = poller;
    }
}
