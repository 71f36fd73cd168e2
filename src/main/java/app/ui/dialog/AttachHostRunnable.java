/*
 * Runnable that calls the fragment's onHostAttached with the fragment's current activity when run,
 * so the call can be posted to a Handler.
 */
package app.ui.dialog;

public class AttachHostRunnable implements Runnable {
    public final ProgressDialogFragment fragment;

    public AttachHostRunnable(ProgressDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ProgressDialogFragment progressDialogFragment = this.fragment;
        progressDialogFragment.onHostAttached(progressDialogFragment.getActivity());
    }
}
