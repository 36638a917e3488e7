package com.baidu.android.pushservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Stand-in for the Baidu push SDK's PushEnv: whether the SDK logs, and whether the host app runs as
 * a debuggable build.
 */
public class PushEnv {

    private static final String TAG = "BDPushSDK";

    /**
     * 是否输出日志：按系统日志级别判断
     */
    public static boolean isLogEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /**
     * 宿主应用是否为可调试版本
     */
    public static boolean isDebugEnabled(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
