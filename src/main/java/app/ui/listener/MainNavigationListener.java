package app.ui.listener;

import com.google.android.material.navigation.NavigationView;

import vpn.xnetwork.main.ui.activity.MainActivity;

/**
 * Navigation item listener for the main screen; it only holds the activity.
 */
public final class MainNavigationListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public MainNavigationListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
