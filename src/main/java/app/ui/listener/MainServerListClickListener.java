/*
 * Opens the server list activity when clicked on the main screen. The main activity is not
 * finished, so leaving the list goes back to it.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import vpn.xnetwork.main.ui.activity.MainActivity;
import vpn.xnetwork.main.ui.activity.ServerListActivity;

public final class MainServerListClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View v) {
        Activity activity = this.activity;
        activity.startActivity(new Intent(activity, ServerListActivity.class));
    }

    public MainServerListClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
