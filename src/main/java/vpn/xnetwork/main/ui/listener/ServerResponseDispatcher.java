package vpn.xnetwork.main.ui.listener;

import app.system.f_2;

import vpn.xnetwork.main.ui.view.ChooseServerButton;

public final class ServerResponseDispatcher implements f_2.a_2 {
    public final ChooseServerButton button;

    @Override
    public final void a(f_2.b_2 response) {
        ChooseServerButton button = this.button;
        // post moves the update onto the view's UI thread, so the callback's own thread never
        // touches the view.
        button.post(new ServerResponseRunnable(button, response));
    }

    public ServerResponseDispatcher(ChooseServerButton button) {
        this.button = button;
    }
}
