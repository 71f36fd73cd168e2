/*
 * Opens the feedback activity from the main screen on click. The main activity is not finished, so
 * it stays beneath the feedback screen.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welvelix.feedback.ui.activity.FeedbackActivity;

import vpn.xnetwork.main.ui.activity.MainActivity;

public final class MainFeedbackClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View v) {
        Activity activity = this.activity;
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    public MainFeedbackClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
