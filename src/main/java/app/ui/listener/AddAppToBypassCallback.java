/*
 * Holds the add-app screen as the app adapter's listener. This class declares no callback methods
 * of its own.
 */
package app.ui.listener;

import app.ui.adapter.AddAppAdapter;
import vpn.xnetwork.main.ui.activity.AddAppToBypassActivity;

public final class AddAppToBypassCallback implements AddAppAdapter.AddAppListener {
    public final AddAppToBypassActivity activity;

    public AddAppToBypassCallback(final AddAppToBypassActivity activity) {
        this.activity = activity;
    }
}
