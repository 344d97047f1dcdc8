package com.weldario.mark.common.file;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.net.URI;

/**
 * 笔记里的一个附件（图片、录音等）：所在目录、文件名和类型。
 * 存在阿里云OSS上的附件，目录是 oss://bucket/路径
 */
public class FileInfo implements Serializable {

    private static final String OSS_SCHEME = "oss://";

    public String filepath = "";
    public String filename = "";
    public String filetype = "";

    public FileInfo() {
    }

    public FileInfo(String path) {
        setFile(path);
    }

    public FileInfo(FileInfo other) {
        filepath = other.filepath;
        filename = other.filename;
        filetype = other.filetype;
    }

    public void setFile(String path) {
        String p = trim(path);
        File file = new File(p);
        // A bare name has no parent, so filepath becomes empty and getPathFilename then starts
        // with the separator.
        filepath = file.getParent() == null ? "" : file.getParent();
        filename = file.getName();
        filetype = getFileType(filename);
    }

    public File getFile() {
        return new File(getPathFilename());
    }

    public String getPathFilename() {
        return filepath + File.separator + filename;
    }

    public boolean isExist() {
        return getFile().exists();
    }

    public boolean isOssFile() {
        return filepath != null && filepath.startsWith(OSS_SCHEME);
    }

    public String getOssBucket() {
        return URI.create(filepath).getHost();
    }

    public JSONObject buildJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("filePath", filepath);
        obj.put("fileName", filename);
        obj.put("fileType", filetype);
        return obj;
    }

    public void parseJSONObject(JSONObject obj) throws JSONException {
        filepath = obj.optString("filePath");
        filename = obj.optString("fileName");
        // A missing fileType falls back to the extension of fileName, and missing path or name
        // keys read as empty.
        filetype = obj.optString("fileType", getFileType(filename));
    }

    /**
     * 去掉 file:// 前缀和两端空白
     */
    public static String trim(String path) {
        String p = path == null ? "" : path.trim();
        return p.startsWith("file://") ? p.substring("file://".length()) : p;
    }

    public static String getFileName(String path) {
        String p = trim(path);
        // With no slash, lastIndexOf returns -1 and the whole trimmed string is returned.
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public static String getFileType(String path) {
        String name = getFileName(path);
        // Any query part is removed first, so "x/photo.jpg?w=100" gives "jpg"; a name with no dot
        // gives an empty type.
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
