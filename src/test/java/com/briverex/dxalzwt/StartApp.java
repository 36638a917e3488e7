package com.briverex.dxalzwt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * 启动命令（见 README）：在本 JVM 中起后台替身，把 config 的 ip_address 指向它，
 * 用 manifest 的启动 Intent 打开应用，并打印每个打开的界面上显示的文字。普通测试不运行它。
 */
@RunWith(AppTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend server = Backend.start(0, 0, 0);
		System.out.println("后台替身: " + server.baseUrl() + " 聊天端口 " + server.chatPort() + " 推送端口 " + server.pushPort());
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("ip_address", server.baseUrl()).commit();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		long quiet = System.nanoTime() + 5_000_000_000L;
		while (intent != null || System.nanoTime() < quiet) {
			if (intent != null && intent.getComponent() == null) {
				System.out.println("== (" + intent.getAction() + ")");
			} else if (intent != null) {
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				StringBuilder texts = new StringBuilder();
				collect(activity.getWindow().getDecorView(), texts);
				System.out.println("== " + screen.getSimpleName() + ":" + texts);
				quiet = System.nanoTime() + 5_000_000_000L;
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		server.stop();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
