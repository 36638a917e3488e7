/*
 * Robolectric tests walk the app's screens for finding approval items by department, by category,
 * by name search and from the hot list, and then use the notice screen's favourite, share and
 * apply actions against a test server whose store each test seeds first. A test builds an
 * activity, waits with waitFor for its asynchronous list to fill, and clicks a row with clickRow.
 * It then follows the chain of launched screens: started pops the next started Intent and checks
 * its class, and open builds that activity from it. Clicks that pass the app's double-click guard
 * go through gap, which keeps successive taps at least 850 ms apart on the real clock. The tests
 * share state through static fields on U and CommonUtils, the server store, and the static
 * lastTap.
 */
package com.briverex.dxalzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briverex.dxalzwt.activity.ApplyActivity;
import com.briverex.dxalzwt.activity.CollectActivity;
import com.briverex.dxalzwt.activity.HomeMainActivity;
import com.briverex.dxalzwt.activity.OneTimeToldSingleActivity;
import com.briverex.dxalzwt.activity.OnlineApplyTypeActivity;
import com.briverex.dxalzwt.activity.OnlineApplyProvinceActivity;
import com.briverex.dxalzwt.activity.ProvinceOnlineApplyActivity;
import com.briverex.dxalzwt.activity.SearchEventActivity;
import com.briverex.dxalzwt.activity.TestActivity;
import com.briverex.dxalzwt.helper.UserInfoOpenHelper;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 网上申报里找事项的工作：按部门、按类别、按名称与热门、告知单、收藏与分享。
 */
@RunWith(AppTestRunner.class)
public class FindItemTest extends AppTestBase {

	@Test
	public void findItemByDepartment() {
		// setup() runs the whole lifecycle, so the pager fragments exist before list reads one;
		// page 0 holds the department list.
		Activity apply = Robolectric.buildActivity(ApplyActivity.class).setup().get();
		ListView depts = list(apply, R.id.draglist, 0);
		waitFor(() -> rows(depts).contains("公安局"));
		// This is checked only after the waitFor above has seen the list filled, so an empty list
		// cannot pass it by accident.
		assertFalse(rows(depts).contains("市场监管局")); // 别的地区的部门
		clickRow(depts, "公安局");
		// The row click only records an Intent; started takes it and open builds the item screen
		// from it.
		Activity items = open(started("OnlineApplyProvinceActivity"));
		ListView itemList = items.findViewById(R.id.online_apply_event_list);
		waitFor(() -> rows(itemList).contains("户口迁移"));
		clickRow(itemList, "户口迁移");
		// Only create() is run, and the next line expects that creating this screen is enough for
		// it to start the "more" screen.
		Robolectric.buildActivity(ProvinceOnlineApplyActivity.class, started("ProvinceOnlineApplyActivity")).create();
		Activity more = open(started("ProvinceOnlineApplyMoreActivity"));
		ListView groups = more.findViewById(R.id.province_online_apply_more_list);
		waitFor(() -> rows(groups).contains("户口迁入"));
		clickRow(groups, "户口迁入");
		Activity group = open(started("ProvinceOnlineApplyMoreOtherActivity"));
		ListView processes = group.findViewById(R.id.province_online_apply_more_list);
		waitFor(() -> rows(processes).contains("户口迁入登记"));
		assertFalse(rows(processes).contains("户口迁出登记"));
		clickRow(processes, "户口迁入登记");
		// The notice Intent must carry the process key, the department id and the display name
		// that the notice screen reads.
		Intent notice = started("OneTimeToldSingleActivity");
		assertEquals("hkqr", notice.getStringExtra("processKey"));
		assertEquals("101", notice.getStringExtra("department_id"));
		assertEquals("户口迁入登记", notice.getStringExtra("processName"));
	}

