/*
 * Value object pairing an activity name with a plugin package string; equals and hashCode both
 * compare these two fields, so instances can serve as map keys or set members.
 */
package com.weldario.mark.common.plugin;

import android.text.TextUtils;

import java.io.Serializable;

public final class CreateActivityData implements Serializable {
    public String activityName;
    public String pluginPkg;

    /**
     * The apkFileName argument is stored in pluginPkg.
     */
    public CreateActivityData(String activityName, String apkFileName) {
        this.activityName = activityName;
        this.pluginPkg = apkFileName;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CreateActivityData) {
            CreateActivityData another = (CreateActivityData) o;

            return TextUtils.equals(activityName, another.activityName)
                    && TextUtils.equals(pluginPkg, another.pluginPkg);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null field hashes to 0, which matches equals, because TextUtils.equals treats two
        // nulls as equal.
        int result = activityName != null ? activityName.hashCode() : 0;

        result = 31 * result + (pluginPkg != null ? pluginPkg.hashCode() : 0);

        return result;
    }
}
