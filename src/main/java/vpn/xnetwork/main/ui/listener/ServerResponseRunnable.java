/*
 * Runnable posted to the UI thread that shows a ping result on a server button's speed indicator.
 */
package vpn.xnetwork.main.ui.listener;

import app.system.PingTarget;

import vpn.xnetwork.main.ui.view.ChooseServerButton;

public final class ServerResponseRunnable implements Runnable {
    public final ChooseServerButton button;
    public final PingTarget.PingResult response;

    @Override // java.lang.Runnable
    public final void run() {
        ChooseServerButton button = this.button;
        PingTarget.PingResult response = this.response;
        // Only the average round-trip time from the ping result is shown; the rest of the result
        // is ignored.
        button.speedIndicator.setTimeToResponse(response.averageRtt);
    }

    public ServerResponseRunnable(ChooseServerButton button, PingTarget.PingResult response) {
        this.button = button;
        this.response = response;
    }
}
