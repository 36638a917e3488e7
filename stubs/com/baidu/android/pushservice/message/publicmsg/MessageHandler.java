package com.baidu.android.pushservice.message.publicmsg;

import android.content.Context;

/**
 * Stand-in for the Baidu push SDK's MessageHandler: the base of the handlers the push service gives
 * each received message to.
 */
public abstract class MessageHandler {

    protected final Context context;

    public MessageHandler(Context context) {
        this.context = context;
    }

    /**
     * 处理一条消息，返回处理结果
     */
    public abstract int onMessage(String appId, String pushId, byte[] message);
}
