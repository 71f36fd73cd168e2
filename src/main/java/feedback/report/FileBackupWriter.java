/*
 * Copies a source file onto a destination file as a file-writer task, and that destination is also
 * the file given to the base task. Nothing happens when the source does not exist, and an
 * IOException during the copy is discarded.
 */
package feedback.report;

import android.content.Context;

import app.system.FileUtils;

import java.io.File;
import java.io.IOException;

public class FileBackupWriter extends FileUtils.FileWriterTask {
    public File source, destination;

    public FileBackupWriter(Context context, File source, File destination) {
        super(context, destination);
        this.source = source;
        this.destination = destination;
    }

    @Override
    public void write() {
        try {
            if (source.exists()) {
                FileUtils.copyFile(source, destination, false);
            }
        } catch (IOException e) {
        }
    }
}
