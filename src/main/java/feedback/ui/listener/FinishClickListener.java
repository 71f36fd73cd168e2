/*
 * Closes the feedback screen on a click by finishing the activity it was built with, keeping that
 * activity referenced for the listener's lifetime.
 */
package feedback.ui.listener;

import android.view.View;

import com.welvelix.feedback.ui.activity.FeedbackActivity;

public class FinishClickListener implements View.OnClickListener {
    public final FeedbackActivity activity;

    public FinishClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
