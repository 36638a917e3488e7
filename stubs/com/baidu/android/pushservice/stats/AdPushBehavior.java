package com.baidu.android.pushservice.stats;

/**
 * Stand-in for the Baidu push SDK's AdPushBehavior: the record of an advertising push, stored by PushStatsManager.
 */
public class AdPushBehavior {

    /** 行为编号 */
    public String actionId;

    /** 收到广告推送的时间 */
    public long timestamp;
}
