/*
 * Extracts zip archives into a directory. Each entry's path is made canonical and must lie under
 * the canonical destination; otherwise extraction stops and returns false. Any IOException is
 * logged and reported the same way, and entries written before the failure stay on disk.
 */
package com.weldario.mark.common.file;

import com.weldario.mark.common.utils.CommLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压zip（模板、主题、字体包）
 */
public class ZipFileProcess {

    /**
     * 把zip解压到目录下，不允许条目跳出该目录；已有的文件被覆盖
     */
    public static boolean unZip(File zip, String destDir) {
        return unZip(zip, destDir, true);
    }

    /**
     * 把zip解压到目录下，不允许条目跳出该目录；replaceAll 为 false 时保留已有的文件
     */
    public static boolean unZip(File zip, String destDir, boolean replaceAll) {
        try {
            // getCanonicalFile resolves "..", "." and symbolic links, so the prefix test at the
            // check below compares real locations.
            File dest = new File(destDir).getCanonicalFile();
            ZipFile zipFile = new ZipFile(zip);
            try {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File out = new File(dest, entry.getName()).getCanonicalFile();
                    // The separator is appended so that a destination /a/tpl does not accept
                    // /a/tpl2/x. An entry named "../x" resolves outside the destination and aborts
                    // the whole extraction.
                    if (!out.getPath().startsWith(dest.getPath() + File.separator)) {
                        throw new IOException("bad zip entry: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // When replaceAll is false, a file that already exists keeps its content.
                    if (out.exists() && !replaceAll) {
                        continue;
                    }
                    // The parent folder is created here because an archive may list a file without
                    // a directory entry for its folder.
                    out.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream os = new FileOutputStream(out);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                    os.close();
                    in.close();
                }
            } finally {
                // Runs on success and when an entry is rejected, before the catch below turns the
                // exception into false.
                zipFile.close();
            }
            return true;
        } catch (IOException e) {
            CommLog.e("ZipFileProcess", e);
            return false;
        }
    }
}
