/*
 * When the map background reports a change in its expanded state, this recolors the title bar
 * buttons with th_content_bg and rebuilds the bar. The expand value is ignored, so every change
 * gives the same color.
 */
package app.ui.listener;

import com.welvelix.common.ui.view.TitleBar;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.MainActivity;
import vpn.xnetwork.main.ui.view.MapBackgroundView;

public final class MainMapBackgroundListener implements MapBackgroundView.ExpandStateListener {
    public final MainActivity activity;

    @Override
    public final void onExpandStateChanged(boolean expand) {
        TitleBar.Configure configure = activity.titleBar.getConfigure();
        configure.setButtonColorRes(R.color.th_content_bg);
        configure.build();
    }

    public MainMapBackgroundListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
