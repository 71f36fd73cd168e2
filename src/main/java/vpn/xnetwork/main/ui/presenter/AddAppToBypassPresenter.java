/*
 * Runs the screen that adds apps to the bypass list: load fills the view with the app list, and
 * onAppSelected adds one app on a background thread. Both read BasePresenter's view field and
 * return quietly once it is null. Both hand their results back through callback objects that hold
 * this presenter.
 */
package vpn.xnetwork.main.ui.presenter;

import android.content.Context;
import android.os.Handler;

import app.support.Logger;
import lib.common.base.market.mvp.presenter.BasePresenter;
import mvp.view.BaseView;

import app.model.AppInfo;
import app.network.server.AppsLoadedForwarder;
import app.network.server.ExcludedAppsManager;
import app.ui.contract.AddAppView;
import app.ui.contract.BypassModeView;
import app.vpn.callback.AddAppToBypassCallback;
import app.vpn.callback.AddExcludedAppTask;

public class AddAppToBypassPresenter extends BasePresenter implements AddAppView {
    static {
        Logger.forClass(AddAppToBypassPresenter.class);
    }

    @Override
    public void attachView(BaseView view) {
        BypassModeView bypassSwitchView = (BypassModeView) view;
        onViewBound();
    }

    public void onViewBound() {
    }

    @Override
    public void load() {
        BypassModeView addAppView = (BypassModeView) view;
        if (addAppView == null) {
            return;
        }

        addAppView.showLoading();

        ExcludedAppsManager appsManager = ExcludedAppsManager.getInstance();
        Context context = addAppView.getContext();
        AddAppToBypassCallback callback = new AddAppToBypassCallback(this);
        // A null cachedApps means the excluded list has never been loaded, so the forwarder loads
        // it first and then goes on to the installed-app query; otherwise the query runs at once
        // against the cache.
        if (appsManager.cachedApps == null) {
            // 排除的应用尚未加载时，先加载
            appsManager.getExcludedApps(context, new AppsLoadedForwarder(appsManager, context, callback));
        } else {
            appsManager.queryInstalledApps(context, callback);
        }
    }

    @Override
    public void onAppSelected(AppInfo appInfo, int position) {
        BypassModeView addAppView = (BypassModeView) view;
        if (addAppView == null) {
            return;
        }

        // The no-argument Handler binds to the calling thread's Looper, so onAppSelected must be
        // called on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        new Thread(new AddExcludedAppTask(this, addAppView, appInfo, handler, position)).start();
    }
}
