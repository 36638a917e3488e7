package com.baidu.android.pushservice.stats;

/**
 * Stand-in for the Baidu push SDK's CrashBehavior: the record of a crash, stored by PushStatsManager.
 */
public class CrashBehavior {

    /** 行为编号 */
    public String actionId;

    /** 崩溃的时间 */
    public long timestamp;
}
