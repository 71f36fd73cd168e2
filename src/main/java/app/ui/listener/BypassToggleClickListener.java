/*
 * On click, asks the presenter to set bypass to the opposite of the toggle's current checked
 * state. The toggle itself is not changed here.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.BypassModeActivity;

public final class BypassToggleClickListener implements View.OnClickListener {
    public final BypassModeActivity activity;

    public BypassToggleClickListener(final BypassModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.getPresenter().setBypassEnabled(!activity.toggleButton.checked);
    }
}
