package app.purchase.ui;

import android.content.Context;

import app.logs.KeyValue;
import mvp.view.BaseView;

import java.io.File;
import java.util.List;

/**
 * Screen contract of the feedback screen: the type options, the attachments and the submit's
 * progress and result pushed in.
 */
public interface FeedbackView extends BaseView {

    void showTypeOptions(List<KeyValue> types, int selectedIndex);

    void onFeedbackSubmitted(boolean success);

    void showNetworkError();

    void showAttachments(List<File> files);

    Context getContext();

    void showProgressDialog(String taskId);
}
