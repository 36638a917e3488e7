package com.baidu.android.pushservice.util;

import android.content.Context;

/**
 * Stand-in for the Baidu push SDK's PushTimeUtils: keeps the time of the last statistics upload in
 * the app's preferences.
 */
public class PushTimeUtils {

    private static final String PREFS = "push_stats";

    private static final String KEY_LAST_UPLOAD = "last_upload_time";

    /**
     * 上次上传统计数据的时间，从未上传为0
     */
    public static long getLastUploadTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_LAST_UPLOAD, 0);
    }

    public static void setLastUploadTime(Context context, long time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_UPLOAD, time).commit();
    }
}
