/*
 * Keeps one background thread reading text lines from a push server socket and posts each line to
 * the main thread, where it becomes a notification. onStartCommand records the icon from the
 * intent and starts the thread only when none exists yet. receive loops while running is set: it
 * connects, reads to the end of the stream, closes, then waits five seconds and reconnects.
 * onDestroy clears running, closes the socket to unblock the read and interrupts the thread to cut
 * the wait short.
 */
package com.briverex.dxalzwt.client;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.U;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * 推送服务：与推送服务器保持TCP连接，收到的每一行消息显示为一条通知。
 * 服务器地址取config中的push_address（"主机:端口"），未设置时为U.HOST的主机与8082端口。
 */
public class NotificationService extends Service {

	private static final String CHANNEL = "push";
	private int icon;
	private int notifyId = 0;
	private volatile boolean running;
	private volatile Socket socket;
	private Thread thread;
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// icon is refreshed on every start, even when the thread is already running.
		icon = intent.getIntExtra("icon", 0);
		if (thread == null) {
			running = true;
			thread = new Thread() {
				@Override
				public void run() {
					receive();
				}
			};
			thread.start();
		}
		// START_REDELIVER_INTENT makes the system restart the service with the last intent after
		// it is killed, so intent, and with it the icon extra, is present again.
		return START_REDELIVER_INTENT;
	}

	/**
	 * 连接推送服务器并逐行接收消息，断开后5秒重连
	 */
	private void receive() {
		String address = getSharedPreferences("config", Context.MODE_PRIVATE).getString("push_address", "");
		if (address.equals("")) {
			address = Uri.parse(U.HOST).getHost() + ":8082";
		}
		// Host and port are split at the last colon, e.g. "host:9000" gives host "host" and port
		// 9000.
		int i = address.lastIndexOf(':');
		while (running) {
			try {
				socket = new Socket(address.substring(0, i), Integer.parseInt(address.substring(i + 1)));
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					final String text = line;
					handler.post(new Runnable() {
						@Override
						public void run() {
							showNotification(text);
						}
					});
				}
			} catch (Exception e) {
				// Errors after running is cleared come from onDestroy closing the socket, so they
				// are not printed.
				if (running) {
					e.printStackTrace();
				}
			}
			close();
			try {
				// An interrupt from onDestroy during the wait ends the loop at once.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void showNotification(String text) {
		// Lines posted just before onDestroy can still reach the main thread afterwards; they are
		// dropped once running is false.
		if (!running) {
			return;
		}
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel with an id that already exists does not add a second channel, so
			// this runs safely for every message.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(icon).setContentTitle(getString(R.string.app_name)).setContentText(text).setAutoCancel(true);
		// The pre-increment gives each notification a new id starting at 1, so notifications pile
		// up instead of replacing one another.
		nm.notify(++notifyId, builder.build());
	}

	private void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		running = false;
		close();
		if (thread != null) {
			thread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
