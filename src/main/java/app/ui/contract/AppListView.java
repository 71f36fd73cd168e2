/*
 * View contract that shows an app list and a loading state, updates one app's state by a boolean
 * flag, and shows the bypass mode switch.
 */
package app.ui.contract;

import android.content.Context;

import java.util.List;

import mvp.view.BaseView;

import app.model.AppInfo;

public interface AppListView extends BaseView {
    void showApps(List<AppInfo> apps);

    void updateAppState(boolean add, AppInfo info);


    void showBypassModeEnabled(boolean b);

    void showLoading();

    Context getContext();
}
