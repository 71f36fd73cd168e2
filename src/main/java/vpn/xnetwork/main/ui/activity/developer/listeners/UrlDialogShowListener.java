/*
 * Wires the ping dialog's positive button once the dialog is shown, replacing its default handling
 * with a check-and-ping listener. The listener is set on the button itself rather than through the
 * dialog builder. As a result a click no longer closes the dialog on its own, and invalid input
 * can keep it open.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.rengwuxian.materialedittext.MaterialEditText;

import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

public final class UrlDialogShowListener implements DialogInterface.OnShowListener {
    public final DeveloperActivity.PingDialogFragment fragment;
    public final AlertDialog dialog;
    public final MaterialEditText urlInput;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        DeveloperActivity.PingDialogFragment pingDialogFragment = this.fragment;
        AlertDialog dialog = this.dialog;
        MaterialEditText materialEditText = this.urlInput;
        DeveloperActivity developerActivity = (DeveloperActivity) pingDialogFragment.getActivity();
        if (developerActivity != null) {
            // getButton is called in onShow because AlertDialog creates its buttons only when
            // shown. With no host activity, the button keeps its default behavior.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new UrlPingClickListener(pingDialogFragment, materialEditText, dialog, developerActivity));
        }
    }

    public UrlDialogShowListener(DeveloperActivity.PingDialogFragment pingDialogFragment, AlertDialog dialog, MaterialEditText materialEditText) {
        this.fragment = pingDialogFragment;
        this.dialog = dialog;
        this.urlInput = materialEditText;
    }
}
