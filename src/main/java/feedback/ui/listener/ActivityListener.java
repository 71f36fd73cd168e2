/*
 * Holds the feedback screen so it can serve as a permission-request listener, and declares no
 * callbacks of its own.
 */
package feedback.ui.listener;

import com.welvelix.feedback.ui.activity.FeedbackActivity;

import app.permission.runtime.PermissionRequester;

public class ActivityListener implements PermissionRequester.Listener {
    public final FeedbackActivity activity;

    public ActivityListener(FeedbackActivity activity) {
        this.activity = activity;
    }
}
