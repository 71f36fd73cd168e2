/*
 * Checks how AlertDialogFragment.showInHost behaves after the host activity has saved its state.
 * The fragment is not added at once but waits in the activity's pendingEntries. Once the activity
 * starts and resumes, the fragment is added under its tag and its dialog shows. MessageDialog is a
 * minimal subclass with a title, a message and an OK button.
 */
package app.ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.PrivacyPolicyActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertDialogFragmentTest {

    /**
     * public and static, because the fragment manager recreates fragments through a public
     * no-argument constructor.
     */
    public static class MessageDialog extends AlertDialogFragment<PrivacyPolicyActivity> {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setTitle(R.string.privacy_policy);
            builder.message = "Message";
            builder.setPositiveButton(R.string.ok, null);
            return builder.create();
        }
    }

    @Test
    public void aDialogShownAfterTheStateIsSavedWaitsForTheScreenToResume() {
        ActivityController<PrivacyPolicyActivity> controller = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        PrivacyPolicyActivity activity = controller.get();
        // After onSaveInstanceState, committing a fragment transaction would throw
        // IllegalStateException, so showInHost has to wait.
        controller.pause().saveInstanceState(new Bundle()).stop();

        MessageDialog dialog = new MessageDialog();
        dialog.showInHost(activity, "message");
        ShadowLooper.idleMainLooper();
        // Even after the looper is idled, nothing is added under the tag, and the entry stays
        // queued.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("message"));
        assertFalse(activity.pendingEntries.isEmpty());

        // Resuming the activity replays the queued entry, and idling runs the transaction that
        // adds the dialog.
        controller.start().resume();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("message"));
        assertTrue(dialog.getDialog().isShowing());
    }
}
