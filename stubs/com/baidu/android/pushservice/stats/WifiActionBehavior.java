package com.baidu.android.pushservice.stats;

/**
 * Stand-in for the Baidu push SDK's WifiActionBehavior: the record of a wifi action, stored by PushStatsManager.
 */
public class WifiActionBehavior {

    /** 行为编号 */
    public String actionId;

    /** wifi动作的时间 */
    public long timestamp;
}
