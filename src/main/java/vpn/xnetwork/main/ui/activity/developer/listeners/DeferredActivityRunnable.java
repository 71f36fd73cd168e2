/*
 * Refreshes the developer screen's info list when run after a delay; the developer menu posts it
 * after a remote config refresh.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

public final class DeferredActivityRunnable implements Runnable {
    public final DeveloperActivity activity;

    @Override
    public final void run() {
        DeveloperActivity activity = this.activity;
        // The activity may be destroyed while the delay runs, and in that case the list is not
        // populated.
        if (!activity.isDestroyed()) {
            activity.populateInfosList();
        }
    }

    public DeferredActivityRunnable(DeveloperActivity activity) {
        this.activity = activity;
    }
}
