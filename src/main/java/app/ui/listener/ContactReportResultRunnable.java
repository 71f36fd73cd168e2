/*
 * Shows the outcome of the payment contact report on the handler's thread. Success shows a long
 * thank-you toast and finishes the host. Failure shows only a try-again toast.
 */
package app.ui.listener;

import android.widget.Toast;

import app.network.server.ConnectionReporter;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.AppLicenseUpgradeActivity;

public final class ContactReportResultRunnable implements Runnable {

    public final AppLicenseUpgradeActivity.ContactPaymentFailedDialogFragment fragment;
    public final ConnectionReporter.ServerListResponse result;

    public ContactReportResultRunnable(final AppLicenseUpgradeActivity.ContactPaymentFailedDialogFragment fragment,
                                       final ConnectionReporter.ServerListResponse result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public final void run() {
        // Passes the fragment's current activity, which is null once the fragment has been
        // detached.
        fragment.onHostAttached(fragment.getActivity());
        if (result.success) {
            Toast.makeText(fragment.getContext(), R.string.keep_in_touch, Toast.LENGTH_LONG).show();
            fragment.finishHost();
        } else {
            Toast.makeText(fragment.getContext(), R.string.sorry_try_again, Toast.LENGTH_LONG).show();
        }
    }
}
