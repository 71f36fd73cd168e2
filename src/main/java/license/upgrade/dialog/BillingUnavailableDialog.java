/*
 * Builds a one-button alert telling the user that billing is unavailable; the button is given no
 * listener, and onDismiss adds nothing to the superclass.
 */
package license.upgrade.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import app.ui.dialog.AlertDialogFragment;

import vpn.flatvpn.proxy.unblock.free.R;

public abstract class BillingUnavailableDialog extends AlertDialogFragment {
    @Override
    @SuppressWarnings("ConstantConditions")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity may be null if the fragment is detached; the builder receives it unchecked.
        final Context context = getActivity();

        AlertDialogFragment.Builder builder = new Builder(context);
        builder.setTitle(R.string.dialog_title_gp_billing_unavailable);
        builder.messageRes = R.string.dialog_message_gp_billing_unavailable;
        builder.setPositiveButton(R.string.got_it, null);

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
