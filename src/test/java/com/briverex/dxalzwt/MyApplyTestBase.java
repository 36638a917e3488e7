/*
 * Shared steps for the tests of the "my applications" screens. They open screens through
 * Robolectric, follow the Intent one screen starts into the next, find list rows and views by id
 * or by exact text, click them, confirm the latest dialog, wait for toasts, and read application
 * records from the test server's store. All helpers are static and keep no state of their own.
 * Navigation is chained through next(from, c), which takes the started Intent off the queue before
 * opening its screen.
 */
package com.briverex.dxalzwt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * “我的申报”各屏测试的共用步骤：像调用者那样打开一屏、取列表的一行、点按钮、确认对话框、等提示。
 */
abstract class MyApplyTestBase extends AppTestBase {

	static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(context(), c));
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() takes the activity through create, start and resume, so its views exist once it
		// is returned.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** 等 from 启动下一屏，返回它的 Intent。 */
	static Intent started(Activity from) {
		// Peeking only waits without removing the Intent; the get call below removes it, so the
		// next call sees the following start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** 等 from 启动 c 那一屏并把它打开。 */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = started(from);
		// The whole Intent is the failure message, so a wrong target shows what was started
		// instead.
		assertTrue(i.toString(), i.getComponent().getClassName().equals(c.getName()));
		return open(c, i);
	}

	/** 列表屏里申请编号为 no 的那一行（由屏幕自己的适配器画出）；noId 是行里编号的视图。 */
	static View row(Activity a, int noId, String no) {
		ListView lv = a.findViewById(R.id.list);
		waitFor(() -> lv.getAdapter() != null);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh with a null convertView and is never attached to the list. A
			// click on it therefore reaches only listeners that the adapter set on the row's own
			// views, not the list's item listener.
			View v = lv.getAdapter().getView(i, null, lv);
			if (no.equals(text(v, noId))) {
				return v;
			}
		}
		// Reaching here means no row's number view matched, so the test fails with the number it
		// looked for.
		throw new AssertionError("no row " + no);
	}

	static void click(View root, int id) {
		click(root.findViewById(id));
	}

	static void click(Activity a, String label) {
		click(byText(a.getWindow().getDecorView(), label));
	}

	/** 点最近弹出的对话框的肯定按钮（确定 / 下一步）。 */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** 文字正好是 label 的视图（没有 id 的按钮、程序加进来的选项）。 */
	static View byText(View v, String label) {
		// The search is depth-first and returns the first match in tree order. Buttons match too,
		// because they are TextViews.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void waitToast(String s) {
		try {
			waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// This replaces the timeout error with the toast actually shown, which may be null if
			// none appeared.
			throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast() + ", expected " + s);
		}
	}

	static Map<String, Object> app(String insId) {
		return server.store().app(insId);
	}

	static String field(Map<String, Object> m, String k) {
		return backend.Store.s(m, k);
	}
}
