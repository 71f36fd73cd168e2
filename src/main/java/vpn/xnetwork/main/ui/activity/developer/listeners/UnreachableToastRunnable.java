/*
 * Shows a long "Not reachable!" toast over the developer screen. PingResultCallback queues it on
 * the UI thread when a ping gets no usable round-trip time.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.widget.Toast;

import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

public final class UnreachableToastRunnable implements Runnable {
    public final DeveloperActivity activity;

    @Override
    public final void run() {
        Toast.makeText(this.activity, "Not reachable!", 1).show();
    }

    public UnreachableToastRunnable(DeveloperActivity developerActivity) {
        this.activity = developerActivity;
    }
}
