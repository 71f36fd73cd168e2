package app.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import feedback.report.AppInfoWriter;

/**
 * The file writers that the diagnostics collectors run, each into its own file of the log folder.
 */
public class FileUtils {

    public abstract static class FileWriterTask {
        public Context context;
        public File file;

        public FileWriterTask(Context context, File file) {
            this.context = context;
            this.file = file;
        }

        public abstract void write() throws IOException;

        /**
         * Creates the file and its folder where missing; true when the file is there.
         */
        public boolean touchFile(File file) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return false;
            }
            try {
                return file.exists() || file.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }

        public void writeToStream(OutputStream stream, String line) throws IOException {
            stream.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * One line per installed package: its name, version name and version code.
     */
    public static class AppListWriter extends FileWriterTask {
        public AppListWriter(Context context, File file) {
            super(context, file);
        }

        @Override
        public void write() throws IOException {
            if (!touchFile(file)) {
                return;
            }
            try (OutputStream stream = new FileOutputStream(file)) {
                for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA)) {
                    writeToStream(stream, info.packageName + ", " + info.versionName + " (" + info.versionCode + ")");
                }
            }
        }
    }

    /**
     * The build, OS, language, model and manufacturer lines of AppInfoWriter, with nothing after them.
     */
    public static class DeviceInfoTask extends AppInfoWriter {
        public DeviceInfoTask(Context context, File file) {
            super(context, file);
        }

        @Override
        public void writeExtraInfo() {
        }
    }
}
