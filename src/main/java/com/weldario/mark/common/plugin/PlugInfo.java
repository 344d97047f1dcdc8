/*
 * Keeps a loaded plugin's file path and class loader together.
 */
package com.weldario.mark.common.plugin;

/**
 * 已装载的插件：apk的位置和它的类加载器
 */
public class PlugInfo {

    public String filePath;
    public ClassLoader classLoader;
}
