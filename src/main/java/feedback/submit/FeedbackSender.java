/*
 * Sends user feedback as a helpdesk ticket from a background task. The constructor reads the
 * helpdesk parameters from the log directory manager and throws if they are missing. Attachments,
 * extra info and the listener are set through setters before the task runs. doWork builds the
 * subject, optionally archives logs, sorts the contact into email or phone, appends device info to
 * the message, records analytics events, submits the ticket and then deletes the temporary
 * archive. onStart and onResult pass progress to the listener when one is set.
 */
package feedback.submit;

import app.support.Logger;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import app.support.FreshdeskClient;
import d.i.a.analytics.AnalyticsManager;
import app.system.AppUtils;
import d.i.a.task.BaseAsyncTask;
import app.logs.LogCollector;
import app.logs.LogDirManager;
import app.logs.LogDirManager.FreshDeskParameter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FeedbackSender extends BaseAsyncTask<Void, Void, Boolean> {
    public static final Logger logger = Logger.forClass(FeedbackSender.class);

    public List<File> attachments;
    public String contact;
    public String feedbackType;
    public LogCollector logCollector;
    public String extraInfo;

    public FeedbackSender(Context context, String message, String contact, boolean attachLogs, String feedbackType) {
        this.message = message;
        this.contact = contact;
        this.attachLogs = attachLogs;
        this.feedbackType = feedbackType;
        this.config = LogDirManager.getInstance(context);
        this.logCollector = new LogCollector(context.getApplicationContext());
        FreshDeskParameter freshDeskParameter = config.getFreshDeskParameter();
        if (freshDeskParameter == null) {
            // Throwing here means a sender is never built without helpdesk parameters.
            throw new IllegalStateException("freshDeskParameters shouldn't be null");
        }
        freshdesk = new FreshdeskClient(freshDeskParameter.getSubdomain(), freshDeskParameter.getApiKey(), freshDeskParameter.getOrganizationId());
    }

    public String message;
    public boolean attachLogs;
    public Listener listener;
    public FreshdeskClient freshdesk;
    public LogDirManager config;

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setAttachments(List<File> attachments) {
        this.attachments = attachments;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Boolean result) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onFeedbackSendFinished(result);
        }
    }

    @Override
    public void onStart() {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onFeedbackSendStarted(this.taskId);
        }
    }

    @Override
    public Boolean doWork(Void... params) {
        // The collector built in the constructor is replaced by the manager's diagnostics
        // collector. If there is none, the task reports failure before any analytics event or
        // submission.
        if ((logCollector = config.getDiagnosticsCollector()) == null) {
            return false;
        }

        boolean success = false;
        File logFile = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);
            String time = dateFormat.format(new Date());
            AppUtils.VersionInfo versionInfo = AppUtils.getVersionInfo(config.getContext(), config.getContext().getPackageName());
            // Example: product "App", version "1.0" and timestamp T give "[App][1.0][T]", and
            // missing version info puts "null" in the middle bracket. "[Default]" or "[type]" is
            // then appended, followed by " - [extra]" when extra info is present.
            String subject = String.format("[%s][%s][%s]", config.getProductName(), versionInfo == null ? null : versionInfo.versionName, time);
            if (!TextUtils.isEmpty(feedbackType)) {
                subject = subject + "[" + feedbackType + "]";
            } else {
                subject = subject + "[Default]";
            }
            if (!TextUtils.isEmpty(extraInfo)) {
                subject = subject + " - [" + extraInfo + "]";
            }
            if (attachLogs) {
                // clearLogs is called before the archive is created. When it exists, the archive
                // becomes the first file in the attachment list.
                logCollector.clearLogs();
                logFile = logCollector.createLogArchive();
            }

            String emailAddress;
            String phoneNumber;

            // Email is tested first, so a contact matching both patterns is sent as an email. A
            // contact matching neither still goes through as the raw contact, with both specific
            // fields null.
            if (Patterns.EMAIL_ADDRESS.matcher(contact).matches()) {
                emailAddress = contact;
                phoneNumber = null;
            } else if (Patterns.PHONE.matcher(contact).matches()) {
                emailAddress = null;
                phoneNumber = contact;
            } else {
                emailAddress = null;
                phoneNumber = null;
            }
            List<File> files = new ArrayList<File>();
            if (logFile != null) {
                files.add(logFile);
            }
            if (attachments != null) {
                files.addAll(attachments);
            }

            // The message field itself is extended, so every run of doWork adds another
            // device-info block. A null message gets no block.
            if (message != null) {
                message += ("\n" + formatDeviceInfo(logCollector));
            }
            HashMap<String, String> sendParams = new HashMap<>();
            sendParams.put("feedback_type", TextUtils.isEmpty(feedbackType) ? "null" : feedbackType);
            // The image count covers only the caller's attachments and does not include the log
            // archive.
            sendParams.put("feedback_images", String.valueOf(null == attachments ? 0 : attachments.size()));
            AnalyticsManager.getInstance().sendEvent("send_feedback", sendParams);

            success = freshdesk.submitTicket(subject, message, emailAddress, phoneNumber, contact, files);
            HashMap<String, String> resultParams = new HashMap<>();
            resultParams.put("value1", String.valueOf(success));
            AnalyticsManager.getInstance().sendEvent("send_feedback_result", resultParams);


        } finally {
            // The archive is deleted whether submission returned normally or threw.
            if (logFile != null) {
                logCollector.deleteLogFile(logFile);
            }
        }
        return success;
    }


    /**
     * Renders the collector's device info as "key: value" lines between two separator rows. A null
     * value prints as empty text, and a null list leaves only the separators.
     */
    public final String formatDeviceInfo(LogCollector collector) {
        StringBuilder builder = new StringBuilder("\n======================= \n");
        List<Pair<String, String>> infos = collector.getDeviceInfo();
        String key, value;
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                Pair<String, String> pair = infos.get(i);
                key = pair.first;
                value = pair.second;
                if (value == null) {
                    value = "";
                }
                builder.append(key).append(": ").append(value).append("\n");
            }
        }

        builder.append("======================= \n");
        return builder.toString();
    }

    /**
     * Receives the task id when sending starts and the submit result when it ends, through onStart
     * and onResult.
     */
    public static abstract interface Listener {
        public abstract void onFeedbackSendStarted(String taskId);

        public abstract void onFeedbackSendFinished(boolean success);
    }
}
