/*
 * Hands the result of removing an app from the excluded list to the bypass mode view.
 * RemoveExcludedAppTask posts it to a handler, and when run it does nothing if the presenter has
 * no view by then.
 */
package app.vpn.callback;

import app.model.AppInfo;
import app.ui.contract.AppListView;

import lib.common.base.market.mvp.presenter.BasePresenter;

import vpn.xnetwork.main.ui.presenter.BypassModePresenter;

public final class RemoveAppResultNotifier implements Runnable {
    public final BypassModePresenter presenter;
    public final boolean success;
    public final AppInfo app;

    public RemoveAppResultNotifier(BypassModePresenter presenter, boolean success, AppInfo app) {
        this.presenter = presenter;
        this.success = success;
        this.app = app;
    }

    @Override
    public final void run() {
        BasePresenter presenter = this.presenter;
        boolean success = this.success;
        AppInfo app = this.app;
        // The presenter's view is read at run time and must implement AppListView.
        AppListView view = (AppListView) presenter.view;
        if (view != null) {
            view.updateAppState(success, app);
        }
    }
}
