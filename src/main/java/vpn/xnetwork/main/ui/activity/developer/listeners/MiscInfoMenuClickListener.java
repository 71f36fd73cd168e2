/*
 * Routes clicks on the misc info debug menu by item id. Item 1 copies the ANDROID_ID secure
 * setting to the clipboard, and item 6 copies the string from PrefStore.getGaid. Item 2 opens the
 * launch-count dialog. Item 10 opens a dialog seeded with the stored fresh-install version code.
 * Any other id returns without effect.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import java.util.Objects;

import app.prefs.PrefStore;
import app.support.Logger;
import lib.shared.common.ui.widget.ThinkListItemView.ClickListener;
import app.system.AppUtils;
import vpn.xnetwork.main.ui.activity.developer.MiscInfoDebugActivity;

public final class MiscInfoMenuClickListener implements ClickListener {
    public final MiscInfoDebugActivity activity;

    @Override
    public final void onItemClick(View view, int menuId, int itemId) {
        MiscInfoDebugActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // Holds the version code for item 10. It stays 0 when the "main" preferences come back
        // null or hold no fresh_install_version_code key.
        int i = 0;
        if (itemId != 1) {
            if (itemId != 2) {
                // Item 6 copies the stored value as plain text with a null label, then confirms
                // with a short toast.
                if (itemId == 6) {
                    ((ClipboardManager) activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(null, PrefStore.getGaid(activity)));
                    Toast.makeText(activity, "Copied to ClipBoard.", 0).show();
                    return;
                } else if (itemId == 10) {
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("main", 0);
                    if (sharedPreferences != null) {
                        i = sharedPreferences.getInt("fresh_install_version_code", 0);
                    }
                    MiscInfoDebugActivity.VersionCodeDialogFragment versionCodeDialogFragment = new MiscInfoDebugActivity.VersionCodeDialogFragment();
                    Bundle bundle = new Bundle();
                    // The int is widened to long for the bundle, so the dialog must read
                    // version_code as a long.
                    bundle.putLong("version_code", (long) i);
                    versionCodeDialogFragment.setArguments(bundle);
                    versionCodeDialogFragment.showInHost(activity, "UpdateVersionCodeDialogFragment");
                    return;
                } else {
                    return;
                }
            }
            new MiscInfoDebugActivity.LaunchCountDialogFragment().show(activity.getSupportFragmentManager(), "LaunchCountDialogFragment");
            return;
        }
        // Item 1 reaches here after failing every check above. It copies the secure setting read
        // through the content resolver, with no clip label.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
        Logger log = AppUtils.log;
        clipboard.setPrimaryClip(ClipData.newPlainText(null, Settings.Secure.getString(activity.getContentResolver(), "android_id")));
        Toast.makeText(activity, "Copied to ClipBoard.", 0).show();
    }

    public MiscInfoMenuClickListener(MiscInfoDebugActivity miscInfoDebugActivity) {
        this.activity = miscInfoDebugActivity;
    }
}
