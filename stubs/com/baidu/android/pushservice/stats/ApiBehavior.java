package com.baidu.android.pushservice.stats;

/**
 * Stand-in for the Baidu push SDK's ApiBehavior: the record of a push API call, stored by PushStatsManager.
 */
public class ApiBehavior {

    /** 行为编号 */
    public String actionId;

    /** 调用接口的时间 */
    public long timestamp;
}
