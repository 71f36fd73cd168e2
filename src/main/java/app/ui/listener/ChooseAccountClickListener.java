/*
 * On Android 8.0 and later, opens the system account chooser limited to Google accounts. The
 * result comes back to the fragment with request code 27. On older versions the click does
 * nothing.
 */
package app.ui.listener;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.AppLicenseUpgradeActivity;

public final class ChooseAccountClickListener implements View.OnClickListener {

    public final AppLicenseUpgradeActivity.ContactPaymentFailedDialogFragment fragment;

    public ChooseAccountClickListener(final AppLicenseUpgradeActivity.ContactPaymentFailedDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        // The seven-argument newChooseAccountIntent exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // No account is preselected and no account list restricts the choice. The contact
            // string replaces the chooser's description, and the trailing nulls leave the
            // add-account options unset.
            Intent intent = AccountManager.newChooseAccountIntent(
                    null, null,
                    new String[]{
                            "com.google"
                    },
                    fragment.getString(R.string.contact_us),
                    null,
                    null,
                    null);
            fragment.startActivityForResult(intent, 27);
        }
    }
}
