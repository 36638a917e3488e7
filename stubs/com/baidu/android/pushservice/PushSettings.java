package com.baidu.android.pushservice;

/**
 * Stand-in for the Baidu push SDK's PushSettings: the host app's settings for statistics upload
 * (blocked or not, and a custom upload interval).
 */
public class PushSettings {

    private static volatile boolean uploadBlocked;

    private static volatile long statsInterval;

    /**
     * 禁止或允许上传统计数据
     */
    public static void setUploadBlocked(boolean blocked) {
        uploadBlocked = blocked;
    }

    public static boolean isUploadBlocked() {
        return uploadBlocked;
    }

    /**
     * 设置统计上传间隔（毫秒），小于等于0表示使用默认间隔
     */
    public static void setStatsInterval(long interval) {
        statsInterval = interval;
    }

    public static boolean hasCustomStatsInterval() {
        return statsInterval > 0;
    }

    public static long getStatsInterval() {
        return statsInterval;
    }
}
