/*
 * Writes a plain-text summary of the build and device into the task's file, one labelled line at a
 * time. write opens the shared outputStream, writes lines for the version, OS, locale, model and
 * manufacturer, calls writeExtraInfo, and then closes and clears the stream in a finally block.
 * writeLine writes only while that stream is open, so it takes effect only between write opening
 * the file and closing it.
 */
package feedback.report;

import android.content.Context;
import android.os.Build;

import app.support.Logger;
import app.system.AppUtils;
import app.system.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class AppInfoWriter extends FileUtils.FileWriterTask {
    public static final Logger LOG = Logger.create("AppInfoPrinter");
    public Context context;
    public FileOutputStream outputStream;

    public AppInfoWriter(Context context, File file) {
        super(context, file);
        // The application context is kept instead of the caller's context, so the task holds no
        // reference to a shorter-lived component.
        this.context = context.getApplicationContext();
    }

    @Override
    public void write() throws FileNotFoundException {
        File file = this.file;
        // If the file cannot be created, the failure is logged and write returns without writing
        // anything and without throwing.
        if (!touchFile(file)) {
            LOG.error("Fail to touch file, path: " + file.getAbsolutePath());
            return;
        }
        outputStream = new FileOutputStream(file);
        try {
            AppUtils.VersionInfo versionInfo = AppUtils.getVersionInfo(context, context.getPackageName());
            if (versionInfo != null) {
                writeLine("Build Version: " + versionInfo.versionName + " (" + versionInfo.versionCode + ")");
            }

            writeLine("OS Version: " + android.os.Build.VERSION.RELEASE + "(" + android.os.Build.VERSION.SDK_INT + ")");
            // Example: an English United States locale gives "Language: en_US", and a locale with
            // no country gives "en_".
            writeLine("Language: " + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
            writeLine("Model: " + Build.MODEL);
            writeLine("Manufacture: " + Build.MANUFACTURER);
            writeExtraInfo();

        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
                // Clearing the field after closing turns any later writeLine call into a no-op.
                outputStream = null;
            }
        }
    }

    public void writeLine(String message) {
        if (outputStream != null) {
            try {
                // An IOException on one line is discarded, so the lines after it are still
                // attempted.
                writeToStream(outputStream, message);
            } catch (IOException e) {
            }
        }
    }

    public void writeExtraInfo() {
        throw null;
    }
}
