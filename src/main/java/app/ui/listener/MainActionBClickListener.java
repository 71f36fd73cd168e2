package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.MainActivity;

/**
 * Closes the server-not-connectable dialog when its button is tapped.
 */
public final class MainActionBClickListener implements View.OnClickListener {
    public final MainActivity.ServerNotConnectableDialogFragment target;

    @Override
    public final void onClick(View v) {
        // Both flags are passed as false; this listener takes no other action.
        target.dismiss();
    }

    public MainActionBClickListener(MainActivity.ServerNotConnectableDialogFragment serverNotConnectableDialogFragment) {
        this.target = serverNotConnectableDialogFragment;
    }
}
