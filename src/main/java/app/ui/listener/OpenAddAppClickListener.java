/*
 * Opens the add-app-to-bypass screen from the bypass mode screen with an explicit intent. It
 * passes no extras and awaits no result.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import vpn.xnetwork.main.ui.activity.AddAppToBypassActivity;
import vpn.xnetwork.main.ui.activity.BypassModeActivity;

public final class OpenAddAppClickListener implements View.OnClickListener {
    public final BypassModeActivity activity;

    public OpenAddAppClickListener(final BypassModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.startActivity(new Intent(activity, AddAppToBypassActivity.class));
    }
}
