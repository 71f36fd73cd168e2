/*
 * Opens the license upgrade screen when any title bar button on the main screen is clicked,
 * passing "MainTitleBar" as the source. The view, button info and index are not consulted.
 */
package app.ui.listener;

import android.view.View;

import com.welvelix.common.ui.view.TitleBar;

import vpn.xnetwork.main.ui.activity.AppLicenseUpgradeActivity;
import vpn.xnetwork.main.ui.activity.MainActivity;

public final class MainTitleBarActionListener implements TitleBar.ButtonClickListener {
    public final MainActivity activity;

    @Override
    public final void onButtonClick(View view, TitleBar.ButtonInfo buttonInfo, int index) {
        MainActivity activity = this.activity;
        AppLicenseUpgradeActivity.start(activity, "MainTitleBar");
    }

    public MainTitleBarActionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
