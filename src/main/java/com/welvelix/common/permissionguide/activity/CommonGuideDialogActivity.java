package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import app.ui.dialog.AlertDialogFragment;
import d.i.a.market.ui.TransparentActivity;
import vpn.flatvpn.proxy.unblock.free.R;

/**
 * Shows one guide message in a dialog over a transparent activity: the text of the "Message"
 * extra, else the string resource of the "SayWhat" extra. Closing the dialog closes the activity.
 */
public class CommonGuideDialogActivity extends TransparentActivity {
    /**
     * Read by GuideClickListener before it starts this screen; it only loads the class.
     */
    public static int MODE;

    @Override
    public void setupContent() {
        Bundle args = new Bundle();
        String message = getIntent().getStringExtra("Message");
        // A non-empty Message wins, and SayWhat is read only otherwise. SayWhat 0 means none,
        // since 0 is never a valid resource id.
        if (TextUtils.isEmpty(message)) {
            int sayWhat = getIntent().getIntExtra("SayWhat", 0);
            message = sayWhat == 0 ? null : getString(sayWhat);
        }
        // If neither extra yields text, the activity closes without showing a dialog.
        if (TextUtils.isEmpty(message)) {
            finish();
            return;
        }
        args.putString("message", message);
        GuideDialogFragment fragment = new GuideDialogFragment();
        fragment.setArguments(args);
        fragment.showInHost(this, "CommonGuideDialogFragment");
    }

    public static class GuideDialogFragment extends AlertDialogFragment<CommonGuideDialogActivity> {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Builder builder = new Builder(getActivity());
            builder.titleVisibility = 1;
            builder.message = getArguments().getString("message");
            builder.setPositiveButton(R.string.ok, null);
            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Any dismissal, by the button or by back, finishes the host, so no empty transparent
            // screen is left. getActivity() is null once the fragment is detached.
            super.onDismiss(dialog);
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
