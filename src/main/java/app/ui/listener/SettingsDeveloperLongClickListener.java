/*
 * Handles a long press in settings that gates the developer screen behind the
 * "developer_door_opened" flag in the "main" preferences file.
 */
package app.ui.listener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import vpn.xnetwork.main.ui.activity.SettingsActivity;
import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

public final class SettingsDeveloperLongClickListener implements View.OnLongClickListener {
    public final SettingsActivity activity;

    @Override
    public final boolean onLongClick(View v) {
        SettingsActivity activity = this.activity;
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("main", 0);
        // With the flag set, this opens the developer activity and finishes settings. Otherwise,
        // including when the preferences are null, it shows the door dialog under the
        // "developerPanelConfirmDialog" tag.
        if (sharedPreferences != null ? sharedPreferences.getBoolean("developer_door_opened", false) : false) {
            activity.startActivity(new Intent(activity, DeveloperActivity.class));
            activity.finish();
        } else {
            new SettingsActivity.DoorDialogFragment().show(activity.getSupportFragmentManager(), "developerPanelConfirmDialog");
        }
        // Returning true consumes the long press, so no regular click follows.
        return true;
    }

    public SettingsDeveloperLongClickListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }
}
