/*
 * Receives the loaded excluded-app list from ExcludedAppsManager and hands it to the add-to-bypass
 * presenter's view, doing nothing when no view is attached.
 */
package app.vpn.callback;

import java.util.List;

import app.network.server.ExcludedAppsManager;
import app.ui.contract.BypassModeView;

import vpn.xnetwork.main.ui.presenter.AddAppToBypassPresenter;

public final class AddAppToBypassCallback implements ExcludedAppsManager.ExcludedAppsCallback {
    public final AddAppToBypassPresenter presenter;

    public AddAppToBypassCallback(AddAppToBypassPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onAppsLoaded(List list) {
        // The cast requires the presenter's view to implement BypassModeView.
        BypassModeView view = (BypassModeView) presenter.view;
        if (view != null) {
            view.showApps(list);
        }
    }
}
