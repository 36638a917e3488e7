package com.baidu.frontia.base.util.log;

import android.util.Log;

/**
 * Stand-in for the Baidu frontia SDK's Alog: its debug log.
 */
public class Alog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
