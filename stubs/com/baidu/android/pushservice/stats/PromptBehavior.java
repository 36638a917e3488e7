package com.baidu.android.pushservice.stats;

/**
 * Stand-in for the Baidu push SDK's PromptBehavior: the record of a prompt message's state (or an agent or HTTP event), stored by PushStatsManager.
 */
public class PromptBehavior {

    /** 行为编号 */
    public String actionId;

    /** 状态变化的时间 */
    public long timestamp;
}
