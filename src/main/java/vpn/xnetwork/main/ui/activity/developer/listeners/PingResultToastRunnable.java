/*
 * Shows a long toast with a ping's average round-trip time followed by ms, so an average of 42
 * reads 42ms. PingResultCallback queues it on the UI thread.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.widget.Toast;

import app.system.PingTarget;
import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

public final class PingResultToastRunnable implements Runnable {
    public final DeveloperActivity activity;
    public final PingTarget.PingResult pingResult;

    @Override
    public final void run() {
        Toast.makeText(this.activity, this.pingResult.averageRtt + "ms", 1).show();
    }

    public PingResultToastRunnable(DeveloperActivity developerActivity, PingTarget.PingResult pingResult) {
        this.activity = developerActivity;
        this.pingResult = pingResult;
    }
}
