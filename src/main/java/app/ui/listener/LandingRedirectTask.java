/*
 * Moves from the landing screen to the main screen. It tags the intent with "from" set to
 * "from_landing", fades between the screens, and finishes the landing activity so it leaves the
 * back stack.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.LandingActivity;
import vpn.xnetwork.main.ui.activity.MainActivity;

public final class LandingRedirectTask implements Runnable {
    public final LandingActivity activity;

    @Override
    public final void run() {
        Activity activity = this.activity;
        // A landing activity that is already finishing skips the jump.
        if (!activity.isFinishing()) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("from", "from_landing");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            activity.finish();
        }
    }

    public LandingRedirectTask(LandingActivity landingActivity) {
        this.activity = landingActivity;
    }
}
