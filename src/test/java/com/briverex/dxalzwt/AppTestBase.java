/*
 * Shared setup for the Robolectric tests. Before each test it starts the backend once per JVM,
 * reloads the backend's seed data, clears the static login fields in U and rewrites the config
 * preferences so the app talks to that backend. After each test it drains the main looper while
 * app worker threads are still running, then removes any windows left open. Robolectric runs in
 * paused-looper mode here, so nothing posted to the main thread runs until a test idles the
 * looper. Every helper below therefore drives the main looper by hand.
 */
package com.briverex.dxalzwt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * 测试的共同基础：在本 JVM 中起一次后台替身（空闲端口），每个测试前重新装入种子数据，
 * 并像用户选过地区一样把 config 中的 ip_address 指向它。
 */
public abstract class AppTestBase {

	/**
	 * Static and created lazily, so every test in the sandbox shares one backend; nothing here
	 * stops it.
	 */
	protected static Backend server;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			// The first argument 0 asks for a free port; baseUrl() later reports the address
			// actually bound.
			server = Backend.start(0, 0, 0);
		}
		// Reset before every test so that uploads and state changes made by an earlier test cannot
		// leak into this one.
		server.reset();
		// Clears the double-click guard so that the test's first click is not swallowed.
		pause();
		U.HOST = server.baseUrl();
		U.CITY = "大兴安岭地区";
		U.DISHI = "dxaldq";
		// One chained assignment puts every identity field into the same logged-out empty value;
		// signIn() fills them again.
		U.USER_ID = U.APPPERONID = U.USERNAME = U.PASSWORD = U.PWD = U.IDCARD = U.APPPERSONNAME = U.USER_FLAG = "";
		U.LOGIN_STATE = 0;
		// clear() drops keys left by earlier tests, such as the login keys signIn() writes.
		// commit() is synchronous, so the values exist before any activity reads them.
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear()
				.putBoolean("wel", true)
				.putString("select_city", U.CITY)
				.putString("ip_address", U.HOST)
				.putString("dishi", U.DISHI)
				.commit();
	}

	/** 测试结束前等应用的工作线程做完（最多 3 秒），把它们晚到的结果处理掉，免得落到下一个测试的启动里。 */
	@After
	public void settle() {
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		// Real time, not the looper's clock: 3_000_000_000 ns is 3 s.
		long end = System.nanoTime() + 3_000_000_000L;
		do {
			// poll(50) blocks up to 50 ms for a message posted from another thread, and idleFor
			// then runs anything due within the next 100 ms of fake time.
			looper.poll(50);
			looper.idleFor(Duration.ofMillis(100)); // 也画完已排好的下一帧
		} while (System.nanoTime() < end && appThreadsBusy());
		// One more pass handles whatever the last worker thread posted just before the loop
		// stopped.
		looper.idleFor(Duration.ofMillis(100));
		// 关掉这个测试打开的窗口：留下的窗口会在下一个测试启动、应用还没就绪时重新布局
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// Each root is removed with immediate=true, so it is gone before the next test starts.
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
	}

	protected static boolean appThreadsBusy() {
		// Scans the stack of every live thread. A frame from the app's or the com.lidroid packages
		// on any thread other than the caller counts as pending work.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread() && (frame.getClassName().startsWith("com.briverex.")
						|| frame.getClassName().startsWith("com.lidroid."))) {
					return true;
				}
			}
		}
		return false;
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * CommonUtils.isFastDoubleClick 按真实时钟挡住 800 ms 内的再次点击：清掉上一次点击的时刻，
	 * 就像隔了一会儿才点。
	 */
	protected static void pause() {
		// Setting the long to 0L makes the last click seem long past. The field name must match
		// exactly, or ReflectionHelpers throws.
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
	}

	/** 像用户那样点一下，然后处理主线程上的消息。 */
	protected static void click(View view) {
		pause();
		view.performClick();
		// idle() runs only what is already queued on the main thread; results that workers post
		// later need waitFor().
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等到打开了 screen 这个界面（其间打开的其他界面略过）。 */
	protected static Intent started(Class<?> screen) {
		// One-element array, because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			// Drains the started-activity queue. Intents that don't match are discarded, so a
			// later started() call cannot see them any more.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		// Non-null here: waitFor throws if the screen never starts.
		return found[0];
	}

	/** 像 LoginActivity 登录成功后那样记下种子里的演示用户。 */
	protected static void signIn() {
		// Mirrors the U fields and config keys that a successful login fills, using the backend
		// seed user whose id is 1001.
		U.USER_ID = U.APPPERONID = "1001";
		U.USERNAME = "zhangsan01";
		U.PASSWORD = "123456";
		U.PWD = "e10adc3949ba59abbe56e057f20f883e";
		U.PHONE = "13800000001";
		U.IDCARD = "232700199001011234";
		U.APPPERSONNAME = "张三";
		U.USER_FLAG = "1";
		U.LOGIN_STATE = 1;
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("username", U.USERNAME)
				.putString("password", U.PASSWORD)
				.putString("userid", U.USER_ID)
				.putString("id_card", U.IDCARD)
				.putString("phone", U.PHONE)
				.putString("real_name", U.APPPERSONNAME)
				.putString("address", "加格达奇区人民路1号")
				.putString("flag", U.USER_FLAG)
				.commit();
	}

	/** 让主线程处理工作线程送来的结果，直到条件成立（最多 30 秒）。 */
	protected static void waitFor(BooleanSupplier condition) {
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		// Real-time deadline of 30_000_000_000 ns, which is 30 s.
		long deadline = System.nanoTime() + 30_000_000_000L;
		while (true) {
			// Idling before the check lets results that are already posted count. Polling
			// afterwards waits for a worker instead of spinning.
			looper.idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > deadline) {
				throw new AssertionError("condition not met in 30 s");
			}
			looper.poll(50);
		}
	}
}
