package com.baidu.android.pushservice.stats;

import android.content.Context;

import com.baidu.android.pushservice.util.PushDatabase;
import com.baidu.android.pushservice.util.PushTimeUtils;
import com.baidu.frontia.module.deeplink.DeepLinkApi;

/**
 * Stand-in for the Baidu push SDK's PushConfig: the stats configuration (upload disabled or not, kept
 * in preferences) and the upload itself. No stats server is here: startUpload takes the stored
 * records as uploaded, removes them and records the upload time.
 */
public class PushConfig {

    private static final String PREFS = "push_stats";

    private static PushConfig instance;

    private final Context context;

    private DeepLinkApi deepLinkApi;

    private PushConfig(Context context) {
        this.context = context;
    }

    /**
     * 每个应用一个实例
     */
    public static synchronized PushConfig getInstance(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushConfig(app);
        }
        return instance;
    }

    /**
     * 服务器下发的配置：是否停止统计上传
     */
    public void setUploadDisabled(boolean disabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("upload_disabled", disabled).commit();
    }

    public boolean isUploadDisabled() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("upload_disabled", false);
    }

    public void setDeepLinkApi(DeepLinkApi api) {
        this.deepLinkApi = api;
    }

    /**
     * 上传统计数据：已存的记录视为上传完毕，删除并记下上传时间
     */
    public void startUpload(boolean isForce) {
        PushDatabase.clearStats(context);
        PushTimeUtils.setLastUploadTime(context, System.currentTimeMillis());
    }
}
