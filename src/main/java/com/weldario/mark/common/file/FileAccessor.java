/*
 * Works out a user's directory tree and creates it in the constructor: note and background folders
 * under the app's internal files directory, plus an export folder on external storage. Every path
 * comes from the GlobalFileAccessor singleton.
 */
package com.weldario.mark.common.file;

import java.io.File;

/**
 * 一个用户自己的目录：笔记邮件、首页背景、导出
 */
public class FileAccessor {

    public String userPath;
    public String categoryNotePath;
    public String indexBackgroundPath;
    public String userExportPath;
    public File noteExportPath;

    private FileAccessor(String userid) {
        // Reading GlobalFileAccessor here creates its singleton if it does not exist yet.
        userPath = GlobalFileAccessor.getInstance().internalFileDir + File.separator + "weldario" + File.separator + userid;
        categoryNotePath = mkdirs(userPath + File.separator + "note");
        indexBackgroundPath = mkdirs(userPath + File.separator + "background");
        userExportPath = mkdirs(GlobalFileAccessor.getInstance().sdPath + "YinJiNote" + File.separator + userid);
        noteExportPath = new File(mkdirs(userExportPath + File.separator + "export_note"));
    }

    private static String mkdirs(String path) {
        new File(path).mkdirs();
        return path;
    }

    public static FileAccessor getInstance(String userid) {
        // Each call builds a new instance and runs the mkdirs calls again; nothing is cached.
        return new FileAccessor(userid);
    }

    /**
     * 一条数据的邮件（.eml）存放的目录
     */
    public String convertFilePath(String dataId) {
        // dataId is not used, so every item maps to the same note directory.
        return categoryNotePath;
    }
}
