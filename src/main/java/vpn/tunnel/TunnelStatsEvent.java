package vpn.tunnel;

import com.wireguard.android.backend.Statistics;

/**
 * Two consecutive stats samples; timestamp carries the poll interval passed by StatsPollTask.
 */
public class TunnelStatsEvent {

    public Statistics previous;
    public Statistics current;

    public long timestamp;

    public TunnelStatsEvent(Statistics previous, Statistics current, long timestamp) {
        this.previous = previous;
        this.current = current;
        this.timestamp = timestamp;
    }
}
