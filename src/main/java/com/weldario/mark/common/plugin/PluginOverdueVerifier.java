/*
 * Single-method check that decides from a plugin file and its odex file whether the plugin is
 * overdue.
 */
package com.weldario.mark.common.plugin;

import java.io.File;

public interface PluginOverdueVerifier {
    /**
     * @return true,代表需要更新
     * @brief 是否过期
     */
    public boolean isOverdue(File pluginFile, File odexFile);
}
