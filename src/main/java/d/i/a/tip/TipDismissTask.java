/*
 * Timer task that closes the tip indicator when it fires, running on the Timer's own thread rather
 * than the UI thread.
 */
package d.i.a.tip;

import android.content.Context;

import java.util.TimerTask;

public final class TipDismissTask extends TimerTask {
    public final Context context;

    public TipDismissTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        TipIndicator.dismiss(context);
    }
}
