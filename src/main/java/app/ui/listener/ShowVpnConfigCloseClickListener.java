/*
 * Finishes the VPN config screen when its close button is clicked, returning to the previous
 * screen without any other action.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.ShowVPNConfigActivity;

public final class ShowVpnConfigCloseClickListener implements View.OnClickListener {
    public final ShowVPNConfigActivity activity;

    @Override
    public final void onClick(View v) {
        activity.finish();
    }

    public ShowVpnConfigCloseClickListener(ShowVPNConfigActivity showVPNConfigActivity) {
        this.activity = showVPNConfigActivity;
    }
}
