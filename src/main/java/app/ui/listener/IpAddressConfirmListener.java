/*
 * Validates the DNS address typed into the custom-DNS dialog. A valid address is saved, the dialog
 * closes, the settings list refreshes, and a toast appears if the tunnel is running. An invalid
 * entry shakes the field and leaves the dialog open.
 */
package app.ui.listener;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.rengwuxian.materialedittext.MaterialEditText;

import app.prefs.PrefStore;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.tunnel.TunnelManager;
import vpn.xnetwork.main.ui.activity.SettingsActivity;

public final class IpAddressConfirmListener implements View.OnClickListener {

    public final SettingsActivity.CustomDnsDialogFragment fragment;
    public final MaterialEditText input;
    public final AlertDialog dialog;

    public IpAddressConfirmListener(final SettingsActivity.CustomDnsDialogFragment fragment,
                                    final MaterialEditText input, AlertDialog dialog) {
        this.fragment = fragment;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        String ipAddress = input.getText().toString();
        if (!TextUtils.isEmpty(ipAddress) && Patterns.IP_ADDRESS.matcher(ipAddress).matches()) {
            // The single address is stored as the whole custom DNS list.
            PrefStore.setCustomDnsList(fragment.getContext(), ipAddress);
            dialog.dismiss();
            SettingsActivity activity = (SettingsActivity) fragment.getActivity();
            // A detached fragment has no activity, and then the refresh is skipped.
            if (activity != null) {
                activity.refreshSettingItems();
            }
            // The restart toast is shown only while the tunnel reports that it is running.
            if (TunnelManager.getInstance().isRunning()) {
                Toast.makeText(activity, R.string.toast_restart_vpn_to_take_effect, Toast.LENGTH_SHORT).show();
            }
        } else {
            Animation shake = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.th_shake);
            input.startAnimation(shake);
        }
    }
}
