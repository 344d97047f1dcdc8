/*
 * Copies, loads and instantiates a speech plugin apk. init must run first, because loadApk reads
 * the stored context. loadApk refreshes the private copy when it is overdue, builds a
 * DexClassLoader on it and records the outcome in PluginResource. The init…Tool methods then
 * create named classes through that loader. PluginResource's static fields are the state shared
 * between loading and use, and checkPluginIsExists clears its plugInfo whenever it replaces the
 * copy.
 */
package com.weldario.mark.common.plugin;

import android.content.Context;
import android.os.Build;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.pluginlib.PluginLameMp3Encoder;
import com.weldario.mark.pluginlib.PluginSpeech;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * 语音插件的下载位置、装载和过期检查。
 * 下载的apk放在 PLUGIN_PATH，装载时拷到应用私有的 plugin_opt 目录，从那里加载
 */
public class PluginManager {

    public static final String PLUGIN_LAST_NAME = "_speech_plugin.apk";
    /**
     * Computed when the class loads, so GlobalFileAccessor must already be usable by then.
     */
    public static String PLUGIN_PATH = GlobalFileAccessor.getInstance().resourcePath + File.separator + "plugin";
    public static String DOWNLOAD_PATH = "https://download.notes.example/plugin/";
    private static final String SPEECH_CLASS = "com.weldario.plugin.speech.SpeechUtility";
    private static final String LAME_CLASS = "com.weldario.plugin.lame.LameMp3Encoder";
    private static final String SPEECH_APP_ID = "YOUR_SPEECH_APP_ID";

    /**
     * 私有目录里的插件比下载的旧（或不同）时需要更新
     */
    private static final PluginOverdueVerifier OVERDUE_VERIFIER = new PluginOverdueVerifier() {
        @Override
        public boolean isOverdue(File pluginFile, File odexFile) {
            // A copy is overdue when it is missing, differs in size, or is older than the source;
            // a copy of equal size and an equal or newer time is kept.
            return !odexFile.exists() || odexFile.length() != pluginFile.length()
                    || odexFile.lastModified() < pluginFile.lastModified();
        }
    };

    private static PluginManager singleton;
    /**
     * Set by init; it stays null until then, and loadApk would fail on it.
     */
    private static Context context;

    private PluginManager() {
    }

    public static void init(Context ctx) {
        // The application context is kept when there is one, so the static field does not hold a
        // shorter-lived context.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // Repeated calls only replace the context; the singleton is created once.
        if (singleton == null) {
            singleton = new PluginManager();
        }
    }

    public static PluginManager getSingleton() {
        return singleton;
    }

    public static String getPhoneCPU() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
        // Uses the first supported ABI, or CPU_ABI when the list is empty: "arm64-v8a" gives
        // "arm64", "x86_64" gives "x86", anything else gives "armeabi".
        return abi.startsWith("x86") ? "x86" : abi.startsWith("arm64") ? "arm64" : "armeabi";
    }

    /**
     * 下载目录里有插件且私有目录的已过期时，换成下载的插件
     */
    public static void checkPluginIsExists(Context ctx, String phoneInfo, String odexPath, String apkPath) {
        File apk = new File(apkPath);
        File odex = new File(odexPath);
        // Copies only when the downloaded apk exists.
        if (apk.exists() && OVERDUE_VERIFIER.isOverdue(apk, odex)) {
            FileUtils.fileChannelCopy(apk, odex);
            // Dropping plugInfo makes newPluginInstance return null until loadApk loads the new
            // copy.
            PluginResource.plugInfo = null;
        }
    }

    /**
     * 装载插件：先放进私有的 plugin_opt 目录，再从那里加载
     */
    public static void loadApk(String apkPath) {
        File apk = new File(apkPath);
        // getDir creates the private directory when it is missing.
        File optDir = context.getDir(Globals.PRIVATE_PLUGIN_ODEX_OUTPUT_DIR_NAME, Context.MODE_PRIVATE);
        File odex = new File(optDir, apk.getName());
        // The path check stops a file from being copied onto itself when apkPath already points
        // into the private directory.
        if (!apk.getAbsolutePath().equals(odex.getAbsolutePath()) && apk.exists()
                && OVERDUE_VERIFIER.isOverdue(apk, odex)) {
            FileUtils.fileChannelCopy(apk, odex);
        }
        // With no private copy, the load is marked failed and any earlier plugInfo is left in
        // place.
        if (!odex.exists()) {
            PluginResource.isLoadPluginSuccessed = false;
            return;
        }
        PlugInfo info = new PlugInfo();
        info.filePath = odex.getAbsolutePath();
        try {
            // The parent is this app's loader, so the plugin's classes resolve PluginSpeech and
            // PluginLameMp3Encoder to the app's own types, and the instanceof checks below can
            // pass.
            info.classLoader = new DexClassLoader(info.filePath, optDir.getAbsolutePath(), null,
                    PluginManager.class.getClassLoader());
            PluginResource.plugInfo = info;
            PluginResource.isLoadPluginSuccessed = true;
        } catch (Throwable e) {
            CommLog.e("PluginManager", "load plugin failed: " + e);
            PluginResource.isLoadPluginSuccessed = false;
        }
    }

    private static Object newPluginInstance(String className) {
        // Returns null before a successful loadApk, or after checkPluginIsExists has cleared
        // plugInfo.
        if (PluginResource.plugInfo == null || PluginResource.plugInfo.classLoader == null) {
            return null;
        }
        try {
            // newInstance needs a public no-argument constructor; any failure is logged and gives
            // null.
            return PluginResource.plugInfo.classLoader.loadClass(className).newInstance();
        } catch (Throwable e) {
            CommLog.e("PluginManager", "no " + className + " in plugin: " + e);
            return null;
        }
    }

    public static void initSpeechTool(Context ctx) {
        Object speech = newPluginInstance(SPEECH_CLASS);
        // pluginSpeech is set only when the instance has the right type and createUtility returns
        // true; otherwise the previous value stays.
        if (speech instanceof PluginSpeech && ((PluginSpeech) speech).createUtility(ctx, SPEECH_APP_ID)) {
            PluginResource.pluginSpeech = (PluginSpeech) speech;
        }
    }

    public static void initLameMp3Tool() {
        Object encoder = newPluginInstance(LAME_CLASS);
        // A missing class or one of the wrong type leaves the previous encoder in place.
        if (encoder instanceof PluginLameMp3Encoder) {
            PluginResource.pluginLameMp3Encoder = (PluginLameMp3Encoder) encoder;
        }
    }
}
