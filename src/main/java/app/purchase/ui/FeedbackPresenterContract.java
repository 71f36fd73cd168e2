package app.purchase.ui;

import android.util.Pair;

import app.logs.KeyValue;
import mvp.presenter.Presenter;

import java.io.File;

/**
 * Presenter-side calls of the feedback screen: the feedback type, the draft, the attachments and
 * the submit.
 */
public interface FeedbackPresenterContract extends Presenter {

    /**
     * Selects a type by its key, where setSelectedType takes the whole KeyValue.
     */
    void selectFeedbackType(String typeKey);

    void saveDraft(String content, String contactMethod);

    void setSelectedType(KeyValue type);

    void submitFeedback(String content, String contactMethod, boolean uploadLogs);

    void removeAttachment(File file);

    void setFeedbackTag(String tag);

    Pair<String, String> loadDraft();

    void addAttachment(File file);

    void cancelSubmit();
}
