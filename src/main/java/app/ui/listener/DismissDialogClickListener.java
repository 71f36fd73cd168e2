/*
 * Dismisses the payment-failed dialog when clicked, with no other action.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.AppLicenseUpgradeActivity;

public final class DismissDialogClickListener implements View.OnClickListener {

    public final AppLicenseUpgradeActivity.PaymentFailedDialogFragment dialogFragment;

    public DismissDialogClickListener(final AppLicenseUpgradeActivity.PaymentFailedDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public final void onClick(final View v) {
        dialogFragment.dismiss();
    }
}
