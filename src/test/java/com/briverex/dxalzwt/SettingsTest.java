/*
 * Robolectric tests of the settings tab on the home screen: account binding, the push switch,
 * brightness, cache clearing, the about screen's version check, and update download success and
 * failure. Tests open the home activity, click its views, and follow the activity and service
 * Intents the application shadow records. They then check results in the test server's store, in
 * notifications and toasts, and in files on disk. Login state lives in static fields of U, so
 * signOut runs after each test to put it back. The failure test points U.HOST at a local socket
 * that stalls.
 */
package com.briverex.dxalzwt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briverex.dxalzwt.activity.AboutActivity;
import com.briverex.dxalzwt.activity.BindOtherNoActivity;
import com.briverex.dxalzwt.activity.HomeMainActivity;
import com.briverex.dxalzwt.activity.VersionActivity;
import com.briverex.dxalzwt.client.NotificationService;
import com.briverex.dxalzwt.ui.UpdateService;
import com.briverex.dxalzwt.ui.WiperSwitch;
import com.briverex.dxalzwt.util.U;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/**
 * 设置页的工作：绑定账号、推送开关、亮度与关于、版本更新。
 */
@RunWith(AppTestRunner.class)
public class SettingsTest extends AppTestBase {

	@After
	public void signOut() {
		// These static fields outlive a test, so each test starts logged out and later tests are
		// not affected.
		U.LOGIN_STATE = 0;
		U.USER_ID = "";
	}

	@Test
	public void bindAccountsFromMoreTab() {
		// The bind is stored under this user id, as the user_id check below shows.
		U.LOGIN_STATE = 1;
		U.USER_ID = "1001";
		Activity home = moreTab();
		click(home.findViewById(R.id.tv_bind));
		Intent intent = nextActivity(BindOtherNoActivity.class);
		// The extra holds the literal four-letter string "null", not a missing value.
		assertEquals("null", intent.getStringExtra("result"));
		Activity bind = Robolectric.buildActivity(BindOtherNoActivity.class, intent).setup().get();
		TextView sina = bind.findViewById(R.id.bind_xinlang);
		click(sina);
		// Binding finishes asynchronously, so the test waits for the label to change before
		// reading the server store.
		waitFor(() -> "已绑定".equals(sina.getText().toString()));
		assertEquals(1, server.store().binds.size());
		Map<String, Object> row = server.store().binds.get(0);
		assertEquals("1001", row.get("user_id"));
		assertEquals("sina", row.get("type"));
		TextView name = bind.findViewById(R.id.sina_username);
		assertEquals(View.VISIBLE, name.getVisibility());
		// The name shown on screen is the screen_name that the server stored with the bind row.
		assertEquals(row.get("screen_name"), name.getText().toString());

		// 重启后（U 中的状态清空）只有新浪已绑定：腾讯照样能绑定；解除新浪不动腾讯的绑定
		U.SINA = U.TENCENT = "";
		click(home.findViewById(R.id.tv_bind));
		Activity again = Robolectric.buildActivity(BindOtherNoActivity.class, nextActivity(BindOtherNoActivity.class))
				.setup().get();
		TextView tencent = again.findViewById(R.id.bind_tencent_weibo);
		click(tencent);
		waitFor(() -> "已绑定".equals(tencent.getText().toString()));
		click(again.findViewById(R.id.bind_xinlang));
		// Unbinding asks for confirmation first, and the positive button carries it out.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor(() -> "绑定".equals(((TextView) again.findViewById(R.id.bind_xinlang)).getText().toString()));
		assertEquals(1, server.store().binds.size());
		// Only the tencent row remains, so unbinding sina left the other bind untouched.
		assertEquals("tencent", server.store().binds.get(0).get("type"));
	}

