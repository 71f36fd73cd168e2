/*
 * Dispatches clicks on the developer menu by item id to debug actions. These include dialogs that
 * edit stored values, screens for extra info, VPN config and language, a remote config refresh, an
 * image cache clear, a ping dialog and a thrown exception. Each branch returns after its one
 * action. Ids that match no branch do nothing. For the remote config refresh it posts
 * DeferredActivityRunnable, which later repopulates the activity's info list.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import java.util.Objects;

import app.prefs.PrefStore;
import vpn.tunnel.TunnelManager;
import app.support.TaskExecutor;
import app.remoteconfig.RemoteConfigManager;
import lib.shared.common.ui.widget.ThinkListItemView.ClickListener;
import vpn.xnetwork.common.model.glide.MainGlideModule;
import vpn.xnetwork.main.ui.activity.ChooseLanguageActivity;
import vpn.xnetwork.main.ui.activity.ShowVPNConfigActivity;
import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;
import vpn.xnetwork.main.ui.activity.developer.MiscInfoDebugActivity;

public final class DeveloperMenuClickListener implements ClickListener {
    public final DeveloperActivity activity;

    @Override
    public final void onItemClick(View view, int menuId, int itemId) {
        DeveloperActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // The nested checks work as a switch on itemId. Ids 1 and 2 reach the dialogs at the
        // bottom. Ids 3, 6, 103, 105, 201, 202, 204 and 205 are handled inside. Any other id, 203
        // included, returns with no effect.
        if (itemId != 1) {
            if (itemId != 2) {
                if (itemId == 3) {
                    RemoteConfigManager.getInstance().refreshFromServer();
                    Toast.makeText(activity, "Refreshing Remote Config...", 0).show();
                    // The list is redrawn after a fixed 2000 ms, not on a completion signal from
                    // the refresh. Handler() with no arguments binds to the current thread's
                    // looper, which here is the UI thread of the click.
                    new Handler().postDelayed(new DeferredActivityRunnable(activity), 2000);
                    return;
                } else if (itemId != 6) {
                    if (itemId != 103) {
                        if (itemId != 105) {
                            if (itemId == 201) {
                                new DeveloperActivity.PingDialogFragment().showInHost(activity, "PingDialogFragment");
                                return;
                            } else if (itemId == 202) {
                                // Item 202 opens the config screen only while the tunnel is
                                // running; otherwise it shows a short toast and stops.
                                if (!TunnelManager.getInstance().isRunning()) {
                                    Toast.makeText(activity, "VPN not connected", 0).show();
                                    return;
                                }
                                activity.startActivity(new Intent(activity, ShowVPNConfigActivity.class));
                                return;
                            } else if (itemId != 204) {
                                if (itemId != 205) {
                                    return;
                                }
                                activity.startActivity(new Intent(activity, ChooseLanguageActivity.class));
                                return;
                            } else {
                                new DeveloperActivity.ChangeTrialBeginTimeDialogFragment().showInHost(activity, "TrialBeginTimeDialogFragment");
                                return;
                            }
                        }
                        // Item 105 ends the click by throwing an unchecked exception. Nothing here
                        // catches it, so it leaves the click handler.
                        throw new RuntimeException("Test Crash");
                    }
                    // Item 103 passes the cache clear to TaskExecutor.executeOnPool. The toast
                    // follows that call directly and does not wait on the task's result.
                    TaskExecutor.executeOnPool(new MainGlideModule.ClearCacheTask(activity), new Void[0]);
                    Toast.makeText(activity, "Cleared!", 0).show();
                    return;
                } else {
                    activity.startActivity(new Intent(activity, MiscInfoDebugActivity.class));
                    return;
                }
            }
            // Item 2 puts the stored random number into the dialog's arguments under the key
            // currentNumber.
            int userRandomNumber = PrefStore.getUserRandomNumber(activity);
            DeveloperActivity.UserRandomNumberDialogFragment userRandomNumberDialogFragment = new DeveloperActivity.UserRandomNumberDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("currentNumber", userRandomNumber);
            userRandomNumberDialogFragment.setArguments(bundle);
            userRandomNumberDialogFragment.show(activity.getSupportFragmentManager(), "UserRandomNumberDialogFragment");
            return;
        }
        // Item 1 reaches this line after failing every check above. Like item 2, it shows through
        // the support fragment manager directly rather than showInHost.
        new DeveloperActivity.ChangeInstallTimeDialogFragment().show(activity.getSupportFragmentManager(), "InstallTimeDialogFragment");
    }

    public DeveloperMenuClickListener(DeveloperActivity developerActivity) {
        this.activity = developerActivity;
    }
}
