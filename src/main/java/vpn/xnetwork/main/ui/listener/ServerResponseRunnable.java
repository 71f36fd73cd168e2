package vpn.xnetwork.main.ui.listener;

import app.system.f_2;

import vpn.xnetwork.main.ui.view.ChooseServerButton;

public final class ServerResponseRunnable implements Runnable {
    public final ChooseServerButton button;
    public final f_2.b_2 response;

    @Override // java.lang.Runnable
    public final void run() {
        ChooseServerButton button = this.button;
        f_2.b_2 response = this.response;
        // Runs on the UI thread, because ServerResponseDispatcher delivers it through View.post,
        // so updating speedIndicator here is allowed.
        button.speedIndicator.setTimeToResponse(response.a);
    }

    public ServerResponseRunnable(ChooseServerButton button, f_2.b_2 response) {
        this.button = button;
        this.response = response;
    }
}
