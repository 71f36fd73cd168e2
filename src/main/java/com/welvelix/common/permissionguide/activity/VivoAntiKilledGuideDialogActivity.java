/*
 * Shows a guide dialog over a transparent host activity: setupContent creates the nested dialog
 * fragment, makes it non-cancelable and shows it in this activity. The fragment's dismissal
 * finishes the host, so the activity lasts only as long as the dialog.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import d.i.a.tip.TipManager;
import d.i.a.market.ui.TransparentActivity;
import app.ui.dialog.AlertDialogFragment;

public class VivoAntiKilledGuideDialogActivity extends TransparentActivity {
    public static class HowToDoDialogFragment extends AlertDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            TipManager.getInstance().getImpl();
            // No dialog is built here; this always throws
            throw null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Closing the dialog also ends the host; getActivity is null-checked because a
            // detached fragment has no activity.
            super.onDismiss(dialog);
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void setupContent() {
        HowToDoDialogFragment fragment = new HowToDoDialogFragment();
        fragment.setCancelable(false);
        fragment.showInHost(this, "HowToDoDialogFragment");
    }
}
