/*
 * On each click, starts the contact-payment report on a new thread, because the report makes a
 * blocking network call. Repeated clicks start further threads.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.AppLicenseUpgradeActivity;

public final class ContactPaymentClickListener implements View.OnClickListener {

    public final AppLicenseUpgradeActivity.ContactPaymentFailedDialogFragment fragment;

    public ContactPaymentClickListener(final AppLicenseUpgradeActivity.ContactPaymentFailedDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        (new Thread(new ContactPaymentFailedRunnable(fragment))).start();
    }
}
