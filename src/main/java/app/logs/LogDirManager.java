package app.logs;

import android.content.Context;

import java.io.File;

public class LogDirManager {
    public static LogDirManager instance;
    public Context context;
    public boolean ready;
    public LogListener listener;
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

    public interface LogListener {
        String getLogDirPath();

        String getInfoFilePath();
    }

}
