/*
 * Dismisses the main screen's server-not-connectable dialog when its close button is clicked. No
 * other state is touched, so the user is back on the main screen.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.MainActivity;

public final class ServerNotConnectableCloseListener implements View.OnClickListener {
    public final MainActivity.ServerNotConnectableDialogFragment target;

    @Override
    public final void onClick(View v) {
        target.dismiss();
    }

    public ServerNotConnectableCloseListener(MainActivity.ServerNotConnectableDialogFragment serverNotConnectableDialogFragment) {
        this.target = serverNotConnectableDialogFragment;
    }
}
