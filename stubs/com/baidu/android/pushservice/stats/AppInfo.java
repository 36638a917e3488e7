package com.baidu.android.pushservice.stats;

/**
 * Stand-in for the Baidu push SDK's AppInfo: the record of the user's app, stored by PushStatsManager.
 */
public class AppInfo {

    /** 行为编号 */
    public String actionId;

    /** 记录的时间 */
    public long timestamp;
}
