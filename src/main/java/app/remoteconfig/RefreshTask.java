/*
 * Each run of this timer task starts a new fetch-and-activate of the remote config.
 */
package app.remoteconfig;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask {
    @Override
    public void run() {
        RemoteConfigUtils.fetchAndActivate();
    }
}
