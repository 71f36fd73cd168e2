/*
 * Validates the feedback form on submit. It either passes the content, the contact and the
 * upload-logs choice to the presenter, or shows a toast for the first problem found. The checks
 * run in order: content length, empty contact, contact format, then type selection.
 */
package feedback.ui.listener;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.welvelix.feedback.ui.activity.FeedbackActivity;

import vpn.flatvpn.proxy.unblock.free.R;

public class SubmitClickListener implements View.OnClickListener {
    public final FeedbackActivity activity;

    public SubmitClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String content = activity.contentEditText.getText().toString().trim();
        // Content is trimmed before counting, so "   short   " counts as 5 characters and is
        // rejected. The 10 is also inserted into the toast text.
        if (TextUtils.isEmpty(content) || content.length() < 10) {
            activity.showToast(activity.getString(R.string.toast_too_less_feedback_content, 10));
            return;
        }

        String contact = activity.contactEditText.getText().toString().trim();
        // 0 means no problem was found; resource ids are never 0
        int toastResId = 0;
        if (TextUtils.isEmpty(contact)) {
            toastResId = R.string.toast_empty_contact_method;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(contact).matches() && !Patterns.PHONE.matcher(contact).matches()) {
            toastResId = R.string.toast_incorrect_contact_method;
        } else if (activity.feedbackTypeOptions.getFeedbackTypeInfos() != null && activity.feedbackTypeOptions.getFeedbackTypeInfos().size() > 0
                && activity.feedbackTypeOptions.getSelectedFeedbackTypeInfo() == null) {
            toastResId = R.string.toast_no_feedback_type_selected;
        }

        if (toastResId == 0) {
            activity.getPresenter().submitFeedback(content, contact, activity.uploadLogsCheckBox.isChecked());
        } else {
            activity.showToast(activity.getString(toastResId));
        }
    }
}
