/*
 * View contract that exposes its Context and shows an app list, a loading state and per-app
 * updates carrying the row position.
 */
package app.ui.contract;

import android.content.Context;

import java.util.List;

import mvp.view.BaseView;

import app.model.AppInfo;

public interface BypassModeView extends BaseView {

    Context getContext();

    void showApps(List<AppInfo> apps);

    void updateAppState(boolean add, AppInfo info, int position);

    void showLoading();

}
