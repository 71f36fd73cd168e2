/*
 * Replaces the payment-failed dialog with the contact dialog when clicked.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.AppLicenseUpgradeActivity;

public final class ContactUsClickListener implements View.OnClickListener {

    public final AppLicenseUpgradeActivity.PaymentFailedDialogFragment dialogFragment;

    public ContactUsClickListener(final AppLicenseUpgradeActivity.PaymentFailedDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public final void onClick(final View v) {
        AppLicenseUpgradeActivity activity = (AppLicenseUpgradeActivity) dialogFragment.getActivity();
        // With no activity, the fragment is detached and the click does nothing.
        if (activity != null) {
            AppLicenseUpgradeActivity.ContactPaymentFailedDialogFragment contactPaymentFailedDialog =
                    new AppLicenseUpgradeActivity.ContactPaymentFailedDialogFragment();
            // Not cancelable, so a back press or an outside tap does not close the contact dialog.
            contactPaymentFailedDialog.setCancelable(false);
            contactPaymentFailedDialog.showInHost(activity, "ContactUsDialogFragment");
            // The old dialog is dismissed only after the new one has been shown.
            dialogFragment.dismiss();
        }
    }
}
