/*
 * Builds the alert shown when prices fail to load, and closes the hosting activity whenever the
 * alert is dismissed, so the user cannot stay on a screen without prices.
 */
package license.upgrade.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import app.ui.dialog.AlertDialogFragment;

import vpn.flatvpn.proxy.unblock.free.R;

public abstract class PriceLoadErrorDialog extends AlertDialogFragment {
    @Override
    @SuppressWarnings("ConstantConditions")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();

        AlertDialogFragment.Builder builder = new Builder(context);
        builder.setTitle(R.string.dialog_title_load_price_error);
        builder.messageRes = R.string.msg_price_load_error;
        builder.setPositiveButton(R.string.got_it, null);

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Null when the fragment is already detached, in which case there is no activity left to
        // finish.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
