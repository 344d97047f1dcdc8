/*
 * Copies, moves, deletes, reads and writes files and directory trees, and reports on extensions
 * and sizes. fileChannelCopy is the base copy: copyFile turns its false result into an
 * IOException, copyDirectiory uses copyFile for each file, and moveDirectory uses copyDirectiory
 * plus the recursive deleteFile when a rename cannot be used. Writers create missing parent
 * directories first. Stream closing goes through closeQuietly. Most methods report failure through
 * a false, empty or zero result instead of throwing; copyFile, copyDirectiory and moveDirectory
 * throw IOException.
 */
package com.weldario.mark.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文件的读写、拷贝、删除
 */
public class FileUtils {

    /**
     * Returns false for a null or missing source and for any I/O error; both streams are closed in
     * the finally block on every path.
     */
    public static Boolean fileChannelCopy(File from, File to) {
        if (from == null || !from.exists()) {
            return false;
        }
        // FileOutputStream cannot open a file whose parent directory is missing, so the parent
        // path is created first.
        to.getAbsoluteFile().getParentFile().mkdirs();
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            FileChannel inChannel = in.getChannel();
            inChannel.transferTo(0, inChannel.size(), out.getChannel());
            return true;
        } catch (IOException e) {
            CommLog.e("FileUtils", e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Errors while closing are swallowed so they cannot replace the copy or write result already
     * chosen.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        // Turns the boolean result into an exception, which lets a directory copy stop at the
        // first file that fails.
        if (!fileChannelCopy(from, to)) {
            throw new IOException("copy failed: " + from);
        }
    }

    public static void copyDirectiory(String from, String to) throws IOException {
        File[] files = new File(from).listFiles();
        // The target is created before the null check, so an empty source directory, or a source
        // that cannot be listed, still yields an empty target directory.
        new File(to).mkdirs();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories recurse with the matching target path, for example from/a/b goes
                // to to/a/b.
                copyDirectiory(file.getAbsolutePath(), to + File.separator + file.getName());
            } else {
                copyFile(file, new File(to, file.getName()));
            }
        }
    }

    public static void moveDirectory(String from, String to) throws IOException {
        File src = new File(from);
        if (!src.exists()) {
            return;
        }
        File dest = new File(to);
        // A rename is tried only when the target does not exist yet; into an existing target, or
        // after a failed rename, the tree is copied and the source deleted.
        if (!dest.exists()) {
            dest.getAbsoluteFile().getParentFile().mkdirs();
            if (src.renameTo(dest)) {
                return;
            }
        }
        copyDirectiory(from, to);
        deleteFile(src);
    }

    public static boolean renameFile(String oldName, String newName, String path) {
        return new File(path, oldName).renameTo(new File(path, newName));
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so files skip the loop. Children go first
        // because File.delete removes only empty directories.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    /**
     * 只删除目录下的文件，保留目录
     */
    public static void deleteFileNoDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Every subdirectory is kept, at any depth, and only the files inside them are removed.
        for (File child : children) {
            if (child.isFile()) {
                child.delete();
            } else {
                deleteFileNoDirectory(child);
            }
        }
    }

    public static boolean saveStreamToFile(InputStream in, File file) {
        if (in == null) {
            return false;
        }
        OutputStream out = null;
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop; each chunk holds at most 8192
            // bytes.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            CommLog.e("FileUtils", e);
            return false;
        } finally {
            // The caller's input stream is closed here as well, so it cannot be reused after this
            // call.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static boolean writeContent(String content, File file, boolean append) {
        FileOutputStream out = null;
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            // The append flag is passed straight through: false truncates the file, true writes
            // after the existing content.
            out = new FileOutputStream(file, append);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            CommLog.e("FileUtils", e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean saveContentToFile(String content, File file) {
        return writeContent(content, file, false);
    }

    public static boolean appendContentToFile(String content, File file) {
        return writeContent(content, file, true);
    }

    /**
     * 读出整个文件的内容，读不到时返回空串
     */
    public static String getFileContent(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        try {
            // The text is trimmed. A missing file or a read error both give an empty string.
            return CommUtils.convertStreamToString(new FileInputStream(file)).trim();
        } catch (IOException e) {
            return "";
        }
    }

    public static String getJsonFromSD(File file) {
        return getFileContent(file.getAbsolutePath());
    }

    /**
     * 目录下某种扩展名的文件路径
     */
    public static List<String> GetFiles(String dir, String extension, boolean isIterative) {
        List<String> list = new ArrayList<String>();
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isFile()) {
                // The match ignores case, and Locale.ENGLISH keeps the result independent of the
                // device locale. The extension is given without a dot: "JPG" matches "a.jpg" by
                // testing for ".jpg".
                if (file.getName().toLowerCase(Locale.ENGLISH).endsWith("." + extension.toLowerCase(Locale.ENGLISH))) {
                    list.add(file.getAbsolutePath());
                }
            } else if (isIterative) {
                // Results from a subdirectory are added where that directory appears in the
                // listing.
                list.addAll(GetFiles(file.getAbsolutePath(), extension, true));
            }
        }
        return list;
    }

    public static String getFileName(String path) {
        // Only '/' counts as a separator; a path with none has lastIndexOf -1, so the whole string
        // is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static long getFileSizes(File file) {
        // Sizes are summed recursively. A missing path is neither a file nor listable, so it adds
        // 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSizes(child);
            }
        }
        return size;
    }

    public static boolean isExistExternalStore() {
        return CommUtils.hasSDCard();
    }

    public static String getExternalStorePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getAppContextPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
