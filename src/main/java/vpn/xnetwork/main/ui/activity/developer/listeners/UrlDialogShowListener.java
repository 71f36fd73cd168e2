package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.content.DialogInterface;

import com.rengwuxian.materialedittext.MaterialEditText;

import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

/**
 * Installs the positive-button handler once the dialog is shown, so a bad URL does not close the
 * dialog.
 */
public final class UrlDialogShowListener implements DialogInterface.OnShowListener {
    public final DeveloperActivity.PingDialogFragment fragment;
    public final b.b.c.g_2 dialog;
    public final MaterialEditText urlInput;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        DeveloperActivity.PingDialogFragment pingDialogFragment = this.fragment;
        b.b.c.g_2 dialog = this.dialog;
        MaterialEditText materialEditText = this.urlInput;
        DeveloperActivity developerActivity = (DeveloperActivity) pingDialogFragment.b();
        // With no host activity the button keeps its default behaviour, and the dialog closes
        // without pinging.
        if (developerActivity != null) {
            dialog.c(-1).setOnClickListener(new UrlPingClickListener(pingDialogFragment, materialEditText, dialog, developerActivity));
        }
    }

    public UrlDialogShowListener(DeveloperActivity.PingDialogFragment pingDialogFragment, b.b.c.g_2 dialog, MaterialEditText materialEditText) {
        this.fragment = pingDialogFragment;
        this.dialog = dialog;
        this.urlInput = materialEditText;
    }
}
