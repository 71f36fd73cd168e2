/*
 * On each expand-state change of the map background, sets the title bar button colour to
 * colorPrimary and rebuilds the bar. The expand flag is not read.
 */
package app.ui.listener;

import com.welvelix.common.ui.view.TitleBar;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.MainActivity;
import vpn.xnetwork.main.ui.view.MapBackgroundView;

public final class PrimaryThemeListener implements MapBackgroundView.ExpandStateListener {
    public final MainActivity activity;

    public PrimaryThemeListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onExpandStateChanged(boolean expand) {
        TitleBar.Configure configure = activity.titleBar.getConfigure();
        configure.setButtonColorRes(R.color.colorPrimary);
        configure.build();
    }
}
