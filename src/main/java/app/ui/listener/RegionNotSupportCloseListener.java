/*
 * Serves as the close button for the main screen's region-not-supported dialog. A click dismisses
 * that dialog fragment and does nothing else, leaving the main activity as it was.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.MainActivity;

public final class RegionNotSupportCloseListener implements View.OnClickListener {
    public final MainActivity.RegionNotSupportDialogFragment target;

    @Override
    public final void onClick(View v) {
        target.dismiss();
    }

    public RegionNotSupportCloseListener(MainActivity.RegionNotSupportDialogFragment regionNotSupportDialogFragment) {
        this.target = regionNotSupportDialogFragment;
    }
}
