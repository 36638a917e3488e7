package com.baidu.android.pushservice.stats;

import android.content.Context;

import com.baidu.android.pushservice.util.PushDatabase;

/**
 * Stand-in for the Baidu push SDK's StatsWriter: stores packet timings in the stats database.
 */
public class StatsWriter {

    private final Context context;

    public StatsWriter(Context context) {
        this.context = context;
    }

    /**
     * 保存报文准备的时间和发送的时间
     */
    public void saveTimes(long packetPreparedTime, long sentTime) {
        PushDatabase.insertPacketTimes(context, packetPreparedTime, sentTime);
    }
}
