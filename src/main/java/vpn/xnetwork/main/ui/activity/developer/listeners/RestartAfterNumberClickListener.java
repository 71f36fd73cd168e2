/*
 * Saves the number chosen in the user random number dialog, then kills the app's own process. The
 * button index is not checked, so this happens for whichever dialog button the listener is bound
 * to.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.content.DialogInterface;
import android.os.Process;
import android.widget.NumberPicker;

import java.util.Objects;

import app.prefs.PrefStore;
import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

public final class RestartAfterNumberClickListener implements DialogInterface.OnClickListener {
    public final DeveloperActivity.UserRandomNumberDialogFragment fragment;
    public final NumberPicker picker;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DeveloperActivity.UserRandomNumberDialogFragment fragment = this.fragment;
        NumberPicker picker = this.picker;
        Objects.requireNonNull(fragment);
        int value = picker.getValue();
        PrefStore.setUserRandomNumber(fragment.getContext(), value);
        // The save must come first, because no code runs after the process is killed. The stored
        // number is what the next process start will find.
        Process.killProcess(Process.myPid());
    }

    public RestartAfterNumberClickListener(DeveloperActivity.UserRandomNumberDialogFragment fragment, NumberPicker picker) {
        this.fragment = fragment;
        this.picker = picker;
    }
}
