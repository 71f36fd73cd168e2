/*
 * Finishes the bypass mode screen when the view it is set on is clicked.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.BypassModeActivity;

public final class BypassModeCloseListener implements View.OnClickListener {
    public final BypassModeActivity activity;

    public BypassModeCloseListener(final BypassModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.finish();
    }
}
