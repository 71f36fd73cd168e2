/*
 * Opens the license upgrade screen from the main screen, passing the fixed string "TopMsg" as the
 * second argument to start.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.AppLicenseUpgradeActivity;
import vpn.xnetwork.main.ui.activity.MainActivity;

public final class TopMsgClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public TopMsgClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        AppLicenseUpgradeActivity.start(activity, "TopMsg");
    }
}
