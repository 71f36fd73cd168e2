/*
 * Receives the outcome of a ping started from the developer screen and logs its average round-trip
 * time. It then shows either that time or an unreachable message as a toast.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import app.system.PingTarget;
import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

public final class PingResultCallback implements PingTarget.PingCallback {
    public final DeveloperActivity activity;

    @Override
    public final void onResult(PingTarget.PingResult pingResult) {
        DeveloperActivity developerActivity = this.activity;
        DeveloperActivity.LOG.debug("ping result, avg: " + pingResult.averageRtt);
        // An average of zero or below counts as no reply. Both toasts go through runOnUiThread, so
        // they appear on the UI thread whichever thread delivers the result.
        if (pingResult.averageRtt <= 0) {
            developerActivity.runOnUiThread(new UnreachableToastRunnable(developerActivity));
        } else {
            developerActivity.runOnUiThread(new PingResultToastRunnable(developerActivity, pingResult));
        }
    }

    public PingResultCallback(DeveloperActivity developerActivity) {
        this.activity = developerActivity;
    }
}
