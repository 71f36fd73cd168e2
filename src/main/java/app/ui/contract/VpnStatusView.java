/*
 * Presenter contract that adds two argument-free callbacks, onStart and onStop.
 */
package app.ui.contract;

import mvp.presenter.Presenter;

public interface VpnStatusView extends Presenter {
    void onStop();

    void onStart();
}
