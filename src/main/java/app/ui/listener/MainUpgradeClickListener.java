/*
 * Handles the upgrade button in the trial-expired dialog. It opens the license upgrade screen from
 * the dialog's host activity, then dismisses the dialog.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import vpn.xnetwork.main.ui.activity.AppLicenseUpgradeActivity;
import vpn.xnetwork.main.ui.activity.MainActivity;

public final class MainUpgradeClickListener implements View.OnClickListener {
    public final MainActivity.TrialExpiredDialogFragment target;

    @Override
    public final void onClick(View v) {
        MainActivity.TrialExpiredDialogFragment dialog = target;
        Activity activity = (MainActivity) dialog.getActivity();
        // getActivity returns null once the fragment is detached. In that case the launch is
        // skipped, but the dismiss still runs.
        if (activity != null) {
            activity.startActivity(new Intent(activity, AppLicenseUpgradeActivity.class));
        }
        dialog.dismiss();
    }

    public MainUpgradeClickListener(MainActivity.TrialExpiredDialogFragment trialExpiredDialogFragment) {
        this.target = trialExpiredDialogFragment;
    }
}
