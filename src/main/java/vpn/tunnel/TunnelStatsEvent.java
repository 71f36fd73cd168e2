package vpn.tunnel;

/**
 * Two consecutive stats samples; timestamp carries the poll interval passed by StatsPollTask.
 */
public class TunnelStatsEvent {

    public d.j.a.a.d_2 previous;
    public d.j.a.a.d_2 current;

    public long timestamp;

    public TunnelStatsEvent(d.j.a.a.d_2 previous, d.j.a.a.d_2 current, long timestamp) {
        this.previous = previous;
        this.current = current;
        this.timestamp = timestamp;
    }
}
