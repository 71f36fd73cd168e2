package app.activity;

import androidx.fragment.app.DialogFragment;

/**
 * Shows a dialog fragment on its host once the host can commit fragment transactions again.
 */
public class HostDialogAction implements Runnable {
    public final BaseActivity activity;
    public final DialogFragment dialog;
    public final String tag;

    public HostDialogAction(BaseActivity activity, DialogFragment dialog, String tag) {
        this.activity = activity;
        this.dialog = dialog;
        this.tag = tag;
    }

    @Override
    public void run() {
        // show commits a fragment transaction, which the fragment manager refuses after the state
        // is saved; that is why this runs only on resume.
        dialog.show(activity.getSupportFragmentManager(), tag);
    }
}
