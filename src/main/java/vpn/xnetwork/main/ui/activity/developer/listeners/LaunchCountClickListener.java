/*
 * Applies the launch-count dialog's choice on the misc info screen. Item 0 resets the stored
 * launch count to zero, item 1 adds one to it, and other items do nothing. The count is written
 * and the info list repopulated only while the fragment still has an activity. The activity is
 * checked before any write.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.content.DialogInterface;

import java.util.Objects;

import app.prefs.PrefStore;
import vpn.xnetwork.main.ui.activity.developer.MiscInfoDebugActivity;

public final class LaunchCountClickListener implements DialogInterface.OnClickListener {
    public final MiscInfoDebugActivity.LaunchCountDialogFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MiscInfoDebugActivity.LaunchCountDialogFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        MiscInfoDebugActivity activity;
        int launchTimes;
        if (which != 0) {
            if (which != 1) {
                return;
            }
            activity = (MiscInfoDebugActivity) fragment.getActivity();
            if (activity == null) {
                return;
            }
            // Read, add one, write back: a stored count of 4 becomes 5.
            launchTimes = PrefStore.getLaunchTimes(activity) + 1;
        } else {
            activity = (MiscInfoDebugActivity) fragment.getActivity();
            if (activity == null) {
                return;
            }
            launchTimes = 0;
        }
        // Both branches arrive here with a non-null activity, so the write and the refresh always
        // happen together.
        PrefStore.setLaunchTimes(activity, launchTimes);
        activity.populateInfosList();
    }

    public LaunchCountClickListener(MiscInfoDebugActivity.LaunchCountDialogFragment launchCountDialogFragment) {
        this.fragment = launchCountDialogFragment;
    }
}
