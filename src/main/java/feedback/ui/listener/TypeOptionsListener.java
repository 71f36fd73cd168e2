/*
 * Passes each feedback-type choice from the options list on to the activity's presenter.
 */
package feedback.ui.listener;

import com.welvelix.feedback.ui.activity.FeedbackActivity;
import com.welvelix.feedback.ui.view.FeedbackTypeOptionsList;

import app.logs.KeyValue;

public class TypeOptionsListener implements FeedbackTypeOptionsList.OptionSelectedListener {
    public final FeedbackActivity activity;

    public TypeOptionsListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int index, KeyValue selected) {
        // The index is unused, and only the selected key-value entry reaches the presenter.
        activity.getPresenter().setSelectedType(selected);
    }
}
