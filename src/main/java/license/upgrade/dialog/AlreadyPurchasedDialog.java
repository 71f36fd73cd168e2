/*
 * Builds the dialog shown when an in-app license is already owned, offering a dismiss button and a
 * contact button that opens an email chooser. The contact handler runs only while the dialog is
 * attached to an activity and LicenseConfig reports it is initialised. It throws if
 * LicenseManager.getInstance or LicenseConfig.billing yields null.
 */
package license.upgrade.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import feedback.submit.FeedbackSender;
import app.support.Logger;
import app.ui.dialog.AlertDialogFragment;
import app.billing2.LicenseConfig;
import app.billing.LicenseManager;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.application.MainApplication;

public abstract class AlreadyPurchasedDialog extends AlertDialogFragment {
    @Override
    @SuppressWarnings("ConstantConditions")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogFragment.Builder builder = new Builder(getContext());
        builder.messageRes = R.string.dialog_message_already_purchase_iab_license;
        builder.setPositiveButton(R.string.got_it, null);
        builder.setNegativeButton(R.string.contact_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getActivity is null once the fragment is detached, so a late click does nothing.
                final Context context = getActivity();
                if (context == null) {
                    return;
                }

                Objects.requireNonNull(LicenseManager.getInstance(context));
                if (!(LicenseConfig.isInited() && LicenseConfig.isInited())) {
                    return;
                }
                // The cast throws ClassCastException if billing is not a
                // MainApplication.ApplicationHolder, and requireNonNull throws if it is null.
                Objects.requireNonNull((MainApplication.ApplicationHolder) LicenseConfig.billing);
                Logger logger = FeedbackSender.logger;
                // Locale.US keeps the digits and separators of the timestamp fixed whatever the
                // device language.
                String time = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US).format(new Date());
                // Subject: [app name][version][time]
                String subject = "[" + context.getResources().getString(R.string.app_name) + "]["
                        + "2.0.9" + "][" + time + "]";
                // SENDTO with a mailto URI limits the chooser to email apps; the subject is the
                // only extra.
                Intent intent = new Intent("android.intent.action.SENDTO",
                        Uri.fromParts("mailto", "support@feedback.example", null));
                intent.putExtra("android.intent.extra.SUBJECT", subject);
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email)));
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
