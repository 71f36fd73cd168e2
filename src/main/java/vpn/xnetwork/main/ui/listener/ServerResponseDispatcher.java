/*
 * Receives a server's ping result and hands it to a ChooseServerButton by posting it to the
 * button's UI thread.
 */
package vpn.xnetwork.main.ui.listener;

import app.system.PingTarget;

import vpn.xnetwork.main.ui.view.ChooseServerButton;

public final class ServerResponseDispatcher implements PingTarget.PingCallback {
    public final ChooseServerButton button;

    @Override
    public final void onResult(PingTarget.PingResult response) {
        ChooseServerButton button = this.button;
        // View.post queues the update for the view's UI thread, whichever thread delivered the
        // ping result.
        button.post(new ServerResponseRunnable(button, response));
    }

    public ServerResponseDispatcher(ChooseServerButton button) {
        this.button = button;
    }
}
