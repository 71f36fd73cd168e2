/*
 * Holds the state of a feedback form (the chosen feedback type, a tag and the attached files) and
 * drives the attached FeedbackView from it. Type options come from the LogDirManager callback and
 * are matched against a requested key. Attachments go into a list that attachView creates, so
 * attachView must run before addAttachment or removeAttachment. submitFeedback checks the network,
 * packs the form state into a FeedbackSender and runs it on the task pool, and uploadCallback
 * passes its start and finish back to the view while one is attached. Drafts are written through
 * DraftStore.prefs and read back from the "feedback_draft" preferences under the same two keys.
 */
package com.welvelix.feedback.ui.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import app.support.Logger;
import app.support.Prefs;
import app.support.TaskExecutor;
import lib.common.base.market.mvp.presenter.BasePresenter;
import app.system.AppUtils;
import app.logs.KeyValue;
import app.logs.LogDirManager;
import feedback.submit.FeedbackSender;
import app.purchase.ui.FeedbackPresenterContract;
import app.purchase.ui.FeedbackView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Control the FeedbackActivity.
 */
public class FeedbackPresenter extends BasePresenter<FeedbackView> implements FeedbackPresenterContract {

    public static final Logger LOG = Logger.create(FeedbackPresenter.class.getSimpleName());

    /**
     * Created empty by attachView. It keeps files in the order they were added and may hold the
     * same file twice, because addAttachment does not check for duplicates.
     */
    public List<File> attachments;

    public String feedbackTag;

    /**
     * Set directly by setSelectedType or by a key match in selectFeedbackType. Its key becomes the
     * type id sent with the feedback, and a null value sends no type.
     */
    public KeyValue selectedType;

    /**
     * The sender started by the last submit, kept so cancelSubmit can detach and cancel it. Each
     * submit replaces it.
     */
    public FeedbackSender submitTask;

    @Override
    public void attachView(FeedbackView view) {
        attachments = new ArrayList<>();
    }

    @Override
    public void setFeedbackTag(String tag) {
        feedbackTag = tag;
    }

    @Override
    public void setSelectedType(KeyValue type) {
        selectedType = type;
    }

    @Override
    public void selectFeedbackType(String selectedTypeKey) {
        FeedbackView view = this.view;
        if (view == null) {
            return;
        }
        Context context = view.getContext();

        // Get Options infos
        LogDirManager.InitParamsCallback callback = LogDirManager.getInstance(context).listener;
        // A missing callback and an empty list are treated alike: nothing is shown and
        // selectedType is left as it was.
        List<KeyValue> keyValues = callback == null ? null : callback.getFeedbackTypeInfos();

        if (keyValues == null || keyValues.size() <= 0) {
            return;
        }

        String selectedIssueTypeKey = selectedTypeKey;

        // Select the selected option
        int selectedTypeIndex = -1;
        // Matching ignores case and the first hit wins. For keys ["bug", "Speed"] and a requested
        // "speed", index 1 is checked and selectedType becomes the Speed entry. With no match,
        // selectedType keeps its old value and -1 is passed, so no option is checked.
        for (int index = 0; index < keyValues.size(); index++) {
            KeyValue issueType = keyValues.get(index);
            if (issueType.key.equalsIgnoreCase(selectedIssueTypeKey)) {
                this.selectedType = issueType;
                selectedTypeIndex = index;
                break;
            }
        }

        view.showTypeOptions(keyValues, selectedTypeIndex);
    }

    @Override
    public void addAttachment(File attachment) {
        // Null or non-existent files are skipped, but the view is still refreshed with the current
        // list.
        if (attachment != null && attachment.exists()) {
            attachments.add(attachment);
        }

        FeedbackView view = this.view;
        if (view == null) {
            return;
        }

        view.showAttachments(attachments);
    }

    @Override
    public void removeAttachment(File attachment) {
        // Removes only the first equal entry. A file that is not in the list leaves it unchanged.
        attachments.remove(attachment);

        FeedbackView view = this.view;
        if (view == null) {
            return;
        }

        view.showAttachments(attachments);
    }

    @Override
    public void submitFeedback(String feedbackContent, String contactMethod, boolean isUploadLogFiles) {
        FeedbackView view = this.view;
        if (view == null) {
            return;
        }

        // Check network available
        if (!AppUtils.isNetworkAvailable(view.getContext())) {
            view.showNetworkError();
            return;
        }

        // With no type chosen yet, a null type id is sent rather than failing.
        String typeId = this.selectedType != null ? this.selectedType.key : null;
        submitTask = new FeedbackSender(view.getContext(), feedbackContent, contactMethod, isUploadLogFiles, typeId);
        submitTask.setExtraInfo(feedbackTag);
        submitTask.setAttachments(attachments);
        // The callback reads the presenter's view field each time it fires, so progress and result
        // reach whatever view is attached then, not the one captured at submit.
        submitTask.setListener(uploadCallback);
        TaskExecutor.executeOnPool(submitTask);
    }

    public final FeedbackSender.Listener uploadCallback = new FeedbackSender.Listener() {
        @Override
        public void onFeedbackSendStarted(String taskId) {
            FeedbackView view = FeedbackPresenter.this.view;
            if (view != null) {
                view.showProgressDialog(taskId);
            }
        }

        @Override
        public void onFeedbackSendFinished(boolean success) {
            FeedbackView view = FeedbackPresenter.this.view;
            if (view != null) {
                view.onFeedbackSubmitted(success);
            }
        }
    };

    @Override
    public void cancelSubmit() {
        if (submitTask != null) {
            // The presenter's callback is detached before the task is cancelled, and the field is
            // cleared so a second call does nothing.
            submitTask.setListener(null);
            submitTask.cancel(true);
            submitTask = null;
        }
    }

    @Override
    public void saveDraft(String contactInfo, String contactWay) {
        FeedbackView view = this.view;
        if (view == null) {
            return;
        }

        // The first argument is stored under "content" and the second under "contact_method". Each
        // value gets its own editor and apply call, and a null editor simply skips that value.
        Prefs prefs = DraftStore.prefs;
        SharedPreferences.Editor editor = prefs.openEditor(view.getContext());
        if (editor != null) {
            editor.putString("content", contactInfo);
            editor.apply();
        }

        editor = prefs.openEditor(view.getContext());
        if (editor != null) {
            editor.putString("contact_method", contactWay);
            editor.apply();
        }
    }

    @Override
    public Pair<String, String> loadDraft() {
        FeedbackView view = this.view;
        if (view == null) {
            return null;
        }

        String contactInfo;
        SharedPreferences preference;
        // Reads the two keys saveDraft writes. A missing value comes back as null inside the pair,
        // while a detached view returns null instead of a pair.
        preference = view.getContext().getSharedPreferences("feedback_draft", Context.MODE_PRIVATE);
        if (preference == null) {
            contactInfo = null;
        } else {
            contactInfo = preference.getString("content", null);
        }

        String contactWay;
        preference = view.getContext().getSharedPreferences("feedback_draft", Context.MODE_PRIVATE);
        if (preference == null) {
            contactWay = null;
        } else {
            contactWay = preference.getString("contact_method", null);
        }

        return new Pair<>(contactInfo, contactWay);
    }

    public static class DraftStore {
        public static final Prefs prefs = new Prefs("feedback_draft");
    }
}
