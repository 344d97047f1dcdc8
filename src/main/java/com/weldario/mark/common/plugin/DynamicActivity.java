/*
 * Empty Activity subclass that adds no behavior beyond the platform Activity.
 */
package com.weldario.mark.common.plugin;

import android.app.Activity;

public class DynamicActivity extends Activity {
}
