/*
 * Presenter contract that toggles bypass and removes one app; BypassAppAdapter's remove tap calls
 * removeApp.
 */
package app.ui.contract;

import mvp.presenter.Presenter;

import app.model.AppInfo;

public interface BypassSwitchView extends Presenter {
    void setBypassEnabled(boolean enabled);


    void removeApp(AppInfo info);
}
