/*
 * Starts and stops NotificationService for the given context and passes the icon set by
 * setNotificationIcon as the "icon" extra. The icon has to be set before startService; otherwise 0
 * is sent.
 */
package com.briverex.dxalzwt.client;

import android.content.Context;
import android.content.Intent;

/**
 * 推送服务的开关：启动或停止NotificationService
 */
public class ServiceManager {

	private Context context;
	private int notificationIcon;

	public ServiceManager(Context context) {
		this.context = context;
	}

	/**
	 * 推送通知的图标
	 */
	public void setNotificationIcon(int icon) {
		this.notificationIcon = icon;
	}

	public void startService() {
		Intent intent = new Intent(context, NotificationService.class);
		intent.putExtra("icon", notificationIcon);
		context.startService(intent);
	}

	public void stopService() {
		context.stopService(new Intent(context, NotificationService.class));
	}
}
