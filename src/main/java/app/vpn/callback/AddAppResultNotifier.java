/*
 * Delivers the outcome of adding an app to the bypass list to the screen. When run, it passes the
 * success flag, the app and its list index to the presenter's current view, if a view is still
 * attached.
 */
package app.vpn.callback;

import app.model.AppInfo;
import app.ui.contract.BypassModeView;

import lib.common.base.market.mvp.presenter.BasePresenter;

import vpn.xnetwork.main.ui.presenter.AddAppToBypassPresenter;

public final class AddAppResultNotifier implements Runnable {
    public final AddAppToBypassPresenter presenter;
    public final boolean success;
    public final AppInfo app;
    public final int index;

    public AddAppResultNotifier(AddAppToBypassPresenter presenter, boolean success, AppInfo app, int index) {
        this.presenter = presenter;
        this.success = success;
        this.app = app;
        this.index = index;
    }

    @Override
    public final void run() {
        BasePresenter presenter = this.presenter;
        boolean success = this.success;
        AppInfo app = this.app;
        int index = this.index;
        // The view is read when this runs, not when it is built, so a view that detached before
        // the post ran is skipped instead of updated.
        BypassModeView view = (BypassModeView) presenter.view;
        if (view != null) {
            view.updateAppState(success, app, index);
        }
    }
}
