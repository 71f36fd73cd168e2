/*
 * Closes the misc info debug screen when the bound view is clicked, by calling finish on the
 * activity passed to the constructor.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.view.View;

import vpn.xnetwork.main.ui.activity.developer.MiscInfoDebugActivity;

public final class MiscInfoFinishClickListener implements View.OnClickListener {
    public final MiscInfoDebugActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

    public MiscInfoFinishClickListener(MiscInfoDebugActivity miscInfoDebugActivity) {
        this.activity = miscInfoDebugActivity;
    }
}
