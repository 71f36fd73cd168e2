/*
 * Presenter contract whose onAppSelected receives the tapped AppInfo and its row position.
 */
package app.ui.contract;

import mvp.presenter.Presenter;

import app.model.AppInfo;

public interface AddAppView extends Presenter {

    void onAppSelected(AppInfo info, int position);
}