	@Test
	public void findItemByCategory() {
		Activity apply = Robolectric.buildActivity(ApplyActivity.class).setup().get();
		// The category list is on pager page 1, so the tab switch comes before it is read.
		apply.findViewById(R.id.tab2).performClick();
		ListView types = list(apply, R.id.draglist, 1);
		waitFor(() -> rows(types).contains("婚姻登记"));
		assertFalse(rows(types).contains("工商登记")); // 只在别的地区有事项
		clickRow(types, "户籍证件");
		Intent intent = started("OnlineApplyTypeActivity");
		assertEquals("户籍证件", intent.getStringExtra("selectoption"));
		Activity type = open(intent);
		ListView processes = type.findViewById(R.id.online_apply_event_type_draglist);
		waitFor(() -> rows(processes).contains("户口迁出登记"));
		assertFalse(rows(processes).contains("结婚登记"));
		clickRow(processes, "居民身份证申领");
		Intent notice = started("OneTimeToldSingleActivity");
		assertEquals("sfzsl", notice.getStringExtra("processKey"));
		assertEquals("101", notice.getStringExtra("department_id"));
		// Picking a category row also sets U.SP_OBJECT, which later notice checks compare against.
		assertEquals("公众", U.SP_OBJECT);
	}

	@Test
	public void findItemByNameAndHotItems() {
		Activity home = home();
		home.findViewById(R.id.tv_tab1).performClick();
		((EditText) home.findViewById(R.id.search_no_and_name_et_key)).setText("迁");
		home.findViewById(R.id.search_no_and_name_btn_search).performClick();
		ListView found = home.findViewById(R.id.search_no_and_name_list);
		waitFor(() -> rows(found).contains("户口迁出登记"));
		assertFalse(rows(found).contains("结婚登记"));
		clickRow(found, "户口迁入登记");
		// started consumes this Intent, so the later started calls only see launches that come
		// after it.
		assertEquals("hkqr", started("OneTimeToldSingleActivity").getStringExtra("processKey"));

		home.findViewById(R.id.tv_tab0).performClick();
		// tap goes through gap because clickRow has just clicked, and a second click inside the
		// guard window would be ignored.
		tap(home.findViewById(R.id.iv_rmsp));
		Activity hot = open(started("RMSPActivity"));
		ListView hotList = hot.findViewById(R.id.rmsp_list);
		assertTrue(rows(hotList).contains("居民身份证申领"));
		assertFalse(rows(hotList).contains("结婚登记"));
		clickRow(hotList, "居民身份证申领");
		Intent notice = started("OneTimeToldSingleActivity");
		assertEquals("sfzsl", notice.getStringExtra("processKey"));
		assertEquals("101", notice.getStringExtra("department_id"));
		assertEquals("公众", U.SP_OBJECT);
		// ISOUTSIDE is compared as the string "false", not as a boolean.
		assertEquals("false", U.ISOUTSIDE);
	}

	@Test
	public void itemNoticeFavouritesShare() {
		signIn();
		OneTimeToldSingleActivity notice = notice("sfzsl");
		ImageView star = notice.findViewById(R.id.iv_collect);
		// The star's tag holds the favourite state as text, and the test polls it because the
		// state comes back from a server request.
		waitFor(() -> "未收藏".equals(star.getTag()));
		tap(star);
		waitFor(() -> "已收藏".equals(star.getTag()));
		assertEquals(R.drawable.star_pressed, shadowOf(star.getDrawable()).getCreatedFromResId());
		// favourites() is the server store's own list, so a size of 1 shows that the request
		// reached the server.
		assertEquals(1, favourites().size());

		// 我的信息 → 我的收藏
		Activity home = home();
		home.findViewById(R.id.tv_tab3).performClick();
		tap(home.findViewById(R.id.tv_my_collect));
		Activity collect = open(started("CollectActivity"));
		ListView list = collect.findViewById(R.id.collect_list);
		// The list's toString gives the bracketed row names, so this checks that exactly one
		// favourite is shown.
		assertEquals("[居民身份证申领]", rows(list).toString());

		// 在告知单上取消收藏，收藏列表跟着变
		tap(star);
		// The collect screen is a separate activity that stays open, and its list empties once the
		// notice screen removes the favourite.
		waitFor(() -> rows(list).isEmpty());
		assertEquals(R.drawable.star, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertTrue(favourites().isEmpty());

		// share(null) is called directly and not through a click, so gap is needed here to clear
		// the guard window.
		gap();
		notice.share(null);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(share).getMessage().toString().contains("居民身份证申领"));
	}

	// ---------------------------------------------------------------- 工作所依赖的规则

