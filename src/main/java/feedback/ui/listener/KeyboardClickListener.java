/*
 * On a click, moves focus to the feedback text field and asks the input method service to show the
 * soft keyboard for that field.
 */
package feedback.ui.listener;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welvelix.feedback.ui.activity.FeedbackActivity;

public class KeyboardClickListener implements View.OnClickListener {
    public final FeedbackActivity activity;

    public KeyboardClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Focus is requested first because the keyboard is shown for the focused field.
        activity.contentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the service, focus still moves but no keyboard is requested.
        if (imm != null) {
            imm.showSoftInput(activity.contentEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
