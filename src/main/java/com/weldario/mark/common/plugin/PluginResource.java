/*
 * Process-wide holder that initializes PluginManager and keeps the loaded plugin objects in static
 * fields. initPluginResource must run first. It stores the context and builds the plugin file name
 * from the CPU string. It then checks the plugin against the download and odex paths, loads it
 * from the odex path when no PlugInfo is held, and sets up the speech tool. The getters retry
 * initialization when their field is null and return whatever the field then holds, which may
 * still be null.
 */
package com.weldario.mark.common.plugin;

import android.content.Context;

import com.weldario.mark.pluginlib.PluginLameMp3Encoder;
import com.weldario.mark.pluginlib.PluginSpeech;

import java.io.File;
import java.io.Serializable;

public class PluginResource implements Serializable {
    public static PluginLameMp3Encoder pluginLameMp3Encoder;
    public static PlugInfo plugInfo;
    public static PluginManager pluginManager;
    public static PluginSpeech pluginSpeech;
    public static boolean isLoadPluginSuccessed;
    private Context instance;
    private static PluginResource sInstance;

    private PluginResource() {
    }

    /**
     * The instance is created on the first call, with no locking.
     */
    public static PluginResource getInstance() {
        if (sInstance == null) sInstance = new PluginResource();
        return sInstance;
    }

    public void initPluginResource(Context context) {
        instance = context;
        PluginManager.init(instance);
        pluginManager = PluginManager.getSingleton();
        String phoneInfo = PluginManager.getPhoneCPU();
        // The file name is the CPU string followed by PLUGIN_LAST_NAME. The same name is used
        // under PLUGIN_PATH for the downloaded copy and under the private plugin_opt directory for
        // the odex copy.
        String pluginApk_FileName = phoneInfo + PluginManager.PLUGIN_LAST_NAME;
        String pluginDownLoad_ApkPath = PluginManager.PLUGIN_PATH + File.separator + pluginApk_FileName;
        String pluginApk_OdexPath = instance.getDir(Globals.PRIVATE_PLUGIN_ODEX_OUTPUT_DIR_NAME,
                Context.MODE_PRIVATE).getAbsolutePath()
                + File.separator + pluginApk_FileName;
        PluginManager.checkPluginIsExists(instance, phoneInfo, pluginApk_OdexPath, pluginDownLoad_ApkPath);
        if (plugInfo == null) {
            if (new File(pluginApk_OdexPath).exists()) {
                PluginManager.loadApk(pluginApk_OdexPath);
            }
        }
        if (pluginSpeech == null) {
            PluginManager.initSpeechTool(instance);
        }
    }

    public PluginSpeech getPluginSpeech() {
        if (pluginSpeech == null) {
            // instance is set only by initPluginResource, so calling this before it passes a null
            // context.
            PluginManager.initSpeechTool(instance);
        }
        return pluginSpeech;
    }

    public PluginLameMp3Encoder getPluginLameMp3Encoder() {
        if (pluginLameMp3Encoder == null) {
            PluginManager.initLameMp3Tool();
        }
        return pluginLameMp3Encoder;
    }

}
