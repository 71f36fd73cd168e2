/*
 * Reacts to any expand-state change of the map background by setting the title bar button color to
 * colorPrimary and rebuilding the bar. The boolean passed in does not affect the result.
 */
package app.ui.listener;

import com.welvelix.common.ui.view.TitleBar;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.MainActivity;
import vpn.xnetwork.main.ui.view.MapBackgroundView;

public final class MainMapBackgroundThemeListener implements MapBackgroundView.ExpandStateListener {
    public final MainActivity activity;

    @Override
    public final void onExpandStateChanged(boolean expand) {
        TitleBar.Configure configure = activity.titleBar.getConfigure();
        configure.setButtonColorRes(R.color.colorPrimary);
        configure.build();
    }

    public MainMapBackgroundThemeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
