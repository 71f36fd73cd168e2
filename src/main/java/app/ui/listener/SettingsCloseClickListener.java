/*
 * Closes the settings screen on click by finishing the activity, which returns to the screen
 * beneath it.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.SettingsActivity;

public final class SettingsCloseClickListener implements View.OnClickListener {
    public final SettingsActivity activity;

    @Override
    public final void onClick(View v) {
        activity.finish();
    }

    public SettingsCloseClickListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }
}
