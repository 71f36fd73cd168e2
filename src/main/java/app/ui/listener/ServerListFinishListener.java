/*
 * Finishes the server list screen when the view it is set on is clicked.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.ServerListActivity;

public final class ServerListFinishListener implements View.OnClickListener {

    public final ServerListActivity activity;

    public ServerListFinishListener(final ServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.finish();
    }
}
