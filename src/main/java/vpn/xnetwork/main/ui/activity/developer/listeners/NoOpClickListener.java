/*
 * Dialog click handler that changes no state: it only reads a constant from the fake-region dialog
 * into a local. A single shared instance lives in a static field, so callers can reuse it instead
 * of creating their own.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.content.DialogInterface;

import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int value = DeveloperActivity.FakeRegionDialogFragment.DEFAULT_VALUE;
    }
}
