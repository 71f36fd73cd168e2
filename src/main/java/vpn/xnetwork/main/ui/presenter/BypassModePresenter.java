/*
 * Runs the bypass-mode screen. load shows the saved on/off flag and then fetches the excluded
 * apps, setBypassEnabled stores and shows a new flag, and removeApp takes one app off the list on
 * a background thread. Each method returns quietly while no view is attached.
 */
package vpn.xnetwork.main.ui.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import app.support.Logger;
import lib.common.base.market.mvp.presenter.BasePresenter;
import mvp.view.BaseView;

import app.model.AppInfo;
import app.network.server.ExcludedAppsManager;
import app.prefs.PrefStore;
import app.ui.contract.AppListView;
import app.ui.contract.BypassSwitchView;
import app.vpn.callback.BypassModeCallback;
import app.vpn.callback.RemoveExcludedAppTask;

public class BypassModePresenter extends BasePresenter implements BypassSwitchView {
    static {
        Logger.forClass(BypassModePresenter.class);
    }

    @Override
    public void load() {
        AppListView appListView = (AppListView) view;
        if (appListView == null) {
            return;
        }
        appListView.showBypassModeEnabled(PrefStore.isAppModeEnabled(appListView.getContext()));
        appListView.showLoading();

        ExcludedAppsManager.getInstance().getExcludedApps(appListView.getContext(), new BypassModeCallback(this));
    }

    @Override
    public void setBypassEnabled(boolean enable) {
        AppListView appListView = (AppListView) view;
        if (appListView == null) {
            return;
        }

        final Context context = appListView.getContext();
        // A null editor skips the write, but the view is still updated below, so the switch can
        // show a value that was not stored.
        SharedPreferences.Editor editor = PrefStore.store.openEditor(context);
        if (editor != null) {
            editor.putBoolean("app_mode_enabled", enable);
            editor.apply();
        }
        appListView.showBypassModeEnabled(enable);
    }

    @Override
    public void removeApp(AppInfo appInfo) {
        AppListView appListView = (AppListView) view;
        if (appListView == null) {
            return;
        }

        // It is created before the thread starts so that it binds to the caller's Looper;
        // removeApp must therefore run on a thread that has one.
        Handler handler = new Handler();
        new Thread(new RemoveExcludedAppTask(this, appListView, appInfo, handler)).start();
    }

    @Override
    public void attachView(BaseView view) {
        AppListView appListView = (AppListView) view;
        onViewBound();
    }

    public void onViewBound() {
    }
}
