/*
 * Dismisses the server-list failure dialog, then finishes the activity hosting it.
 */
package app.ui.listener;

import android.app.Activity;
import android.view.View;

import vpn.xnetwork.main.ui.activity.ServerListActivity;

public final class ServerListCloseListener implements View.OnClickListener {

    public final ServerListActivity.FailToGetServerListDialogFragment listener;

    public ServerListCloseListener(final ServerListActivity.FailToGetServerListDialogFragment listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(final View v) {
        listener.dismiss();
        // A detached dialog has no activity, and then only the dismiss happens.
        Activity activity = listener.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
