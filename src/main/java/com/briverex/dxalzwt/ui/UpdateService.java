/*
 * Downloads a file, identified by an id, from the server into an hz folder on external storage,
 * shows progress in a status-bar notification, and then opens the file with the package installer.
 * onStartCommand copies the intent extras into fields, posts the first notification and starts a
 * worker thread. That thread calls downloadUpdateFile, which streams the response to disk,
 * refreshes the notification, stops the service and starts the install activity. The worker thread
 * never shows toasts directly; it sends coded messages to updateHandler.
 */
package com.briverex.dxalzwt.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.activity.HomeMainActivity;
import com.briverex.dxalzwt.util.U;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	private int title = 0;
	/**
	 * size is the expected byte count as a decimal string; downloadUpdateFile parses it and
	 * divides by it to get the progress percentage.
	 */
	private String file_real_name,id,size= "0";
	private File updateDir = null;
	private File updateFile = null;
	/**
	 * The handler is built while the service is constructed, so it runs on that thread's looper
	 * rather than the download thread. Codes 17 and 34 carry the success and failure texts; any
	 * other code shows nothing.
	 */
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				Toast.makeText(UpdateService.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 34:
				Toast.makeText(UpdateService.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		title = intent.getIntExtra("title",0);
		file_real_name = intent.getStringExtra("file_real_name");
		id = intent.getStringExtra("id");
		size = intent.getStringExtra("size");
		// The download URL is U.HOST plus the id extra as a query parameter.
		String down_url = U.HOST+"/mpc/download?id="+id;
		
		// The paths are set only when external storage is mounted. file_real_name is appended
		// directly to the directory path, so it needs its own leading separator: "/app.apk" gives
		// ".../hz/app.apk".
		if(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())){
			updateDir = new File(Environment.getExternalStorageDirectory() + "/hz");
			updateFile = new File(updateDir.getPath()+file_real_name);
		}
		
		updateNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateIntent = new Intent(this, HomeMainActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		
		updateNotification.icon = R.drawable.logo;
		updateNotification.tickerText = "开始下载";
		
		// Below Honeycomb, setLatestEventInfo is called through reflection to set the content
		// text; on newer levels the branch is empty and the notification keeps only its icon and
		// ticker text.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			
		}else{
			try {
				Class<?> notification = updateNotification.getClass();
				Method method_setLatestEventInfo = notification.getMethod("setLatestEventInfo", Context.class,CharSequence.class, CharSequence.class, PendingIntent.class);
				method_setLatestEventInfo.invoke(updateNotification, this, "大兴安岭政务通", "0%", updatePendingIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Every notify in this class uses id 0, so each call replaces the same entry.
		updateNotificationManager.notify(0, updateNotification);
		
		// Network and file work run off the main thread; any exception thrown here, including one
		// rethrown by the download, becomes a code 34 failure message.
		new Thread(){
			@Override
			public void run() {
				try {					
					if (!updateDir.exists()){
						updateDir.mkdirs();
					}
					if (!updateFile.exists()){
						updateFile.createNewFile();
					}
					long downloadSize = downloadUpdateFile(down_url, updateFile);// 下载文件
					// A zero return means the response was not 200, so no success message is sent.
					if (downloadSize > 0) {
						// 下载成功
						Message message = Message.obtain();
						message.what = 17;
						message.obj = "下载成功";
						updateHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 34;
					message.obj = "下载失败";
					updateHandler.sendMessage(message);
				}
			}
		}.start();
		
		// START_REDELIVER_INTENT makes the system deliver the same intent again if the process is
		// killed, which restarts the download with the original extras.
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * Returns the number of bytes written, or 0 when the response code is not 200. Exceptions are
	 * rethrown once the finally block has closed the connection and both streams.
	 */
	public long downloadUpdateFile(String down_url, File file) throws Exception {
		HttpURLConnection httpUrlConnection = null;
		InputStream inputStream = null;
		int updateTotalSize = 0;
		long downloadSize = 0;
		FileOutputStream fileOutputStream = null;
		// This is parsed before connecting, so a non-numeric size throws NumberFormatException to
		// the caller.
		updateTotalSize = Integer.parseInt(size);
		try {
			URL url = new URL(down_url);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setConnectTimeout(1000);
			httpUrlConnection.setReadTimeout(2000);
			System.out.println("总长度"+updateTotalSize);
			if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = httpUrlConnection.getInputStream();
			}else{
				Message message = Message.obtain();
				message.obj = "网络请求失败";
				message.what = 273;
				updateHandler.sendMessage(message);
				
				return 0;
			}

			// Passing false truncates any earlier contents instead of appending to them.
			fileOutputStream = new FileOutputStream(file, false);
			byte buffer[] = new byte[1024];
			int readsize = 0;
			int j=0;
			while ((readsize = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, readsize);
				downloadSize += readsize;
				
				System.out.println(downloadSize );
				// j counts notification refreshes. The first chunk always refreshes; after that, a
				// refresh happens only when the percentage minus one exceeds j, which limits
				// notify calls. With size 10000 and j at 1, reaching 300 bytes gives 3 - 1 = 2 >
				// 1, so j becomes 2, and the next refresh needs 4%.
				if (j==0 || (int) ((downloadSize * 100) / updateTotalSize) - 1 > j) {
					j++;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						
					}else{
						try{
							Class<?> notification = updateNotification.getClass();
							Method method_setLatestEventInfo = notification.getMethod("setLatestEventInfo", Context.class,CharSequence.class, CharSequence.class, PendingIntent.class);
							method_setLatestEventInfo.invoke(updateNotification, this, "正在下载", (int)downloadSize * 100 / updateTotalSize+"%", updatePendingIntent);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					updateNotificationManager.notify(0, updateNotification);
				}
			}
			fileOutputStream.flush();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				
			}else{
				try {
					Class<?> notification = updateNotification.getClass();
					Method method_setLatestEventInfo = notification.getMethod("setLatestEventInfo", Context.class,CharSequence.class, CharSequence.class, PendingIntent.class);
					method_setLatestEventInfo.invoke(updateNotification, this, "下载完成", (int)downloadSize * 100 / updateTotalSize+"%", updatePendingIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The installer intent points at the same hz path plus file_real_name as updateFile
			// and is typed as an APK. NEW_TASK is required because it is started from a service
			// context.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/hz"+file_real_name)), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			
			// A back stack leading to HomeMainActivity becomes the content intent. The cancelAll
			// call that follows then removes every notification from this app, including id 0.
			TaskStackBuilder builder = TaskStackBuilder.create(getApplicationContext());
			builder.addParentStack(HomeMainActivity.class);
			Intent backIntent = new Intent(getApplicationContext(), HomeMainActivity.class);
	        builder.addNextIntent(backIntent);
	        
	        PendingIntent pendingIntent = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT); 
	        updateNotification.contentIntent = pendingIntent;
			updateNotificationManager.notify(0, updateNotification);
			updateNotificationManager.cancelAll();
			
			Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
			vibrator.vibrate(1000);
			
			UpdateService.this.stopSelf();
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		}
		return downloadSize;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
