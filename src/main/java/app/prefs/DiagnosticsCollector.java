/*
 * Extends the base log collector. createCollectors appends three writers aimed at the log
 * directory after the base ones, and getDeviceInfo appends the AppInfoPrinter pairs after the base
 * device info.
 */
package app.prefs;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.util.List;

import app.system.FileUtils;
import app.logs.LogCollector;
import feedback.report.FileBackupWriter;

/**
 * Adds app info, the "main" preference file and the installed apps list to the diagnostics logs.
 */
public class DiagnosticsCollector extends LogCollector {

    public DiagnosticsCollector(Context context) {
        super(context);
    }

    @Override
    public List<FileUtils.FileWriterTask> createCollectors() {
        List<FileUtils.FileWriterTask> list = super.createCollectors();

        File logDir = getLogDir();

        list.add(new AppInfoPrinter(context, new File(logDir, "app_info.xml")));

        // Copies the raw preferences file from its on-device path,
        // /data/data/<package>/shared_prefs/main.xml, which is the file PrefStore reads.
        list.add(new FileBackupWriter(context, new File("/data/data/" + context.getPackageName()
                        + "/shared_prefs/" + "main" + ".xml"),
                new File(logDir, "preference.xml")));

        list.add(new FileUtils.AppListWriter(context, new File(logDir, "installed_apps.log")));

        return list;
    }

    @Override
    public List<Pair<String, String>> getDeviceInfo() {
        List<Pair<String, String>> list = super.getDeviceInfo();
        // Adds to the list the base class returned, so that list must be mutable.
        list.addAll(AppInfoPrinter.buildAppInfo(context));
        return list;
    }
}
