/*
 * Handles drawer menu choices on the main screen. The settings and developer items each start
 * their activity and then close the drawer, while any other item is left unhandled.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.MainActivity;
import vpn.xnetwork.main.ui.activity.SettingsActivity;
import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

/**
 * Navigation item listener for the main screen: opens the chosen screen and closes the drawer.
 */
public final class MainNavigationListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public MainNavigationListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        } else if (id == R.id.action_developer) {
            activity.startActivity(new Intent(activity, DeveloperActivity.class));
        } else {
            // Returning false for an unknown id leaves the item unhandled and keeps the drawer
            // open.
            return false;
        }
        activity.drawerLayout.closeDrawer(activity.navigationView);
        // Returning true marks the item as handled, which NavigationView uses to show it as
        // selected.
        return true;
    }
}
