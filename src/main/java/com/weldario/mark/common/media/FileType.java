/*
 * Gives a file's extension from its name and its image type from its first bytes. getFileType
 * reads up to four bytes, turns them into lowercase hex and returns the extension paired with the
 * first HEADERS prefix that hex starts with; both methods return an empty string when nothing can
 * be told.
 */
package com.weldario.mark.common.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 文件类型：扩展名，以及按文件头判断的真实类型
 */
public class FileType {

    /**
     * Prefix and extension pairs, tried in order; the first prefix the hex starts with wins.
     */
    private static final String[][] HEADERS = {
            {"ffd8ff", "jpg"},
            {"89504e47", "png"},
            {"47494638", "gif"},
            {"424d", "bmp"},
            {"52494646", "webp"},
    };

    public static String getFileSub(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        // "a.tar.GZ" gives "gz"; a null name or one with no dot gives "".
        return dot < 0 ? "" : filename.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * 按文件头的字节判断类型，读不到或认不出时返回空串
     */
    public static String getFileType(String filename) {
        byte[] head = new byte[4];
        int n;
        try {
            InputStream in = new FileInputStream(filename);
            try {
                // read can fill fewer than four bytes, so only the first n become hex; an empty
                // file gives -1 and no prefix matches.
                n = in.read(head);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing or unreadable file reads as an unknown type.
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < n; i++) {
            hex.append(String.format("%02x", head[i] & 0xff));
        }
        for (String[] header : HEADERS) {
            if (hex.toString().startsWith(header[0])) {
                return header[1];
            }
        }
        return "";
    }
}
