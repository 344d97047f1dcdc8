// Stand-in that shadows support-v4 19.1.0's ContextCompat (the newest support-v4 a Maven registry serves),
// adding getColor and getDrawable, which came in later releases. It keeps what the jar's own classes call:
// the public constructor (ActivityCompat extends it) and startActivities(Context, Intent[], Bundle)
// (TaskStackBuilder). Everything runs on the platform's own methods.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

public class ContextCompat {

    public ContextCompat() {
    }

    /** Starts the activities as one task stack; true, since the platform always can. */
    public static boolean startActivities(Context context, Intent[] intents, Bundle options) {
        context.startActivities(intents, options);
        return true;
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }

    /** Context.getDrawable(int) is there from API 21, the app's minimum. */
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
