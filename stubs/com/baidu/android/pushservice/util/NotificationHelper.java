package com.baidu.android.pushservice.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu push SDK's NotificationHelper: its debug log of notification events.
 */
public class NotificationHelper {

    /**
     * 调试日志，以宿主应用的包名为标签
     */
    public static void debugLog(String msg, Context context) {
        Log.d(context.getPackageName(), msg);
    }
}