	/** 部门多于一页时，加载更多取到第 2 页（地址带 ?vmcityout=…&page=2）。 */
	@Test
	public void departmentsLoadMoreShowsNextPage() {
		// Twenty-one extra departments, ids "91" to "921" in region dxaldq. Each one also gets a
		// copy of the first item under its id, so every department has an item.
		for (int i = 1; i <= 21; i++) {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("department_id", "9" + i);
			d.put("simple_name", "部门" + i);
			d.put("region", "dxaldq");
			server.store().list("departments").add(d);
			Map<String, Object> item = new LinkedHashMap<String, Object>(server.store().list("items").get(0));
			item.put("department_id", "9" + i);
			server.store().list("items").add(item);
		}
		Activity apply = Robolectric.buildActivity(ApplyActivity.class).setup().get();
		ListView depts = list(apply, R.id.draglist, 0);
		waitFor(() -> rows(depts).contains("部门18"));
		// The first page ends before 部门21, so that row can only come from page 2.
		assertFalse(rows(depts).contains("部门21"));
		footer(depts).performClick();
		waitFor(() -> rows(depts).contains("部门21"));
		// The load-more appends page 2 rather than replacing the rows, so rows from page 1 must
		// still be present.
		assertTrue(rows(depts).contains("部门18")); // 第 1 页的行还在
	}

	/** 查询 tab：翻到最后一页后新的一页接在后面，加载更多结束并关闭。 */
	@Test
	public void nameSearchLoadMoreStopsAtLastPage() {
		// Twenty-two copies of hkqr are added, and all of them match the search term "户口".
		// Together with the fixture matches the total is 24, which gives a first page of 20 and a
		// second page of 4.
		for (int i = 1; i <= 22; i++) {
			Map<String, Object> p = new LinkedHashMap<String, Object>(server.store().process("hkqr"));
			p.put("processKey", "hk" + i);
			p.put("processName", "户口事项" + i);
			server.store().list("processes").add(p);
		}
		Activity home = home();
		home.findViewById(R.id.tv_tab1).performClick();
		((EditText) home.findViewById(R.id.search_no_and_name_et_key)).setText("户口");
		home.findViewById(R.id.search_no_and_name_btn_search).performClick();
		ListView found = home.findViewById(R.id.search_no_and_name_list);
		waitFor(() -> rows(found).size() == 20);
		TextView footer = footer(found);
		footer.performClick();
		waitFor(() -> rows(found).size() == 24);
		// Once the last page has arrived, the footer is hidden, so no further load can be started.
		assertEquals(View.GONE, footer.getVisibility());
	}

	/** 类别事项列表的首页、下拉刷新（显示新取回的行）与加载更多都取所选地区的事项。 */
	@Test
	public void categoryListStaysInRegion() {
		// Switching U.DISHI to another region means only processes of that region may appear in
		// the list.
		U.DISHI = "jgdqq";
		List<Map<String, Object>> all = server.store().list("processes");
		Map<String, Object> gs = null;
		for (Map<String, Object> p : all) {
			// The loop keeps the last process whose sp_type is 工商登记 and uses it as the template
			// for the copies below.
			gs = "工商登记".equals(p.get("sp_type")) ? p : gs;
		}
		// Twenty copies plus the template give 21 matches; with one more process added below,
		// load-more should reach 22.
		for (int i = 1; i <= 20; i++) {
			Map<String, Object> p = new LinkedHashMap<String, Object>(gs);
			p.put("processKey", "gs" + i);
			p.put("processName", "工商事项" + i);
			all.add(p);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineApplyTypeActivity.class);
		intent.putExtra("selectoption", "工商登记");
		Activity type = open(intent);
		ListView processes = type.findViewById(R.id.online_apply_event_type_draglist);
		waitFor(() -> rows(processes).size() == 20);
		Map<String, Object> p = new LinkedHashMap<String, Object>(gs);
		p.put("processKey", "bfyyzz");
		p.put("processName", "补发营业执照");
		// The new process is inserted at index 0, so it lands on the refreshed first page, and
		// seeing it proves that the pull reloaded the list.
		all.add(0, p);
		pull(processes);
		waitFor(() -> rows(processes).contains("补发营业执照"));
		footer(processes).performClick();
		waitFor(() -> rows(processes).size() == 22);
	}

