/*
 * Checked AndroidException subclass whose message is the given name.
 */
package com.weldario.mark.common.plugin;

import android.util.AndroidException;

public class PluginNotFoundException extends AndroidException {

    public PluginNotFoundException(String name) {
        super(name);
    }

}
