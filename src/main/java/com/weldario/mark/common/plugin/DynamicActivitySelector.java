/*
 * Callback that, given an ActivityInfo, returns the Activity class to use for it.
 */
package com.weldario.mark.common.plugin;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public interface DynamicActivitySelector {

    public Class<? extends Activity> selectDynamicActivity(ActivityInfo activityInfo);

}
