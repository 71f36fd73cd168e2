/*
 * Builds a one-button alert from the dialog_title_unavailable_gp_service and
 * dialog_message_unavailable_gp_service strings; the button has no listener, and onDismiss only
 * calls the superclass.
 */
package license.upgrade.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import app.ui.dialog.AlertDialogFragment;

import vpn.flatvpn.proxy.unblock.free.R;

public abstract class GpServiceUnavailableDialog extends AlertDialogFragment {
    @Override
    @SuppressWarnings("ConstantConditions")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();

        // Same builder setup as the billing-unavailable alert, differing only in the title and
        // message resources.
        AlertDialogFragment.Builder builder = new Builder(context);
        builder.setTitle(R.string.dialog_title_unavailable_gp_service);
        builder.messageRes = R.string.dialog_message_unavailable_gp_service;
        builder.setPositiveButton(R.string.got_it, null);

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
