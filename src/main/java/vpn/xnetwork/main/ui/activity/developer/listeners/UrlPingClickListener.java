/*
 * Validates the URL typed into the ping dialog. If it looks like a web URL, it closes the dialog
 * and starts a ping whose result is reported through PingResultCallback. Empty or invalid input
 * shakes the field and leaves the dialog open.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Objects;

import app.system.PingTarget;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

public final class UrlPingClickListener implements View.OnClickListener {
    public final DeveloperActivity.PingDialogFragment fragment;
    public final MaterialEditText urlInput;
    public final AlertDialog dialog;
    public final DeveloperActivity activity;

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        MaterialEditText materialEditText = this.urlInput;
        AppCompatDialog dialog = this.dialog;
        DeveloperActivity developerActivity = this.activity;
        Objects.requireNonNull(fragment);
        String url = materialEditText.getText().toString();
        // Patterns.WEB_URL must match the whole text. A host name such as example.com passes,
        // while text with a space, like "my site", fails and shakes the field.
        if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url).matches()) {
            materialEditText.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.th_shake));
            return;
        }
        dialog.dismiss();
        // The callback holds the activity captured when the dialog was shown, not the fragment's
        // current host. Results go to that activity after the dialog is gone.
        PingTarget.ping(url, 10, new PingResultCallback(developerActivity));
    }

    public UrlPingClickListener(DeveloperActivity.PingDialogFragment pingDialogFragment, MaterialEditText materialEditText, AlertDialog dialog, DeveloperActivity developerActivity) {
        this.fragment = pingDialogFragment;
        this.urlInput = materialEditText;
        this.dialog = dialog;
        this.activity = developerActivity;
    }
}
