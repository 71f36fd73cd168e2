/*
 * Checks the version code typed into the misc info dialog. Decimal int text is stored as the
 * fresh-install version code, the info list is repopulated and the dialog closes. Empty or
 * unparsable text shakes the field and keeps the dialog open.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Objects;

import app.prefs.PrefStore;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.developer.MiscInfoDebugActivity;

public final class VersionCodeClickListener implements View.OnClickListener {
    public final MiscInfoDebugActivity.VersionCodeDialogFragment fragment;
    public final MaterialEditText versionInput;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        MiscInfoDebugActivity.VersionCodeDialogFragment versionCodeDialogFragment = this.fragment;
        MaterialEditText materialEditText = this.versionInput;
        AppCompatDialog dialog = this.dialog;
        Objects.requireNonNull(versionCodeDialogFragment);
        String versionCode = materialEditText.getText().toString();
        // Empty text skips the parse and goes straight to the shake below.
        if (!TextUtils.isEmpty(versionCode)) {
            MiscInfoDebugActivity.LOG.info("version code: " + versionCode);
            try {
                // parseInt runs before the store call, so "12a" or an out-of-range value like
                // 3000000000 throws and nothing is written. "120" is stored as 120, and a signed
                // value like "-5" is accepted.
                PrefStore.setFreshInstallVersionCode(versionCodeDialogFragment.getActivity(), Integer.parseInt(versionCode));
                ((MiscInfoDebugActivity) versionCodeDialogFragment.getActivity()).populateInfosList();
                dialog.dismiss();
                return;
            } catch (NumberFormatException unused) {
            }
        }
        // Reached for empty text and after a NumberFormatException, since the empty catch block
        // falls through to this line.
        materialEditText.startAnimation(AnimationUtils.loadAnimation(versionCodeDialogFragment.getActivity(), R.anim.th_shake));
    }

    public VersionCodeClickListener(MiscInfoDebugActivity.VersionCodeDialogFragment versionCodeDialogFragment, MaterialEditText materialEditText, AlertDialog dialog) {
        this.fragment = versionCodeDialogFragment;
        this.versionInput = materialEditText;
        this.dialog = dialog;
    }
}
