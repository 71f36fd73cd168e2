/*
 * Checks a password typed into the developer dialog against a fixed digest string. A match stores
 * the developer_door_opened preference, opens DeveloperActivity, closes the dialog and finishes
 * the settings activity. Anything else shakes the input field.
 */
package app.ui.listener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.prefs.PrefStore;
import app.system.HexUtils;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.SettingsActivity;
import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

public final class DeveloperPasswordClickListener implements View.OnClickListener {

    public final SettingsActivity.DoorDialogFragment fragment;
    public final MaterialEditText input;
    public final AlertDialog dialog;

    public DeveloperPasswordClickListener(final SettingsActivity.DoorDialogFragment fragment,
                                          final MaterialEditText input, final AlertDialog dialog) {
        this.fragment = fragment;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        String password = input.getText().toString();
        if (!TextUtils.isEmpty(password)) {
            // The password is checked as the hex SHA-1 digest followed by the hex MD5 digest
            String encoded;
            if (password != null) {
                String algorithm = null;
                try {
                    // getBytes uses the platform default charset, UTF-8 on Android.
                    byte[] bytes = password.getBytes();
                    // algorithm records which digest is being requested, so the warning can name
                    // the one that is missing.
                    algorithm = "SHA-1";
                    byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(bytes);
                    algorithm = "MD5";
                    byte[] md5 = MessageDigest.getInstance("MD5").digest(bytes);
                    // SHA-1 gives 20 bytes (40 hex characters) and MD5 gives 16 bytes (32 hex
                    // characters), 72 characters in all. equals compares them case-sensitively.
                    encoded = HexUtils.bytesToHex(sha1) + HexUtils.bytesToHex(md5);
                } catch (NoSuchAlgorithmException e) {
                    SettingsActivity.LOG.warn("Failed to encode string because of missing algorithm: " + algorithm);
                    encoded = null;
                }
            } else {
                encoded = null;
            }
            if (encoded.equals("D2145DBF69B4138D5909B1339BE6DEB3CB984DD881E5730A9597D6668436216208411595")) {
                SharedPreferences.Editor editor = PrefStore.store.openEditor(fragment.getActivity());
                // With a null editor the flag is not stored, but the developer screen still opens.
                if (editor != null) {
                    editor.putBoolean("developer_door_opened", true);
                    editor.apply();
                }
                Intent intent = new Intent(fragment.getActivity(), DeveloperActivity.class);
                fragment.startActivity(intent);
                dialog.dismiss();
                // Finishing the settings activity stops it from staying under the developer
                // screen.
                fragment.getActivity().finish();
                // Returning here skips the shake below.
                return;
            }
        }
        // Reached for an empty input or a digest that does not match.
        Animation shake = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.th_shake);
        input.startAnimation(shake);
    }
}
