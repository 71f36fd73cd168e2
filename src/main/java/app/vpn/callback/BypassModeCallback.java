/*
 * Forwards the loaded excluded-app list to the bypass mode presenter's view as an AppListView,
 * skipping the call when no view is attached.
 */
package app.vpn.callback;

import java.util.List;

import app.network.server.ExcludedAppsManager;
import app.ui.contract.AppListView;

import vpn.xnetwork.main.ui.presenter.BypassModePresenter;

public final class BypassModeCallback implements ExcludedAppsManager.ExcludedAppsCallback {
    public final BypassModePresenter presenter;

    public BypassModeCallback(BypassModePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onAppsLoaded(List list) {
        AppListView view = (AppListView) this.presenter.view;
        if (view != null) {
            view.showApps(list);
        }
    }
}
