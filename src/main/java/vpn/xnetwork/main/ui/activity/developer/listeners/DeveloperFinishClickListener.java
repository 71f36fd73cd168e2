/*
 * Closes the developer screen when the bound view is clicked, by calling finish on the activity
 * given at construction.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.view.View;

import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

public final class DeveloperFinishClickListener implements View.OnClickListener {
    public final DeveloperActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

    public DeveloperFinishClickListener(DeveloperActivity developerActivity) {
        this.activity = developerActivity;
    }
}