	/** 一次点击只挡一次连点：onItemClick 刚放行（1 ms 前）的这次点击，begin 照样打开下一个界面。 */
	@Test
	public void rowTapIsCheckedOnce() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineApplyProvinceActivity.class);
		OnlineApplyProvinceActivity dept = (OnlineApplyProvinceActivity) open(intent.putExtra("department_id", "101"));
		ListView items = dept.findViewById(R.id.online_apply_event_list);
		waitFor(() -> rows(items).contains("户口迁移"));
		// justChecked sets lastClickTime to 1 ms ago, as if onItemClick had just let this click
		// through. begin must still start the next screen instead of treating it as a double
		// click.
		dept.begin(justChecked(items, 0));
		started("ProvinceOnlineApplyActivity");

		intent = new Intent(RuntimeEnvironment.getApplication(), OnlineApplyTypeActivity.class);
		OnlineApplyTypeActivity type = (OnlineApplyTypeActivity) open(intent.putExtra("selectoption", "户籍证件"));
		ListView processes = type.findViewById(R.id.online_apply_event_type_draglist);
		waitFor(() -> !rows(processes).isEmpty());
		type.begin(justChecked(processes, 0));
		started("OneTimeToldSingleActivity");

		SearchEventActivity search = (SearchEventActivity) open(new Intent(RuntimeEnvironment.getApplication(),
				SearchEventActivity.class));
		((EditText) search.findViewById(R.id.et_event_name)).setText("迁");
		pause();
		// select(null) runs the search directly, without a button view.
		search.select(null);
		ListView found = search.findViewById(R.id.search_event_result_list);
		waitFor(() -> !rows(found).isEmpty());
		search.begin(justChecked(found, 0));
		started("OneTimeToldSingleActivity");
	}

	/** 告知单的申请：公众用户不能申请只对企业的事项，能申请对公众的事项，申请记下告知单的部门。 */
	@Test
	public void applyChecksApplicantType() {
		signIn();
		ContentValues v = new ContentValues();
		// Each column is filled with its own name as a placeholder, and then username and flag are
		// overwritten with the values the test needs.
		for (String k : new String[] { "username", "password", "real_name", "id_card", "phone", "address", "flag" }) {
			v.put(k, k);
		}
		v.put("username", U.USERNAME);
		v.put("flag", "1");
		SQLiteDatabase db = new UserInfoOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.insert("userinfo", null, v);
		db.close();

		// With SP_OBJECT set to "企业", the apply attempt must end in the refusal dialog with this
		// exact message.
		U.SP_OBJECT = "企业";
		apply(notice("sfzsl"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getMessage().toString().equals("此行政审批事项要求为企业用户予以审批"));
		// No started Intent means the refused application launched nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		U.SP_OBJECT = "公众,企业";
		// The two fields are seeded with "102", so the later asserts show that applying overwrote
		// them with the notice's department "101".
		U.BUSINESSDEP = U.SONLEVELDEP = "102"; // 先前浏览过的部门
		apply(notice("sfzsl"));
		assertEquals(TestActivity.class.getName(), started("TestActivity").getComponent().getClassName());
		assertEquals("101", U.BUSINESSDEP);
		assertEquals("101", U.SONLEVELDEP);
	}

	/** 我的收藏：删除一条、全部删除。 */
	@Test
	public void collectDeletesOneAndAll() {
		signIn();
		// Three favourites for user 1001 are put straight into the server store.
		for (String key : new String[] { "sfzsl", "jhdj", "hkqr" }) {
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("user_id", "1001");
			f.put("processKey", key);
			favourites().add(f);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class);
		// The collect screen takes the raw response of the favourites endpoint from its Intent
		// extra, which get fetches synchronously.
		intent.putExtra("result", get("/mpc/sclb?user_id=1001"));
		Activity collect = open(intent);
		ListView list = collect.findViewById(R.id.collect_list);
		assertEquals(3, rows(list).size());
		// Row 1 is the second favourite, jhdj, and the asserts below confirm that 结婚登记 is the one
		// removed.
		View row = list.getAdapter().getView(1, null, list);
		tap(row.findViewById(R.id.collect_tv_delete));
		waitFor(() -> rows(list).size() == 2);
		assertFalse(rows(list).contains("结婚登记"));
		assertEquals(2, favourites().size());
		gap();
		((CollectActivity) collect).deleteAll(null);
		waitFor(() -> rows(list).isEmpty());
		assertTrue(favourites().isEmpty());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- 帮助

	/** 列表第 index 行；像 onItemClick 在 1 ms 前放行了点这一行那样记下点击时刻。 */
	private static View justChecked(ListView lv, int index) {
		// This writes the guard's private static timestamp by reflection, because the app compares
		// each new click against it.
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", System.currentTimeMillis() - 1);
		// The header count is added so that index counts data rows only.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + index, null, lv);
	}

	/**
	 * Holds the wall-clock time of the most recent gap call; it is static, so it carries over
	 * between tests.
	 */
	private static long lastTap;

	/** 应用用真实时钟防连点（CommonUtils 的 800 ms）：与上一次点击隔开。 */
	private static void gap() {
		// Example: if the last tap was at 1000 and the time is now 1300, the wait is 1000 + 850 −
		// 1300 = 550 ms; a negative result is clamped to 0.
		long wait = lastTap + 850 - System.currentTimeMillis();
		try {
			Thread.sleep(Math.max(0, wait));
		} catch (InterruptedException e) {
			// An interrupted sleep fails the test instead of continuing with too short a gap.
			throw new AssertionError(e);
		}
		lastTap = System.currentTimeMillis();
	}

	private static void tap(View v) {
		gap();
		v.performClick();
	}

	/** 首页；丢掉它启动时申请权限的 Intent。 */
	private static Activity home() {
		Activity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		// HomeMainActivity starts a permission Intent on launch; clearing it stops started() from
		// returning that Intent.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return home;
	}

	private static List<Map<String, Object>> favourites() {
		return server.store().favourites;
	}

	private static String get(String path) {
		// A one-element array lets the anonymous callback hand the body back to this method.
		String[] body = new String[1];
		U.get(U.HOST + path, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> r) {
				body[0] = r.result;
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
				fail(s);
			}
		});
		// The wait blocks until onSuccess stores the body; onFailure fails the test instead.
		waitFor(() -> body[0] != null);
		return body[0];
	}

	private static OneTimeToldSingleActivity notice(String processKey) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneTimeToldSingleActivity.class);
		intent.putExtra("processKey", processKey);
		// The department id and name are read from the store's process, so the Intent matches what
		// a list row would send.
		intent.putExtra("department_id", server.store().process(processKey).get("department_id").toString());
		intent.putExtra("processName", server.store().process(processKey).get("processName").toString());
		return (OneTimeToldSingleActivity) open(intent);
	}

	/** 点告知单的“在线申请”，读过提示后点“确认”。 */
	private static void apply(Activity notice) {
		tap(notice.findViewById(R.id.start_apply));
		gap();
		// The confirm action is the negative button of the notice dialog, and the gap before it
		// keeps the guard from dropping it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	private static Activity open(Intent intent) {
		try {
			// The class is loaded from the component name, so any Intent from started can be
			// opened; an unknown class fails the test.
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** 等到打开的下一个界面，它须是 name。 */
	private static Intent started(String name) {
		Intent[] next = new Intent[1];
		// The assignment inside the lambda keeps the Intent that ended the wait.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Matching the suffix "." + name lets callers pass a simple class name; the Intent's text
		// is used as the failure message.
		assertTrue(next[0].toString(), next[0].getComponent() != null && next[0].getComponent().getClassName().endsWith("." + name));
		return next[0];
	}

	/** ApplyActivity 第 page 页的列表。 */
	private static ListView list(Activity apply, int id, int page) {
		android.support.v4.view.ViewPager vp = apply.findViewById(R.id.apply_viewPager);
		// The fragment's view is created asynchronously, so the wait comes before the list is
		// looked up.
		android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(page);
		waitFor(() -> f.getView() != null);
		return (ListView) f.getView().findViewById(id);
	}

	/** 列表各条目（不含头尾）上的第一行文字（名称）。 */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// A null adapter gives an empty list. The bounds skip the header and footer views, so only
		// data rows are read.
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(text(a.getView(i, null, lv)));
		}
		return out;
	}

	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		// The search is depth-first and returns the first non-empty text, which is the row's first
		// line.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = text(((ViewGroup) v).getChildAt(i));
			if (!t.isEmpty()) {
				return t;
			}
		}
		return "";
	}

	private static void clickRow(ListView lv, String name) {
		gap();
		ListAdapter a = lv.getAdapter();
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			View row = a.getView(i, null, lv);
			if (text(row).equals(name)) {
				// The position passed is the adapter position, headers included, as a real click
				// would report it.
				lv.performItemClick(row, i, a.getItemId(i));
				return;
			}
		}
		// The failure message lists the rows that were present, to help diagnose a missing row.
		fail("no row " + name + " in " + rows(lv));
	}

	/** DragListView 的尾部“加载更多”。 */
	private static TextView footer(ListView lv) {
		// The footer is the adapter's last item; its first child is the "加载更多" text view that
		// receives clicks.
		ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		return (TextView) footer.getChildAt(0);
	}

	/** 在列表顶部下拉后松手。 */
	private static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// The gesture is a press at y 0, then a move and a release at y 600, all at x 10 and with
		// the same timestamp.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			MotionEvent ev = MotionEvent.obtain(t, t, e[0], 10, e[1], 0);
			lv.onTouchEvent(ev);
			ev.recycle();
		}
	}

	/** 别的地区里查名称（40 条，名称带 &）：取不到的一页下次再取，翻完即止；下拉刷新、重新查询后从第 2 页接着翻，都只取本地区的事项。 */
	@Test
	public void nameSearchPagesStayInRegionAndLoadEachPageOnce() {
		U.DISHI = "jgdqq";
		List<Map<String, Object>> all = server.store().list("processes");
		Map<String, Object> gs = null;
		for (Map<String, Object> p : all) {
			gs = "工商登记".equals(p.get("sp_type")) ? p : gs;
		}
		for (int i = 1; i <= 40; i++) {
			Map<String, Object> p = new LinkedHashMap<String, Object>(gs);
			p.put("processKey", "gs" + i);
			// These names contain &, so the query only matches if the search term is passed
			// through intact.
			p.put("processName", "工商&事项" + i);
			all.add(p);
		}
		Activity home = home();
		home.findViewById(R.id.tv_tab1).performClick();
		((EditText) home.findViewById(R.id.search_no_and_name_et_key)).setText("工商&事项");
		View search = home.findViewById(R.id.search_no_and_name_btn_search);
		search.performClick();
		ListView found = home.findViewById(R.id.search_no_and_name_list);
		waitFor(() -> rows(found).size() == 20);
		TextView footer = footer(found);
		// The host is made unreachable, so the page-2 request fails and a toast is shown.
		U.HOST = "http://127.0.0.1:1/hz_root"; // 网络不通
		ShadowToast.reset();
		footer.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		U.HOST = server.baseUrl();
		// The footer keeps its "加载更多" text after the failure, so the same page can be requested
		// again.
		assertEquals("加载更多", footer.getText().toString());
		footer.performClick();
		waitFor(() -> rows(found).size() == 40);
		assertEquals(View.GONE, footer.getVisibility());
		// The list must be at the top, or the pull gesture is not handled as a refresh.
		found.scrollListBy(-10000); // 先滑回列表顶部
		pull(found);
		// The refresh brings the list back to the 20 rows of page 1.
		waitFor(() -> rows(found).size() == 20);
		footer.performClick();
		// Reaching 40 again shows that page 2 is fetched once more after the refresh, not skipped.
		waitFor(() -> rows(found).size() == 40);
		// A new search restarts paging at page 1, so 20 rows show until the footer is clicked.
		search.performClick();
		waitFor(() -> rows(found).size() == 20);
		footer.performClick();
		waitFor(() -> rows(found).size() == 40);
	}

	/** 部门事项与按名称查询（名称里带 &）多于一页：加载更多把下一页接在已有的行后面。 */
	@Test
	public void loadMoreAppendsNextPage() {
		for (int i = 1; i <= 21; i++) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(server.store().list("items").get(0));
			// Twenty-one item copies are added; the department list then grows from 20 rows to 23
			// after one load-more.
			item.put("sp_code", "SP9" + i);
			item.put("sp_name", "证件事项" + i);
			server.store().list("items").add(item);
			Map<String, Object> p = new LinkedHashMap<String, Object>(server.store().process("hkqr"));
			p.put("processKey", "hk" + i);
			// Only these 21 copies match "户口&集体户", so the search shows 20 rows and then 21.
			p.put("processName", "户口&集体户事项" + i);
			server.store().list("processes").add(p);
		}
		Activity items = open(new Intent(RuntimeEnvironment.getApplication(), OnlineApplyProvinceActivity.class)
				.putExtra("department_id", "101"));
		ListView itemList = items.findViewById(R.id.online_apply_event_list);
		waitFor(() -> rows(itemList).size() == 20);
		footer(itemList).performClick();
		waitFor(() -> rows(itemList).size() == 23);

		SearchEventActivity search = (SearchEventActivity) open(new Intent(RuntimeEnvironment.getApplication(),
				SearchEventActivity.class));
		((EditText) search.findViewById(R.id.et_event_name)).setText("户口&集体户");
		pause();
		search.select(null);
		ListView found = search.findViewById(R.id.search_event_result_list);
		waitFor(() -> rows(found).size() == 20);
		footer(found).performClick();
		waitFor(() -> rows(found).size() == 21);
	}

	/** 自动登录（启动时网络不通，状态 2）：第一次点收藏、第一次确认申请就核对保存的账号并做成；密码含 & 与 #。 */
	@Test
	public void savedLogin_favouritesAndAppliesOnFirstTap() {
		signIn();
		// The password contains & and #, and it is kept in the same form on the server, in the
		// "config" preferences and in U.PASSWORD.
		server.store().userByName("zhangsan01").put("password", "ab&c#1");
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("password", "ab&c#1").commit();
		U.PASSWORD = "ab&c#1";
		// Only the saved account is left here, so the favourite action must log in with it first.
		U.USER_ID = U.APPPERONID = U.USERNAME = ""; // 如同启动时网络不通：只有保存的账号
		U.LOGIN_STATE = 2;
		OneTimeToldSingleActivity notice = notice("sfzsl");
		ImageView star = notice.findViewById(R.id.iv_collect);
		tap(star);
		waitFor(() -> "已收藏".equals(star.getTag()));
		// The favourite is stored under user 1001, which shows that the saved account was resolved
		// on the first tap.
		assertEquals("1001", favourites().get(0).get("user_id"));

		ContentValues v = new ContentValues();
		for (String k : new String[] { "username", "password", "real_name", "id_card", "phone", "address", "flag" }) {
			v.put(k, k);
		}
		v.put("username", "zhangsan01");
		v.put("flag", "1");
		SQLiteDatabase db = new UserInfoOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.insert("userinfo", null, v);
		db.close();
		// The ids are cleared again so that applying must also log in from the saved account.
		U.USER_ID = U.APPPERONID = U.USERNAME = "";
		U.LOGIN_STATE = 2;
		U.SP_OBJECT = "公众";
		apply(notice("sfzsl"));
		started("TestActivity");
	}

	/** 类型下的事项正好 40 条：取不到的一页下次再取，取完即止；加载过第二页后下拉刷新，列表回到第一页的 20 条。 */
	@Test
	public void refreshAfterLoadMore_showsFirstPageAgain() {
		U.DISHI = "jgdqq";
		List<Map<String, Object>> all = server.store().list("processes");
		Map<String, Object> gs = null;
		for (Map<String, Object> p : all) {
			gs = "工商登记".equals(p.get("sp_type")) ? p : gs;
		}
		// Thirty-nine copies plus the template give exactly 40, which is two full pages.
		for (int i = 1; i <= 39; i++) {
			Map<String, Object> p = new LinkedHashMap<String, Object>(gs);
			p.put("processKey", "gs" + i);
			p.put("processName", "工商事项" + i);
			all.add(p);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineApplyTypeActivity.class);
		ListView processes = open(intent.putExtra("selectoption", "工商登记"))
				.findViewById(R.id.online_apply_event_type_draglist);
		waitFor(() -> rows(processes).size() == 20);
		TextView footer = footer(processes);
		U.HOST = "http://127.0.0.1:1/hz_root"; // 第 2 页取不到：下次仍取第 2 页
		footer.performClick();
		// The progress dialog closing is the sign that the failed request has finished.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("加载更多", footer.getText().toString());
		U.HOST = server.baseUrl();
		footer.performClick();
		waitFor(() -> rows(processes).size() == 40);
		// With exactly 40 rows, the second page fills completely and the footer must still be
		// hidden.
		assertEquals(View.GONE, footer.getVisibility()); // 正好 40 条：取完即止
		processes.scrollListBy(-1000); // 回到顶部再下拉
		pull(processes);
		// A pull after load-more shows page 1 again, that is 20 rows instead of 40.
		waitFor(() -> rows(processes).size() == 20);
	}
}
