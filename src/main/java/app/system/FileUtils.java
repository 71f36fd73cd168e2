/*
 * Copies, compares and deletes files, telling the registered FileOperationListeners before and
 * after each copy and around each delete, and holds the base class of the diagnostics file
 * writers. copyFile checks the source, the destination folder and the free space, moves the bytes
 * in 4 KiB blocks, and then verifies the copy with compareFiles plus either a full byte comparison
 * or sampled ranges from isRangeEqual. When verification fails, the copy is deleted and an
 * IOException is thrown. deleteFile and deleteRecursively send a deleting notice before each
 * delete and a deleted notice only after it succeeds. FileWriterTask subclasses each write one
 * file.
 */
package app.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.common.core.LogRegistry;
import app.prefs.DeviceUtils;
import app.support.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import feedback.report.AppInfoWriter;

/**
 * File operations (compare, copy, delete) and the file writers that the diagnostics collectors run, each into its own
 * file of the log folder.
 */
public class FileUtils {
    public static final Logger LOG = Logger.forClass(FileUtils.class);

    public static final int[] EMPTY_INT_ARRAY = new int[0];
    /**
     * 262144 is 256 KiB, the buffer used only for positions past Integer.MAX_VALUE.
     */
    private static final int COPY_BUFFER_SIZE = 262144;

    /**
     * Every copy and delete walks this static list in order on the calling thread, so a slow
     * listener slows each file operation.
     */
    public static List<FileOperationListener> listeners = new ArrayList<>();

    static {
        Arrays.sort(EMPTY_INT_ARRAY);

        new HashSet<>(Arrays.asList("jpg", "jpeg",
            "png", "bmp", "gif", "raw"));

        new HashSet<>(Arrays.asList("", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));

        new HashSet<>(Arrays.asList("", "", "",
            "", "", "", ""));
    }


