/*
 * Finishes the privacy policy screen when the view it is set on is clicked.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.PrivacyPolicyActivity;

public final class PrivacyPolicyCloseListener implements View.OnClickListener {
    public final PrivacyPolicyActivity activity;

    public PrivacyPolicyCloseListener(final PrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.finish();
    }
}
