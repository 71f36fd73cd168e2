/*
 * Holds the bypass mode screen as the bypass app adapter's listener. This class declares no
 * callback methods of its own.
 */
package app.ui.listener;

import app.ui.adapter.BypassAppAdapter;
import vpn.xnetwork.main.ui.activity.BypassModeActivity;

public final class BypassModeCallback implements BypassAppAdapter.BypassAppListener {
    public final BypassModeActivity activity;

    public BypassModeCallback(final BypassModeActivity activity) {
        this.activity = activity;
    }
}
