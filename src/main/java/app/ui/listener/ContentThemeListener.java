/*
 * On each expand-state change of the map background, sets the title bar button colour to
 * th_content_bg and rebuilds the bar. The expand flag is not read.
 */
package app.ui.listener;

import com.welvelix.common.ui.view.TitleBar;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.MainActivity;
import vpn.xnetwork.main.ui.view.MapBackgroundView;

public final class ContentThemeListener implements MapBackgroundView.ExpandStateListener {
    public final MainActivity activity;

    public ContentThemeListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onExpandStateChanged(boolean expand) {
        TitleBar.Configure configure = activity.titleBar.getConfigure();
        configure.setButtonColorRes(R.color.th_content_bg);
        configure.build();
    }
}
