package com.baidu.android.pushservice.stats;

/**
 * Stand-in for the Baidu push SDK's PushBehavior: the record of a push message event, stored by PushStatsManager.
 */
public class PushBehavior {

    /** 行为编号 */
    public String actionId;

    /** 推送事件的时间 */
    public long timestamp;
}
