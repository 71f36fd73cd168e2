package vpn.tunnel;

import com.wireguard.android.backend.Statistics;

/**
 * Two consecutive stats samples and the poll interval of StatsPollTask between them.
 */
public class TunnelStatsEvent {

    public Statistics previous;
    public Statistics current;

    public long intervalMillis;

    public TunnelStatsEvent(Statistics previous, Statistics current, long intervalMillis) {
        this.previous = previous;
        this.current = current;
        this.intervalMillis = intervalMillis;
    }
}
