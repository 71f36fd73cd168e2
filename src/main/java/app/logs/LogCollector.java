/*
 * Zips up to three roots into one archive in the app's external files directory: the log directory
 * and info file path supplied by the LogDirManager callback, and the app's own ".extra_info"
 * directory. A root is skipped when there is no callback or it returns no path. clearLogs empties
 * ".extra_info" and reruns the writer tasks from createCollectors, so the next archive carries a
 * fresh device_info.log. deleteLogFile removes that directory and a given archive.
 */
package app.logs;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import app.support.Logger;
import app.system.FileUtils;
import app.system.ZipLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogCollector {
    public static final Logger LOG = Logger.create("ThLogsCollector");
    public Context context;
    /**
     * The process-wide LogDirManager singleton, which supplies the callback paths and the
     * ".extra_info" location.
     */
    public LogDirManager dirManager;
    public File createLogArchive() {
        List<File> files = new ArrayList<>();
        LogDirManager manager = this.dirManager;
        LogDirManager.InitParamsCallback listener = manager.listener;
        // Null when no callback is set or it gives no path; null roots are still added and skipped
        // in the walk below.
        File primary = listener == null || listener.getLogDirPath() == null ? null : new File(manager.listener.getLogDirPath());
        files.add(primary);
        manager = this.dirManager;
        listener = manager.listener;
        File secondary = listener == null || listener.getInfoFilePath() == null ? null : new File(manager.listener.getInfoFilePath());
        files.add(secondary);
        // The same ".extra_info" directory that getLogDir returns and clearLogs refills.
        files.add(this.dirManager.getInfoFile());
        String time = new SimpleDateFormat("", Locale.US).format(new Date());
        LogDirManager owner = this.dirManager;
        // The archive is named "logs_" plus the formatted time plus ".zip".
        File archive = new File(owner.context.getExternalFilesDir(null), String.format(Locale.US, "logs_%s.zip", time));
        boolean zipped = false;
        if (files.size() > 0) {
            ZipOutputStream zipStream = null;
            try {
                zipStream = new ZipOutputStream(new FileOutputStream(archive));
                // One 4 KiB buffer is reused for every file copied into the archive.
                byte[] buffer = new byte[4096];
                for (File root : files) {
                    if (root == null) {
                        continue;
                    }
                    // Depth-first walk; entry names are relative to the root's parent directory.
                    Stack<File> stack = new Stack<>();
                    stack.push(root);
                    // The parent serves as the base for entry names, so each root keeps its own
                    // folder name inside the zip.
                    File parent = root.getParentFile();
                    while (!stack.empty()) {
                        File current = stack.pop();
                        // Every file and directory gets an entry. For root /a/logs, the file
                        // /a/logs/x.log becomes "logs/x.log". An existing directory's URI ends in
                        // a slash, so its entry name ends in "/" and marks it as a folder.
                        zipStream.putNextEntry(new ZipEntry(parent.toURI().relativize(current.toURI()).getPath()));
                        if (current.isFile()) {
                            BufferedInputStream input = null;
                            try {
                                input = new BufferedInputStream(new FileInputStream(current));
                                int read;
                                while ((read = input.read(buffer, 0, 4096)) != -1) {
                                    zipStream.write(buffer, 0, read);
                                }
                            } finally {
                                // Each input is closed on its own, and a close failure is ignored,
                                // so the walk goes on to the next file.
                                if (input != null) {
                                    try {
                                        input.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        } else {
                            // listFiles returns null for an unreadable directory or a path that is
                            // not a directory; such a node keeps only its empty entry.
                            File[] children = current.listFiles();
                            if (children != null) {
                                for (File child : children) {
                                    stack.push(child);
                                }
                            }
                        }
                    }
                }
                // Set only after every root has been walked; an IOException anywhere leaves it
                // false and the method returns null.
                zipped = true;
            } catch (IOException e) {
                ZipLog.LOG.errorThrowable(e);
            } finally {
                // Closing the stream finishes the zip's central directory.
                if (zipStream != null) {
                    try {
                        zipStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        if (!zipped) {
            LOG.warn("Fail to zip log dirs.");
            return null;
        }
        return archive;
    }
    
    public LogCollector(Context context) {
        super();
        // The application context is kept rather than the caller's, so no Activity outlives its
        // use through this object or the singleton.
        this.context = context.getApplicationContext();
        // The singleton is built with the first context it receives; later calls return the same
        // manager.
        this.dirManager = LogDirManager.getInstance(this.context);
    }
    /**
     * One task writes device_info.log into the ".extra_info" directory; clearLogs runs every task
     * in this list.
     */
    public List<FileUtils.FileWriterTask> createCollectors() {
        ArrayList<FileUtils.FileWriterTask> collectors = new ArrayList<>();
        File dir = this.getLogDir();
        collectors.add(new FileUtils.DeviceInfoTask(this.context, new File(dir, "device_info.log")));
        return collectors;
    }
    /**
     * The ".extra_info" directory is always deleted first; the archive is then deleted if it
     * exists, and only a failed archive delete is logged.
     */
    public void deleteLogFile(File archive) {
        FileUtils.deleteRecursively(this.dirManager.getInfoFile());
        if(archive.exists()) {
            if(archive.delete()) {
                return;
            }

            Logger logger = LogCollector.LOG;
            StringBuilder message = new StringBuilder("Fail to delete file, path: ");
            message.append(archive.getAbsolutePath());
            logger.warn(message.toString());
        }
    }

    public List<Pair<String, String>> getDeviceInfo() {
        ArrayList<Pair<String, String>> info = new ArrayList<>();
        // The model is formatted as "release@model [manufacturer]", e.g. "12@M1 [Acme]"; language
        // is language_country, e.g. "en_US".
        info.add(new Pair<>("Model", new StringBuilder().append(Build.VERSION.RELEASE).append("@").append(Build.MODEL).append(" [").append(Build.MANUFACTURER).append("]").toString()));
        info.add(new Pair<>("Language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()));
        return info;
    }

    public File getLogDir() {
        return this.dirManager.getInfoFile();
    }
    public void clearLogs() {
        File dir = this.getLogDir();
        // Writing goes ahead only when the directory is absent or fully deleted; otherwise a
        // warning is logged and no task runs.
        if(!dir.exists() || FileUtils.deleteRecursively(dir)) {
            List<FileUtils.FileWriterTask> collectors = this.createCollectors();
            if(collectors != null) {
                Iterator<FileUtils.FileWriterTask> iterator = collectors.iterator();
                while(iterator.hasNext()) {
                    FileUtils.FileWriterTask task = iterator.next();
                    // A failing task is logged and the remaining tasks still run.
                    try {
                        task.write();
                    }
                    catch(IOException e) {
                        LogCollector.LOG.errorThrowable(e);
                    }
                }
            }

            return;
        }

        Logger logger = LogCollector.LOG;
        StringBuilder message = new StringBuilder("Fail to delete dir, path: ");
        message.append(dir.getAbsolutePath());
        logger.warn(message.toString());
    }
}
