package com.baidu.android.pushservice.message.publicmsg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.android.pushservice.message.PublicMsg;

/**
 * Stand-in for the Baidu push SDK's MessageNotifier: shows a public message as an Android
 * notification that opens the receiving app.
 */
public class MessageNotifier {

    private static final String CHANNEL = "push_public";

    /**
     * 显示通知：标题与内容取自消息，点击打开接收消息的应用
     */
    @SuppressWarnings("deprecation")
    public static void showPrivateNotification(Context context, PublicMsg msg, String pushId, String appId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.mTitle)
                .setContentText(msg.mDescription)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(msg.mPkgName);
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(pushId == null ? 0 : pushId.hashCode(), builder.build());
    }
}
