/*
 * Installs the validating click listener on the version code dialog's positive button once the
 * dialog appears. The button is bound directly instead of through the builder, so a click does not
 * dismiss the dialog by itself. VersionCodeClickListener then decides when to close it.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Objects;

import vpn.xnetwork.main.ui.activity.developer.MiscInfoDebugActivity;

public final class VersionCodeDialogShowListener implements DialogInterface.OnShowListener {
    public final MiscInfoDebugActivity.VersionCodeDialogFragment fragment;
    public final AlertDialog dialog;
    public final MaterialEditText versionInput;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        MiscInfoDebugActivity.VersionCodeDialogFragment versionCodeDialogFragment = this.fragment;
        AlertDialog dialog = this.dialog;
        MaterialEditText materialEditText = this.versionInput;
        Objects.requireNonNull(versionCodeDialogFragment);
        // The button exists only after the dialog is shown, which is why this runs in onShow.
        // Unlike the ping dialog's hookup, no host activity check is made here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new VersionCodeClickListener(versionCodeDialogFragment, materialEditText, dialog));
    }

    public VersionCodeDialogShowListener(MiscInfoDebugActivity.VersionCodeDialogFragment versionCodeDialogFragment, AlertDialog dialog, MaterialEditText materialEditText) {
        this.fragment = versionCodeDialogFragment;
        this.dialog = dialog;
        this.versionInput = materialEditText;
    }
}