    // 比较两个文件从 offset 开始的 length 个字节是否相同
    public static boolean isRangeEqual(File file1, File file2, long offset, int length) throws
        IOException {
        // The ranges are checked before anything is opened. A range running past either file's end
        // returns false: offset 95 with length 10 on a 100-byte file gives 105 > 100.
        if (offset + length > file1.length()) {
            LOG.warn("offset + length is large than the length of file1:" + file1.getAbsolutePath() +
                ", offset: " + offset + ", length: " + length + ", file1 length: " + file1.length());
            return false;
        }

        if (offset + length > file2.length()) {
            String str = "offset + length is large than the length of file2:" +
                file2.getAbsolutePath() + ", offset: " + offset + ", length: " + length + ", file2 "
                + "length: " + file2.length();
            LOG.warn(str);

            // Only an overrun of the second file is also sent to the crash reporter.
            LogRegistry.getInstance().error(new IllegalArgumentException(str));

            return false;
        }

        RandomAccessFile accessFile1 = null;
        RandomAccessFile accessFile2 = null;
        try {
            accessFile1 = new RandomAccessFile(file1, "");
            accessFile2 = new RandomAccessFile(file2, "");

            byte[] buffer1 = new byte[length];
            byte[] buffer2 = new byte[length];

            // A newly opened file already sits at position 0, so a seek is needed only for a
            // positive offset.
            if (offset > 0) {
                accessFile1.seek(offset);
                accessFile2.seek(offset);
            }

            accessFile1.read(buffer1);
            accessFile2.read(buffer2);
            if (buffer1 == buffer2) {
                return true;
            }
            if (length != length) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                if (buffer1[i] != buffer2[i]) {
                    return false;
                }
            }
            return true;
        } finally {
            if (accessFile1 != null) {
                accessFile1.close();
            }

            if (accessFile2 != null) {
                accessFile2.close();
            }
        }
    }

    /**
     * Copies srcFile to a destFile that must not exist yet and can carry over the modification
     * time. It throws IOException when a check fails, when the copy fails (after deleting the
     * partial file), or when the copy does not match the source.
     */
    public static void copyFile(File srcFile, File destFile, boolean preserveFileDate)
        throws IOException {
        Objects.requireNonNull(srcFile, "Source file must not be null");
        Objects.requireNonNull(destFile, "Destination file must not be null");

        LOG.debug("==> Copy : " + srcFile.toString() + " -> " + destFile.toString());

        if (!srcFile.exists()) {
            throw new FileNotFoundException(srcFile.getAbsolutePath() + " doesn't exist");
        }

        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }

        // Canonical paths catch one file reached by two spellings, such as a relative and an
        // absolute path.
        if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' "
                + "are " +
                "the same");
        }

        if (destFile.getParentFile() != null && !destFile.getParentFile().exists() && !destFile
            .getParentFile().mkdirs()) {
            throw new IOException("Destination '" + destFile + "' directory cannot be created");
        }

        String sourcePath = destFile.getParent();
        File fileDirToCheck = new File(sourcePath);

        // The copy needs usable space of at least the source length in the destination's folder.
        // An empty source therefore always passes (0 < 0 is false), while a 1-byte source fails in
        // a folder reporting 0.
        long usableSpace = 0L;
        if (fileDirToCheck.exists()) {
            usableSpace = fileDirToCheck.getUsableSpace();
            long sizeOfDirectory = fileDirToCheck.getTotalSpace();
        }
        long destinationFileSize = srcFile.length();

        if (usableSpace < destinationFileSize) {
            throw new IOException("No enough space for " + destFile.getParent() + ", its available"
                + " size is: " + DeviceUtils.formatBytes(usableSpace));
        }


        // An existing destination, whether a file or a directory, is refused rather than
        // overwritten.
        if (destFile.exists()) {
            if (destFile.isDirectory()) {
                throw new IOException("Destination '" + destFile + "' exists and is a directory" +
                    ".");
            }
            else {
                throw new IOException("Destination '" + destFile + "' exists.");
            }
        }

        File parentFile = destFile.getParentFile();
        boolean result = false;
        if (parentFile != null) {
            // The parent is checked again and recreated if it vanished after the earlier mkdirs.
            result = parentFile.exists() && parentFile.isDirectory();

            if (!result) {
                result = parentFile.isDirectory() || parentFile.mkdirs();
            }
        }

        if (!result) {
            throw new IOException("Failed to ensure the parent directory of the file:" + destFile);
        }

        // Listeners hear of the copy before any byte is written; an exception from one propagates
        // and no destination file is created.
        for (FileOperationListener listener : listeners) {
            listener.onBeforeCopy(srcFile, destFile);
        }

        LOG.info("Copy, " + srcFile.getAbsolutePath() + " -> " +
            destFile.getAbsolutePath());

        // Rechecked after the listeners ran, since one of them could have created the destination.
        if (destFile.exists()) {
            throw new IOException("Destination '" + destFile + "' exists.");
        }

        ByteBuffer buffer = ByteBuffer.allocate(COPY_BUFFER_SIZE);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        boolean hasByteCountZeroIssue = false;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);

            input = fis.getChannel();
            output = fos.getChannel();

            // The size is read once, so bytes added to the source during the copy are not copied.
            long size = input.size();
            long pos = 0L;
            long count = 0L;

            final long FILE_CHANNEL_COPY_BLOCK_SIZE = 4 * 1024;
            boolean hasForced = false;

            // Each pass moves at most 4096 bytes at pos; a 10000-byte source goes in blocks of
            // 4096, 4096 and 1808.
            while (pos < size) {
                count = size - pos > FILE_CHANNEL_COPY_BLOCK_SIZE ? FILE_CHANNEL_COPY_BLOCK_SIZE
                    : size - pos;
                try {
                    long transferByte = 0;
                    if (pos <= Integer.MAX_VALUE) {
                        // transferFrom reads from the input channel's own position, which advances
                        // with each transfer and so stays equal to pos.
                        transferByte = output.transferFrom(input, pos, count);
                    }
                    else {
                        // 超过 int 范围的位置改用缓冲区读写
                        if (!hasForced) {
                            output.force(true);
                            hasForced = true;
                        }

                        // Each buffered block is read and written at pos and forced to the device
                        // before pos advances.
                        input.read(buffer, pos);
                        buffer.flip();
                        transferByte = output.write(buffer, pos);
                        output.force(true);
                        buffer.compact();
                    }


                    // A transfer of zero or fewer bytes ends the loop instead of spinning forever
                    // at the same pos.
                    if (transferByte <= 0) {
                        if (!hasByteCountZeroIssue) {
                            LOG.warn("hasByteCountZeroIssue");
                        }
                        hasByteCountZeroIssue = true;
                        // nothing more comes from the source (it shrank): the check below fails
                        break;
                    }

                    pos += transferByte;
                } catch (ClosedByInterruptException e) {
                    // 拷贝被中断时删除目标文件并结束拷贝
                    LOG.info("Cancel copy by interrupt");

                    if (destFile.exists()) {
                        deleteFile(destFile);
                    }
                    break;
                } catch (IllegalArgumentException e) {
                    if (destFile.exists()) {
                        deleteFile(destFile);
                    }
                    throw new IOException(e);
                }
            }

            // Flushing and syncing puts the bytes on the device before the comparison below reads
            // them back.
            fos.flush();
            fos.getFD().sync();
        } catch (Exception e) {
            if (destFile.exists()) {
                deleteFile(destFile);
            }
            throw e;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }
        }

        boolean contentEqualsResult = true;
        if (hasByteCountZeroIssue) {
            LOG.warn("hasByteCountZeroIssue");
        }

        LOG.info("contentEqualsRoughly, file 1: " + srcFile + ", file2:" + destFile);

        // Verification: 1 (same file) passes and 0 (lengths differ) fails; -1 (same length,
        // different files) goes on to the content checks.
        int compareFiles = compareFiles(srcFile, destFile);
        if (compareFiles >= 0) {
            contentEqualsResult = compareFiles == 1;
        }
        else if (srcFile.length() != destFile.length()) {
            LOG.info("length not equal, file1:" + srcFile.length() + ", file2:" + destFile
                .length());
            contentEqualsResult = false;
        }
        else if (srcFile.length() < 50) {
            compareFiles = compareFiles(srcFile, destFile);

            if (compareFiles >= 0) {
                contentEqualsResult = compareFiles == 1;
            }
            else {
                FileInputStream input1 = null;
                FileInputStream input2 = null;

                try {
                    input1 = new FileInputStream(srcFile);
                    input2 = new FileInputStream(destFile);

                    InputStream in1;
                    if (!((Object) input1 instanceof BufferedInputStream)) {
                        in1 = new BufferedInputStream(input1);
                    }
                    else {
                        in1 = input1;
                    }
                    InputStream in2;
                    if (!((Object) input2 instanceof BufferedInputStream)) {
                        in2 = new BufferedInputStream(input2);
                    }
                    else {
                        in2 = input2;
                    }

                    // Both streams are read in step until the source ends, and then the
                    // destination must end too, so extra trailing bytes also fail.
                    int ch = in1.read();
                    while (-1 != ch) {
                        int ch2 = in2.read();
                        if (ch != ch2) {
                            contentEqualsResult = false;
                            break;
                        }
                        ch = in1.read();
                    }

                    if (contentEqualsResult) {
                        int ch2 = in2.read();
                        contentEqualsResult = ch2 == -1;
                    }
                } finally {
                    if (input1 != null) {
                        try {
                            input1.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }

                    if (input2 != null) {
                        try {
                            input2.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            }
        }
        else {
            // Larger files compare only three 10-byte samples: for a 1000-byte file, bytes 0–9,
            // 990–999 and 495–504.
            contentEqualsResult = isRangeEqual(srcFile, destFile, 0L, 10) && isRangeEqual
                (srcFile, destFile, srcFile.length() - 10L, 10) && isRangeEqual(srcFile,
                destFile, (srcFile.length()) / 2 - 5L, 10);
        }

        // A mismatch deletes the copy, notifying listeners, before the exception is thrown.
        if (!contentEqualsResult) {
            deleteFile(destFile);
            throw new IOException("targetFile is not content equal with srcFile");
        }

        if (preserveFileDate) {
            long srcFileLastModified = srcFile.lastModified();
            // lastModified returns 0 when the time is unknown, so only a positive time is copied;
            // a failure to set it is only logged.
            if (srcFileLastModified > 0) {
                boolean modifiedResult = destFile.setLastModified(srcFileLastModified);
                if (!modifiedResult) {
                    LOG.warn("Fail to set last modified time");
                }
            }
        }

        // The after-copy notices go out only once the copy has passed verification.
        for (FileOperationListener listener : listeners) {
            listener.onAfterCopy(srcFile, destFile);
        }
    }

    /**
     * The deleting notice is always sent, but the deleted notice only when delete returned true;
     * File.delete fails on a non-empty directory.
     */
    public static boolean deleteFile(File file) {
        notifyFileDeleting(file);
        boolean result = file.delete();
        if (result) {
            notifyFileDeleted(file);
        }
        return result;
    }

    /**
     * Deletes depth first and stops at the first failure, returning false and leaving the
     * remaining entries in place. A path that does not exist counts as deleted.
     */
    public static boolean deleteRecursively(File path) {
        LOG.info("==> deleteRecursively: " + path);

        if (!path.exists()) {
            return true;
        }

        if (path.isDirectory()) {
            File[] files = path.listFiles();
            // When listFiles returns null, the children are skipped and the folder's own delete
            // decides the result.
            if (files != null && files.length > 0) {
                for (File file : files) {

                    if (file.isFile()) {
                        notifyFileDeleting(file);
                        boolean deleted = file.delete();
                        if (!deleted) {
                            LOG.warn("Fail to delete file, " +
                                "path: " + file.getAbsolutePath());
                            return false;
                        }
                        else {
                            notifyFileDeleted(file);
                        }
                    }
                    else {
                        if (!deleteRecursively(file)) {
                            return false;
                        }
                    }
                }
            }
        }

        notifyFileDeleting(path);

        boolean result = path.delete();
        if (result) {
            notifyFileDeleted(path);
        }
        else {
            LOG.warn("Fail to delete file, path: " + path.getAbsolutePath());
        }
        return result;
    }

    // 返回 0：长度不同；1：同一个文件；-1：需要进一步比较内容
    public static int compareFiles(File file1, File file2) throws IOException {
        // A null argument throws NullPointerException, a missing file FileNotFoundException, and a
        // directory IOException.
        Objects.requireNonNull(file1, "File1 must not be null");
        Objects.requireNonNull(file2, "File2 must not be null");

        if (!file1.exists()) {
            throw new FileNotFoundException(file1 + " is not found");
        }
        if (!file2.exists()) {
            throw new FileNotFoundException(file2 + " is not found");
        }

        if (file1.isDirectory() || file2.isDirectory()) {
            throw new IOException("Can't compare directories, only files");
        }

        // Length is checked before identity; one file always equals itself in length, so it still
        // reaches the return of 1.
        if (file1.length() != file2.length()) {
            // Quick test: if file length is different then no need to
            // check their content
            LOG.info("length not equal, file1:" + file1.length() + ", file2:" + file2.length());
            return 0;
        }

        // Canonical files are compared so that two paths to the same file return 1.
        if (file1.getCanonicalFile().equals(file2.getCanonicalFile())) {
            // same file
            return 1;
        }

        return -1;
    }

    public static void notifyFileDeleted(File file) {
        for (FileOperationListener listener : listeners) {
            listener.onFileDeleted(file);
        }
    }

    public static void notifyFileDeleting(File file) {
        for (FileOperationListener listener : listeners) {
            listener.onFileDeleting(file);
        }
    }

    /**
     * copyFile calls onBeforeCopy and onAfterCopy. Every delete made through deleteFile or
     * deleteRecursively, including copyFile's cleanup, calls onFileDeleting first and
     * onFileDeleted only on success.
     */
    public interface FileOperationListener {
        void onBeforeCopy(File source, File target);

        void onAfterCopy(File source, File target);

        void onFileDeleted(File path);

        void onFileDeleting(File path);
    }

    /**
     * Holds the context and target file for one diagnostics file; subclasses produce the content
     * in write.
     */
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
                // exists() short-circuits so an existing file is kept as is, and an IOException
                // from createNewFile becomes false.
                return file.exists() || file.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }

        public void writeToStream(OutputStream stream, String line) throws IOException {
            // Each line is written as UTF-8 with a "\n" appended.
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
            // When the file cannot be created, nothing is written and no error is raised.
            if (!touchFile(file)) {
                return;
            }
            // FileOutputStream truncates any earlier content, and try-with-resources closes the
            // stream even if listing the packages throws.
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
