/*
 * Parses a raw public message for an app and, when that app's client is a push client, stamps the
 * client's package name on the parsed message and shows it as a private notification. onMessage
 * returns 1 only on that path, and 0 when parsing yields null or the client has any other type.
 */
package com.baidu.android.pushservice.message.publicmsg;

import android.content.Context;

import com.baidu.android.pushservice.PushEnv;
import com.baidu.android.pushservice.client.ClientInfo;
import com.baidu.android.pushservice.message.PublicMsg;
import com.baidu.android.pushservice.util.NotificationHelper;
import com.baidu.frontia.base.util.log.Alog;

public class PublicMessageHandler extends MessageHandler {

    private static final String TAG = "a";

    public PublicMessageHandler(Context context) {
        super(context);
    }

    // 返回1表示已交给push客户端处理，否则返回0
    @Override
    public int onMessage(String appId, String pushId, byte[] message) {
        int result = 0;

        // A null parse result skips all handling and leaves the result at 0.
        PublicMsg pMsg = PublicMsgParser.parse(pushId, appId, message);

        if (pMsg != null) {
            ClientInfo cinfo = ClientInfo.get(context, appId);
            switch (cinfo.getClientType()) {
            case PUSH_CLIENT:
                // The package name is set on the message before it is passed to
                // showPrivateNotification, so the notifier receives the updated message.
                pMsg.mPkgName = cinfo.client.getPackageName();
                MessageNotifier.showPrivateNotification(context, pMsg, pushId, appId);
                if (PushEnv.isDebugEnabled(context)) {
                    Alog.log(TAG, ">>> Show pMsg private Notification!");
                    NotificationHelper.debugLog(">>> Show pMsg private Notification!", context);
                }
                result = 1;
                break;
            // Any other client type only logs in debug mode and keeps the result at 0.
            default:
                if (PushEnv.isDebugEnabled(context)) {
                    Alog.log(TAG, ">>> no push client receive advertise message");
                }
                break;
            }
        }
        return result;
    }

}
