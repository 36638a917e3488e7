package com.baidu.android.pushservice.stats;

/**
 * Stand-in for the Baidu push SDK's WifiBehavior: the record of the user's wifi state, stored by
 * PushStatsManager.
 */
public class WifiBehavior {

    /** 行为编号 */
    public String actionId;

    /** 记录的时间 */
    public long timestamp;

    /** 位置信息与wifi列表（JSON） */
    public String wifiInfo;
}
