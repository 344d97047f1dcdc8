/*
 * Shared string constants: two private directory names for plugin files and an intent flag key.
 */
package com.weldario.mark.common.plugin;

public class Globals {
    public static final String PRIVATE_PLUGIN_OUTPUT_DIR_NAME = "plugin_file";
    public static final String PRIVATE_PLUGIN_ODEX_OUTPUT_DIR_NAME = "plugin_opt";
    public static final String FLAG_ACTIVITY_FROM_PLUGIN = "flag_act_fp";
}
