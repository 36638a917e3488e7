package com.baidu.android.pushservice.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.android.pushservice.stats.AdPushBehavior;
import com.baidu.android.pushservice.stats.ApiBehavior;
import com.baidu.android.pushservice.stats.AppInfo;
import com.baidu.android.pushservice.stats.CrashBehavior;
import com.baidu.android.pushservice.stats.PromptBehavior;
import com.baidu.android.pushservice.stats.PushBehavior;
import com.baidu.android.pushservice.stats.WifiActionBehavior;
import com.baidu.android.pushservice.stats.WifiBehavior;

/**
 * Stand-in for the Baidu push SDK's PushDatabase: the statistics records in a local SQLite database
 * (table behavior: one row per record, with its kind; table packet_time: packet timings).
 */
public class PushDatabase extends SQLiteOpenHelper {

    public static final String DB_NAME = "push_stats.db";

    private PushDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE behavior (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, action_id TEXT, timestamp INTEGER, info TEXT)");
        db.execSQL("CREATE TABLE packet_time (_id INTEGER PRIMARY KEY AUTOINCREMENT, prepared INTEGER, sent INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 写入一行，返回新行的id，失败返回-1
     */
    private static long insert(Context ctx, String table, ContentValues values) {
        PushDatabase helper = new PushDatabase(ctx);
        try {
            return helper.getWritableDatabase().insert(table, null, values);
        } catch (Exception e) {
            return -1;
        } finally {
            helper.close();
        }
    }

    private static long insertBehavior(Context ctx, String kind, String actionId, long timestamp, String info) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("action_id", actionId);
        values.put("timestamp", timestamp);
        values.put("info", info);
        return insert(ctx, "behavior", values);
    }

    public static long insertADPushBehavior(Context ctx, AdPushBehavior b) {
        return insertBehavior(ctx, "adpush", b.actionId, b.timestamp, null);
    }

    public static long insertApiBehavior(Context ctx, ApiBehavior b) {
        return insertBehavior(ctx, "api", b.actionId, b.timestamp, null);
    }

    public static long insertCrashBehavior(Context ctx, CrashBehavior b) {
        return insertBehavior(ctx, "crash", b.actionId, b.timestamp, null);
    }

    public static long insertPromptBehavior(Context ctx, PromptBehavior b) {
        return insertBehavior(ctx, "prompt", b.actionId, b.timestamp, null);
    }

    public static long insertAppInfo(Context ctx, AppInfo b) {
        return insertBehavior(ctx, "appinfo", b.actionId, b.timestamp, null);
    }

    public static long insertPushBehavior(Context ctx, PushBehavior b) {
        return insertBehavior(ctx, "push", b.actionId, b.timestamp, null);
    }

    public static long insertWifiBehavior(Context ctx, WifiBehavior b) {
        return insertBehavior(ctx, "wifi", b.actionId, b.timestamp, b.wifiInfo);
    }

    public static long insertWifiActionBehavior(Context ctx, WifiActionBehavior b) {
        return insertBehavior(ctx, "wifiaction", b.actionId, b.timestamp, null);
    }

    public static long insertAgentOrHttpBehavior(Context ctx, PromptBehavior b) {
        return insertBehavior(ctx, "agenthttp", b.actionId, b.timestamp, null);
    }

    /**
     * 报文准备时间和发送时间
     */
    public static long insertPacketTimes(Context ctx, long prepared, long sent) {
        ContentValues values = new ContentValues();
        values.put("prepared", prepared);
        values.put("sent", sent);
        return insert(ctx, "packet_time", values);
    }

    /**
     * 上传完成后删除已上传的记录
     */
    public static void clearStats(Context ctx) {
        PushDatabase helper = new PushDatabase(ctx);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("behavior", null, null);
            db.delete("packet_time", null, null);
        } finally {
            helper.close();
        }
    }
}
