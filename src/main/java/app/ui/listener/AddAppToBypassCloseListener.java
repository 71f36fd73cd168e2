/*
 * Finishes the add-app-to-bypass screen when the view it is set on is clicked.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.AddAppToBypassActivity;

public final class AddAppToBypassCloseListener implements View.OnClickListener {
    public final AddAppToBypassActivity activity;

    public AddAppToBypassCloseListener(final AddAppToBypassActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.finish();
    }
}
