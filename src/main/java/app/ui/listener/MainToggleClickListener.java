/*
 * Toggles the main screen's navigation drawer on click. It checks whether the navigation view is
 * open, then closes or opens it, so one button serves both directions.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.MainActivity;

public final class MainToggleClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View v) {
        MainActivity activity = this.activity;
        if (activity.drawerLayout.isDrawerOpen(activity.navigationView)) {
            activity.drawerLayout.closeDrawer(activity.navigationView);
        } else {
            activity.drawerLayout.openDrawer(activity.navigationView);
        }
    }

    public MainToggleClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
