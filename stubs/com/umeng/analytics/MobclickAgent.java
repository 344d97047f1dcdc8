// Stand-in for the Umeng analytics SDK (com.umeng.analytics): nothing is sent anywhere, events and error
// reports are dropped.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void reportError(Context context, String error) {
    }
}
