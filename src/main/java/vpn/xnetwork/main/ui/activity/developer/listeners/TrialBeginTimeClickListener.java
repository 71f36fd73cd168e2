/*
 * Writes the trial begin time chosen in the developer dialog to PrefStore. It then repopulates the
 * developer screen's app list so the new value is shown, provided the fragment is still attached.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import java.util.Objects;

import app.prefs.PrefStore;
import app.support.Logger;
import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

/**
 * Handles the trial-begin dialog: item 0 clears the trial time, item 1 writes a fixed trial
 * begin time.
 */
public final class TrialBeginTimeClickListener implements DialogInterface.OnClickListener {
    public final DeveloperActivity.ChangeTrialBeginTimeDialogFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Fragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        DeveloperActivity activity;
        // Items other than 0 and 1 return before any write call.
        if (which != 0) {
            if (which != 1) {
                return;
            }
            // 2000-01-01T00:00:00Z
            PrefStore.setTbTime(fragment.getActivity(), 946684800000L);
            activity = (DeveloperActivity) fragment.getActivity();
            if (activity == null) {
                return;
            }
        } else {
            // As with item 1, the write call is made before the activity is checked. A detached
            // fragment skips only the refresh.
            PrefStore.setTbTime(fragment.getActivity(), 0);
            activity = (DeveloperActivity) fragment.getActivity();
            if (activity == null) {
                return;
            }
        }
        Logger log = DeveloperActivity.LOG;
        // This handler refreshes the app list, while the install-time handler refreshes the info
        // list.
        activity.populateAppList();
    }

    public TrialBeginTimeClickListener(DeveloperActivity.ChangeTrialBeginTimeDialogFragment fragment) {
        this.fragment = fragment;
    }
}
