/*
 * Lazily created process-wide holder for the last statistics sample, which StatsPollTask writes,
 * and a Timer field. getInstance checks for null again inside the lock, so concurrent first
 * callers receive the same object.
 */
package vpn.tunnel;

import com.wireguard.android.backend.Statistics;

import java.util.Timer;

public class StatsPoller {

    public static final app.support.Logger LOG = app.support.Logger.forClass(StatsPoller.class);

    public Statistics stats;
    public Timer timer;

    public static StatsPoller instance;

    public static StatsPoller getInstance() {
        if (instance == null) {
            synchronized (StatsPoller.class) {
                if (instance == null) {
                    instance = new StatsPoller();
                }
            }
        }
        return instance;
    }


}
