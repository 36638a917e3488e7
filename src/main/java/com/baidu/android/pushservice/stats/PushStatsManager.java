/*
 * Each static save method passes one behavior record straight to the matching PushDatabase insert
 * and returns its long result. The instance side records packet timing through a StatsWriter and
 * decides when to start an upload through PushConfig. uploadStats sets the deep link API on the
 * config, then starts an upload if it is forced or if shouldUpload passes. Unforced uploads are
 * skipped when settings block them or the config disables them, and are otherwise allowed once
 * more than the interval has passed since the last upload time.
 */
package com.baidu.android.pushservice.stats;

import android.content.Context;

import com.baidu.android.pushservice.PushSettings;
import com.baidu.android.pushservice.util.PushDatabase;
import com.baidu.android.pushservice.util.PushTimeUtils;

public class PushStatsManager {

    /**
     * Not final because uploadStats fetches it again when it is null.
     */
    private PushConfig pushConfig;

    private final Context context;

    private final StatsWriter statsWriter;

    /**
     * 构造函数
     */
    public PushStatsManager(Context context) {
        this.context = context;
        this.statsWriter = new StatsWriter(context);
        pushConfig = PushConfig.getInstance(context);
    }

    /**
     * 向数据库中写入adPush行为
     */
    public static long saveAdPushBehavior(Context ctx, AdPushBehavior adPushBehavior) {
        return PushDatabase.insertADPushBehavior(ctx, adPushBehavior);
    }

    /**
     * 向数据库中写入Api行为
     */
    public static long saveApiBehavior(Context ctx, ApiBehavior apiBehavior) {
        return PushDatabase.insertApiBehavior(ctx, apiBehavior);
    }

    /***
     * 保存crash行为
     */
    public static long saveCrashBehavior(Context ctx, CrashBehavior crashBehavior) {
        return PushDatabase.insertCrashBehavior(ctx, crashBehavior);
    }

    /***
     * 保存prompt message 状态信息
     */
    public static long savePromptBehavior(Context ctx, PromptBehavior promptBehavior) {
        return PushDatabase.insertPromptBehavior(ctx, promptBehavior);
    }

    /***
     * 保存用户的app信息
     */
    public static long saveAppInfo(Context ctx, AppInfo appInfo) {
        return PushDatabase.insertAppInfo(ctx, appInfo);
    }

    /***
     * 保存push行为
     */
    public static long savePushBehavior(Context ctx, PushBehavior pushBehavior) {
        return PushDatabase.insertPushBehavior(ctx, pushBehavior);
    }

    /***
     * 保存用户的wifi 状态信息
     */
    public static long saveWifiBehavior(Context ctx, WifiBehavior wifiBehavior) {
        return PushDatabase.insertWifiBehavior(ctx, wifiBehavior);
    }

    /***
     * 保存用户的wifi action的信息
     */
    public static long saveWifiActionBehavior(Context ctx, WifiActionBehavior wifiActionBehavior) {
        return PushDatabase.insertWifiActionBehavior(ctx, wifiActionBehavior);
    }

    /***
     * 保存agent或http行为
     */
    public static long saveAgentOrHttpBehavior(Context ctx, PromptBehavior promptBehavior) {
        // Takes the same PromptBehavior type as savePromptBehavior but goes to a separate database
        // insert.
        return PushDatabase.insertAgentOrHttpBehavior(ctx, promptBehavior);
    }

    /**
     * 保存报文准备的时间和发送包得时间
     */
    public void saveTimes(long packetPreparedTime, long sentTime) {
        statsWriter.saveTimes(packetPreparedTime, sentTime);
    }

    /**
     * 是否上传统计数据
     */
    private boolean shouldUpload() {
        if (PushSettings.isUploadBlocked()) {
            return false;
        }
        if (pushConfig.isUploadDisabled()) {
            return false;
        }
        long current = System.currentTimeMillis();
        long interval = 0;
        // A custom interval from settings replaces the default.
        if (PushSettings.hasCustomStatsInterval()) {
            interval = PushSettings.getStatsInterval();
        } else {
            // 默认12小时
            interval = 43200000L;
        }
        long last = PushTimeUtils.getLastUploadTime(context);

        // The comparison is strict, so with the default interval and last = 1,000, current =
        // 43,201,000 gives a difference of 43,200,000, which is not greater and returns false; one
        // millisecond later it returns true.
        return (current - last > interval) ? true : false;
    }

    /**
     * 上传统计数据
     * 
     * @param isForce
     *            是否强制上传
     */
    public void uploadStats(boolean isForce, com.baidu.frontia.module.deeplink.DeepLinkApi api) {
        if (pushConfig == null) {
            pushConfig = PushConfig.getInstance(context);
        }
        // The API is set on every call, even when no upload starts, so it is in place before
        // startUpload runs.
        pushConfig.setDeepLinkApi(api);
        // 判断是否满足上传数据的条件
        if (isForce || shouldUpload()) {
            pushConfig.startUpload(isForce);
        }
    }

}
