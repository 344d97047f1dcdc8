/*
 * Resolves the app's storage locations once, from the context that CommUtils.getContext returns,
 * and keeps them in a lazily created singleton. Building it also creates fileDir and dataCacheDir
 * on disk.
 */
package com.weldario.mark.common.file;

import android.content.Context;
import android.os.Environment;

import com.weldario.mark.common.utils.CommUtils;

import java.io.File;

/**
 * 应用的公共目录
 */
public class GlobalFileAccessor {

    private static GlobalFileAccessor instance;

    /** 应用私有目录 /data/data/包名 */
    public String appPath;
    /** 私有files目录 */
    public String internalFileDir;
    /** 图片、录音等文件的目录 */
    public File fileDir;
    /** 缓存目录 */
    public File cacheDir;
    /** 同步下来的数据的缓存目录 */
    public File dataCacheDir;
    /** 下载的资源（字体、模板）目录 */
    public String resourcePath;
    /** 外部存储的根目录，以分隔符结尾（调用处直接接上目录名） */
    public String sdPath;

    private GlobalFileAccessor(Context context) {
        File files = context.getFilesDir();
        appPath = files.getParent();
        internalFileDir = files.getAbsolutePath();
        File external = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and internal files
        // are used instead.
        fileDir = external != null ? external : files;
        fileDir.mkdirs();
        cacheDir = context.getCacheDir();
        // Lives under the cache directory, so the system may delete it when storage runs low.
        dataCacheDir = new File(cacheDir, "data");
        dataCacheDir.mkdirs();
        resourcePath = new File(fileDir, "resource").getAbsolutePath();
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * synchronized so that simultaneous first calls build only one instance.
     */
    public static synchronized GlobalFileAccessor getInstance() {
        if (instance == null) {
            instance = new GlobalFileAccessor(CommUtils.getContext());
        }
        return instance;
    }
}
