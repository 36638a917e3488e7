/*
 * Calls the push SDK's public-message and stats classes directly and checks their effects on
 * notifications and on the SDK's SQLite database. The message test binds one app id and expects a
 * notification only for a JSON body sent to that id. The stats test writes behavior rows, reads
 * them back with raw read-only queries, then steps uploadStats through forced, not-due, blocked,
 * disabled and due cases, counting the rows after each. The static upload settings it changes are
 * reset in finally, so other tests start from the same values.
 */
package com.briverex.dxalzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.android.pushservice.PushSettings;
import com.baidu.android.pushservice.client.ClientInfo;
import com.baidu.android.pushservice.message.publicmsg.PublicMessageHandler;
import com.baidu.android.pushservice.stats.ApiBehavior;
import com.baidu.android.pushservice.stats.CrashBehavior;
import com.baidu.android.pushservice.stats.PushConfig;
import com.baidu.android.pushservice.stats.PushStatsManager;
import com.baidu.android.pushservice.stats.WifiInfoHelper;
import com.baidu.android.pushservice.util.PushDatabase;
import com.baidu.frontia.module.deeplink.DeepLinkApi;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 推送SDK在本项目中的部分：公共消息与统计，调用者是推送SDK（此处为其替身）。
 */
@RunWith(AppTestRunner.class)
public class PushSdkTest extends AppTestBase {

	@Test
	public void publicMessageNotifiesPushClientsOnly() {
		Context ctx = context();
		// Only "app-1" is bound to this package, so messages addressed to "app-2" count as not for
		// this client.
		ClientInfo.bind(ctx, "app-1", ctx.getPackageName());
		byte[] msg = "{\"title\":\"通知\",\"description\":\"办事大厅周六照常办公\"}".getBytes(StandardCharsets.UTF_8);
		PublicMessageHandler handler = new PublicMessageHandler(ctx);
		// The handler returns 1 only for the bound id with a parseable JSON body. An unknown id or
		// a non-JSON body returns 0, and the notification count below confirms that just one was
		// shown.
		assertEquals(1, handler.onMessage("app-1", "p1", msg));
		assertEquals(0, handler.onMessage("app-2", "p2", msg));
		assertEquals(0, handler.onMessage("app-1", "p3", "不是消息".getBytes(StandardCharsets.UTF_8)));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("办事大厅周六照常办公", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void statsStoredAndUploadedOnlyWhenDue() throws InterruptedException {
		Context ctx = context();
		assertNotEquals(-1, PushStatsManager.saveApiBehavior(ctx, new ApiBehavior()));
		assertNotEquals(-1, PushStatsManager.saveCrashBehavior(ctx, new CrashBehavior()));
		assertTrue(WifiInfoHelper.reportWifiInfo(ctx, "lbs", Arrays.asList("a", "b")));
		// An empty wifi list is refused and adds no row, so the single wifi row queried next comes
		// from the call above.
		assertFalse(WifiInfoHelper.reportWifiInfo(ctx, "lbs", Collections.<String>emptyList()));
		assertEquals("{\"lbsInfo\":\"lbs\",\"wifiInfos\":[\"a\",\"b\"]}",
				query(ctx, "SELECT info FROM behavior WHERE kind = 'wifi'"));
		PushStatsManager manager = new PushStatsManager(ctx);
		manager.saveTimes(100, 250);
		// saveTimes writes one packet_time row holding both timestamps as given.
		assertEquals("1", query(ctx, "SELECT COUNT(*) FROM packet_time WHERE prepared = 100 AND sent = 250"));
		DeepLinkApi api = new DeepLinkApi();

		// A forced upload ignores the interval and empties the behavior table.
		manager.uploadStats(true, api);
		assertEquals("0", rows(ctx));
		PushStatsManager.saveApiBehavior(ctx, new ApiBehavior());
		manager.uploadStats(false, api); // 刚上传过，默认12小时的间隔未到
		assertEquals("1", rows(ctx));
		try {
			// The interval is shrunk and the test sleeps past it, so the next unforced upload is
			// due. From here only the two block flags can hold it back, and each is tried alone.
			PushSettings.setStatsInterval(1);
			Thread.sleep(10);
			PushSettings.setUploadBlocked(true);
			manager.uploadStats(false, api);
			assertEquals("1", rows(ctx));
			PushSettings.setUploadBlocked(false);
			// This config-level flag blocks uploads independently of the PushSettings flag cleared
			// just before.
			PushConfig.getInstance(ctx).setUploadDisabled(true);
			manager.uploadStats(false, api);
			assertEquals("1", rows(ctx));
			PushConfig.getInstance(ctx).setUploadDisabled(false);
			manager.uploadStats(false, api);
			// With both flags clear and the interval passed, the upload runs and deletes the row.
			assertEquals("0", rows(ctx));
		} finally {
			PushSettings.setUploadBlocked(false);
			PushSettings.setStatsInterval(0);
		}
	}

	private static String rows(Context ctx) {
		return query(ctx, "SELECT COUNT(*) FROM behavior");
	}

	private static String query(Context ctx, String sql) {
		// A separate read-only connection opened by file path sees only what the SDK has already
		// written to the database file.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath(PushDatabase.DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, null)) {
			// Every query here yields one value. COUNT(*) is read back as a string, which is why
			// the assertions compare against "0" and "1".
			c.moveToFirst();
			return c.getString(0);
		} finally {
			db.close();
		}
	}
}
