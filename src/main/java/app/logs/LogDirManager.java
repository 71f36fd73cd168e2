package app.logs;

import android.content.Context;

import java.io.File;
import java.util.List;

public class LogDirManager {
    public static LogDirManager instance;
    public Context context;
    public boolean ready;
    public InitParamsCallback listener;
    public LogDirManager(Context context) {
        super();
        this.context = context;
    }
    public static LogDirManager getInstance(Context context) {
        if (LogDirManager.instance == null) {
            Class lockClass = LogDirManager.class;
            synchronized(lockClass) {
                if (LogDirManager.instance == null) {
                    LogDirManager.instance = new LogDirManager(context);
                }
            }
        }
        return LogDirManager.instance;
    }
    
    public Context getContext() {
        return context;
    }

    /**
     * The product name that starts the ticket subject, from the listener InitModule sets.
     */
    public String getProductName() {
        return listener == null ? null : listener.getProductName();
    }

    public FreshDeskParameter getFreshDeskParameter() {
        return listener == null ? null : listener.getFreshDeskParameter();
    }

    /**
     * The collector whose files and device info go with a feedback; null sends nothing.
     */
    public LogCollector getDiagnosticsCollector() {
        return listener == null ? null : listener.getDiagnosticsCollector();
    }

    public File getInfoFile() {
        return new File(this.context.getExternalFilesDir(null), ".extra_info");
    }
    
    public static class ExtraEntry {
        public String value;
        public ExtraEntry(String value, String tag, String time) {
            super();
            this.value = value;
        }
    }

    public interface InitParamsCallback {
        String getLogDirPath();

        String getInfoFilePath();

        /**
         * The feedback types offered on the feedback screen: key is the type id sent in the
         * subject, value is the label shown.
         */
        List<KeyValue> getFeedbackTypeInfos();

        String getProductName();

        FreshDeskParameter getFreshDeskParameter();

        LogCollector getDiagnosticsCollector();
    }

    /**
     * Where feedback tickets go: the ticket service's subdomain and the account's API key and
     * product id.
     */
    public static class FreshDeskParameter {
        public final String subdomain;
        public final String apiKey;
        public final String organizationId;

        public FreshDeskParameter(String subdomain, String apiKey, String organizationId) {
            this.subdomain = subdomain;
            this.apiKey = apiKey;
            this.organizationId = organizationId;
        }

        public String getSubdomain() {
            return subdomain;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getOrganizationId() {
            return organizationId;
        }
    }

}
