/*
 * Applies the choice made in the install-time dialog. Item 0 stores a fixed past install time,
 * item 1 stores the current time, and any other item is ignored. After writing, it repopulates the
 * developer screen's info list, but only if the fragment is still attached to an activity.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import java.util.Objects;

import app.prefs.PrefStore;
import app.support.Logger;
import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

public final class InstallTimeDialogClickListener implements DialogInterface.OnClickListener {
    public final DeveloperActivity.ChangeInstallTimeDialogFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Fragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        if (which != 0) {
            if (which != 1) {
                return;
            }
            PrefStore.setInstallTime(fragment.getActivity(), System.currentTimeMillis());
            // A detached fragment returns null here, and then there is no host whose list could be
            // refreshed.
            if (fragment.getActivity() == null) {
                return;
            }
        } else {
            // 2000-01-01T00:00:00Z
            PrefStore.setInstallTime(fragment.getActivity(), 946684800000L);
            if (fragment.getActivity() == null) {
                return;
            }
        }
        // The host is cast to DeveloperActivity, so this dialog must be hosted by that activity or
        // the cast throws.
        DeveloperActivity activity = (DeveloperActivity) fragment.getActivity();
        Logger log = DeveloperActivity.LOG;
        activity.populateInfosList();
    }

    public InstallTimeDialogClickListener(DeveloperActivity.ChangeInstallTimeDialogFragment fragment) {
        this.fragment = fragment;
    }
}
