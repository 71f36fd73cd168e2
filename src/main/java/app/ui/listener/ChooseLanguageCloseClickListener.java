/*
 * Closes the language picker when clicked by finishing its activity, so the screen is left without
 * changing the stored language.
 */
package app.ui.listener;

import android.view.View;

import vpn.xnetwork.main.ui.activity.ChooseLanguageActivity;

public final class ChooseLanguageCloseClickListener implements View.OnClickListener {
    public final ChooseLanguageActivity activity;

    @Override
    public final void onClick(View v) {
        activity.finish();
    }

    public ChooseLanguageCloseClickListener(ChooseLanguageActivity activity) {
        this.activity = activity;
    }
}
