/*
 * Ties the primary button's callback interface to the main activity. The class only stores that
 * activity and adds no handling.
 */
package app.ui.listener;

import vpn.xnetwork.main.ui.activity.MainActivity;
import vpn.xnetwork.main.ui.view.PrimaryButton;

public final class MainPrimaryButtonListener implements PrimaryButton.ButtonCallback {
    public final MainActivity activity;

    public MainPrimaryButtonListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
