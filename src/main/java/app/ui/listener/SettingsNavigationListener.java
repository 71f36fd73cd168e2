/*
 * Routes taps in the settings list by item id rather than position. Id 103 opens bypass mode, id
 * 201 opens the privacy policy, and any other id does nothing. Because position is ignored,
 * reordering the list does not change where an item leads.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import lib.shared.common.ui.widget.ThinkListItemView;
import vpn.xnetwork.main.ui.activity.BypassModeActivity;
import vpn.xnetwork.main.ui.activity.PrivacyPolicyActivity;
import vpn.xnetwork.main.ui.activity.SettingsActivity;

public final class SettingsNavigationListener implements ThinkListItemView.ClickListener {
    public final SettingsActivity activity;

    @Override
    public final void onItemClick(View view, int position, int id) {
        Activity activity = this.activity;
        Intent intent;
        if (id != 103) {
            if (id != 201) {
                // Unknown ids return here, before startActivity, since no intent is built for
                // them.
                return;
            }
            intent = new Intent(activity, PrivacyPolicyActivity.class);
        } else {
            intent = new Intent(activity, BypassModeActivity.class);
        }
        activity.startActivity(intent);
    }

    public SettingsNavigationListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }
}