	@Test
	public void pushSwitchShowsPushedMessages() {
		// This is written before the home screen is built, so the started service connects to the
		// test server's push port.
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("push_address", "127.0.0.1:" + server.pushPort()).commit();
		Activity home = moreTab();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Earlier starts are cleared so the next started service is the one the switch click
		// produced.
		app.clearStartedServices();
		WiperSwitch sw = home.findViewById(R.id.wiperSwitch1);
		click(sw);
		Intent start = app.getNextStartedService();
		assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the service is built from the
		// captured Intent.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, start)
				.create().startCommand(0, 1);
		try {
			String text = "明日起办事大厅延时服务";
			// 服务连上之前推送的消息收不到：重推直到通知出现
			waitFor(() -> {
				server.push(text);
				return pushed(text) != null;
			});
			assertEquals(context().getString(R.string.app_name),
					pushed(text).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(R.drawable.notification, pushed(text).getSmallIcon().getResId());
			click(sw);
			// Turning the switch off stops the same service and saves "关" under switchState.
			assertEquals(NotificationService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
			assertEquals("关", context().getSharedPreferences("config", Context.MODE_PRIVATE).getString("switchState", ""));
		} finally {
			// The service is destroyed even on failure, so its push connection does not outlive
			// the test.
			service.destroy();
		}
	}

	@Test
	public void brightnessCacheAndVersionCheck() throws Exception {
		Activity home = moreTab();
		SeekBar seekBar = home.findViewById(R.id.seekBar);
		seekBar.setProgress(128);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		// Progress 128 on the 0–255 bar gives 128/255 ≈ 0.502 window brightness, checked within
		// 0.001.
		assertEquals(128 / 255f, home.getWindow().getAttributes().screenBrightness, 0.001f);
		File cached = new File(context().getCacheDir(), "images/1.png");
		cached.getParentFile().mkdirs();
		// The file sits in a subdirectory, so the empty-cache check also requires the images
		// directory itself to be removed.
		Files.write(cached.toPath(), new byte[] { 1 });
		click(home.findViewById(R.id.tv_qlhc));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, context().getCacheDir().list().length);
		click(home.findViewById(R.id.tv_about));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextActivity(AboutActivity.class))
				.setup().get();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// The handler is called directly with a null view. The version data it forwards comes from
		// the test server.
		about.checkVersion(null);
		Intent version = nextActivity(VersionActivity.class);
		assertEquals("2.1", version.getStringExtra("version"));
		assertEquals("1001", version.getStringExtra("id"));
		assertEquals("dxalzwt-2.1.apk", version.getStringExtra("file_real_name"));
	}

	@Test
	public void updateDownloadsAndOpensInstaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(context(), VersionActivity.class).putExtra("version", "2.1")
				.putExtra("id", "1001").putExtra("file_real_name", "dxalzwt-2.1.apk").putExtra("description", "修复已知问题");
		VersionActivity screen = Robolectric.buildActivity(VersionActivity.class, intent).setup().get();
		assertEquals("大兴安岭政务通V2.1", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		screen.download(null);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		// The installer Intent has no component, so null accepts whatever activity starts next.
		Intent install = nextActivity(null);
		// The saved name is file_real_name with an "hz" prefix in the external storage root:
		// "dxalzwt-2.1.apk" becomes "hzdxalzwt-2.1.apk".
		File apk = new File(Environment.getExternalStorageDirectory() + "/hzdxalzwt-2.1.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The file's bytes must equal the version text seeded on the server, so the whole download
		// was written.
		assertEquals(((Map<?, ?>) server.store().seed.get("version")).get("text"),
				new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	/** 下载中途断了（服务端发了两个字节后不再发，读超时）：报下载失败，不报成功。 */
	@Test
	public void updateCutOffMidwayIsAFailure() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system choose a free loopback port, and the backlog is one connection.
		try (ServerSocket stalling = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = stalling.accept()) {
					// The header promises 100 bytes but only two are sent. The socket then stays
					// silent for three seconds.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nPK".getBytes("UTF-8"));
					s.getOutputStream().flush();
					Thread.sleep(3000);
				} catch (Exception e) {
					// 测试结束时关掉
				}
			}).start();
			// Pointing U.HOST at the stalling socket makes UpdateService download from it.
			U.HOST = "http://127.0.0.1:" + stalling.getLocalPort() + "/hz_root";
			Intent start = new Intent(context(), UpdateService.class).putExtra("id", "1001")
					.putExtra("file_real_name", "dxalzwt-2.1.apk").putExtra("size", "100");
			Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
			// Waiting for any toast, not for the expected one, makes a success toast fail the
			// assertion instead of being waited past.
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		}
	}

	/** 主界面点“更多”标签。 */
	private static Activity moreTab() {
		Activity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		click(home.findViewById(R.id.tv_tab4));
		return home;
	}

	/** 等到打开的界面（screen 为 null 时为任意 Intent）。 */
	private static Intent nextActivity(Class<?> screen) {
		// A one-element array lets the lambda hand its result out, since it cannot assign a local
		// variable.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Each poll removes one started Intent. Non-matching ones are dropped, so unrelated
			// earlier starts are skipped over.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && (screen == null || i.getComponent() != null
					&& screen.getName().equals(i.getComponent().getClassName()))) {
				found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static Notification pushed(String text) {
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// String.valueOf turns a missing text into "null" instead of throwing, so such
			// notifications simply fail to match.
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return n;
			}
		}
		return null;
	}
}
