/*
 * Once the developer dialog is shown, gives its positive button DeveloperPasswordClickListener. A
 * wrong entry then keeps the dialog open instead of closing it, which is the button's default
 * behaviour.
 */
package app.ui.listener;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.rengwuxian.materialedittext.MaterialEditText;

import vpn.xnetwork.main.ui.activity.SettingsActivity;

public final class DeveloperDialogShowListener implements DialogInterface.OnShowListener {

    public final SettingsActivity.DoorDialogFragment fragment;
    public final AlertDialog dialog;
    public final MaterialEditText input;

    public DeveloperDialogShowListener(final SettingsActivity.DoorDialogFragment fragment,
                                       final AlertDialog dialog, final MaterialEditText input) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        // The button exists only after the dialog is shown, which is why it is wired here. The
        // stored AlertDialog is used rather than the callback argument.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new DeveloperPasswordClickListener(fragment, input, this.dialog));
    }
}
