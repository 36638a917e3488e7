/*
 * Tests the lookup and public-information screens: case lookup by number and password, approval
 * publicity tabs and search, policies, announcements and statistics. Expected values come from the
 * same test server that the app talks to, either as seeded records or through body(), which
 * fetches a path directly. Most list tests grow the server's data first (fill, copies, item,
 * policy) and then page through a DragListView-style list. They click its footer to load more,
 * break the connection by pointing U.HOST at port 1, and pull or call onRefresh to reset. rowOf,
 * position, rows and footer assume the adapter carries a header at position 0 and a footer at the
 * last position. For that reason, row counts subtract two.
 */
package com.briverex.dxalzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briverex.dxalzwt.activity.BJCXActivity;
import com.briverex.dxalzwt.activity.BJTongJiActivity;
import com.briverex.dxalzwt.activity.BYPZGZDActivity;
import com.briverex.dxalzwt.activity.GongShiActivity;
import com.briverex.dxalzwt.activity.MaterialGZDActivity;
import com.briverex.dxalzwt.activity.PublicAnnouncementActivity;
import com.briverex.dxalzwt.activity.PublicAnnouncementActivityDetail;
import com.briverex.dxalzwt.activity.SPGSActivity;
import com.briverex.dxalzwt.activity.SearchNoActivity;
import com.briverex.dxalzwt.activity.SearchResultActivity;
import com.briverex.dxalzwt.activity.ZCFGActivity;
import com.briverex.dxalzwt.activity.ZCFGDetailActivity;
import com.briverex.dxalzwt.activity.ZiXunActivity;
import com.briverex.dxalzwt.qrcode.CaptureActivity;
import com.briverex.dxalzwt.ui.DragListViewListener;
import com.briverex.dxalzwt.util.U;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import static org.junit.Assert.assertNotSame;
import android.app.DatePickerDialog;
import com.briverex.dxalzwt.activity.SearchSPGSActivity;
import com.briverex.dxalzwt.activity.SearchZCFGResultActivity;
import org.json.JSONObject;

/**
 * 查询与公开信息：办件查询、审批公示、政策法规、通知公告、办件统计，
 * 以及这些工作所依赖的几处传值与分页。
 */
@RunWith(AppTestRunner.class)
public class LookUpTest extends MyApplyTestBase {

	@Test
	public void caseLookUp() {
		BJCXActivity bjcx = open(BJCXActivity.class);
		type(bjcx, R.id.bjcx_et_no, "DX20240008");
		type(bjcx, R.id.bjcx_et_password, "123456");
		click(bjcx, "查询");
		// The lookup screen stays open behind the result, so it is reused further down for the
		// wrong-password attempt.
		SearchResultActivity result = next(bjcx, SearchResultActivity.class);
		assertEquals(View.VISIBLE, result.findViewById(R.id.search_bypz_ll).getVisibility());
		assertEquals("DX20240008", text(result, R.id.search_bypz_et_no));
		assertEquals("户口迁入登记", text(result, R.id.search_bypz_tv_event));
		assertEquals("已评议", text(result, R.id.search_result_bypz_btn_pingyi));
		click(result, R.id.search_result_tv_bypz_bypzgzd);
		BYPZGZDActivity notice = next(result, BYPZGZDActivity.class);
		assertEquals("10个工作日", text(notice, R.id.bypzgzd_tv_cnsj));

		type(bjcx, R.id.bjcx_et_password, "654321");
		click(bjcx, "查询");
		// Same number with a different password must be refused with a toast and no new screen.
		waitToast("申请编号或密码错误");
	}

	@Test
	public void approvalPublicity() {
		SPGSActivity spgs = open(SPGSActivity.class);
		rowOf(spgs, R.id.spgs_ypz_list, R.id.tv_pz_no, "DX20240007");
		click(spgs, R.id.spgs_tv_tab2);
		// The refused list only exists after its tab is clicked, so the row wait comes after the
		// click.
		ListView refused = rowOf(spgs, R.id.spgs_bypz_listview, R.id.bpz_tv_no, "DX20240008");
		tap(refused, R.id.bpz_tv_no, "DX20240008");
		GongShiActivity sheet = next(spgs, GongShiActivity.class);
		assertEquals("DX20240008", text(sheet, R.id.gs_tv_sqbh));
		assertEquals("不予批准", text(sheet, R.id.gs_tv_dqyw));
	}

	@Test
	public void policies() {
		ZCFGActivity zcfg = open(ZCFGActivity.class);
		ListView lv = rowOf(zcfg, R.id.zcfg_list, R.id.zcfg_tv_name, "政务服务管理办法");
		tap(lv, R.id.zcfg_tv_name, "政务服务管理办法");
		ZCFGDetailActivity detail = next(zcfg, ZCFGDetailActivity.class);
		waitFor(() -> text(detail, R.id.zcfg_tv_title).equals("政务服务管理办法"));
		assertTrue(text(detail, R.id.tv_post_dept_name).contains("大政发〔2023〕5号"));
	}

	@Test
	public void announcements() {
		PublicAnnouncementActivity list = open(PublicAnnouncementActivity.class);
		ListView lv = rowOf(list, R.id.public_announcementlist, R.id.publiAnnounceTextNname, "身份证办理须知");
		// The adapter also counts the header and footer rows, hence the subtraction of two.
		assertEquals(4, lv.getAdapter().getCount() - 2); // 头部、尾部之外的四条
		tap(lv, R.id.publiAnnounceTextNname, "春节期间办公时间调整");
		PublicAnnouncementActivityDetail detail = next(list, PublicAnnouncementActivityDetail.class);
		assertEquals("春节期间办公时间调整", text(detail, R.id.textPubliDetailTitle));
		assertTrue(text(detail, R.id.textPubliDetailContent).contains("9:00至15:00"));
	}

	@Test
	public void statistics() throws Exception {
		BJTongJiActivity stats = open(BJTongJiActivity.class);
		// The expected figures are read from the server's own answer to the same statistics path,
		// so the test holds whatever the seeded data yields.
		Map<?, ?> answer = new ObjectMapper().readValue(body("/mpc/bjtjlist?vmcityout=dxaldq"), Map.class);
		waitFor(() -> text(stats, R.id.tv_ljsl).length() > 0);
		assertEquals(answer.get("system_all_shouli"), text(stats, R.id.tv_ljsl));
		assertEquals(answer.get("system_all_banjie"), text(stats, R.id.tv_ljbj));
		assertEquals(answer.get("timeNum"), text(stats, R.id.tv_gzsjwsbbl));
		assertTrue(Integer.parseInt(text(stats, R.id.tv_ljsl)) > 0);
	}

	/** 只凭编号查（SearchNoActivity）：结果屏显示事项名称，补正提交后实例成为“补正反馈”。 */
	@Test
	public void searchByNumber_showsItemAndSendsCorrectionBack() {
		SearchNoActivity no = open(SearchNoActivity.class);
		type(no, R.id.search_et_no, "DX20240005");
		click(no, "查询");
		SearchResultActivity result = next(no, SearchResultActivity.class);
		assertEquals("结婚登记", text(result, R.id.search_bzcl_tv_event));
		click(result, R.id.search_result_tv_bzcl_bztj);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // “确认”
		waitFor(() -> result.findViewById(R.id.search_bzcl_ll).getVisibility() == View.GONE);
		// The correction is checked on the stored case 9005 rather than only on screen, since the
		// dialog's confirm button should change its state on the server.
		assertEquals("补正反馈", field(app("9005"), "insState"));
	}

	/** 待审核的办件：材料告知单带上部门与事项，咨询带上部门 id。 */
	@Test
	public void pendingCase_passesDepartmentOn() {
		BJCXActivity bjcx = open(BJCXActivity.class);
		type(bjcx, R.id.bjcx_et_no, "DX20240002");
		type(bjcx, R.id.bjcx_et_password, "123456");
		click(bjcx, "查询");
		SearchResultActivity result = next(bjcx, SearchResultActivity.class);
		click(result, R.id.search_result_tv_dsh_clgzd);
		MaterialGZDActivity notice = next(result, MaterialGZDActivity.class);
		assertEquals("大兴安岭地区公安局", text(notice, R.id.materialgzd_tv_receiver_company));
		assertEquals("居民身份证申领", text(notice, R.id.materialgzd_tv_event));
		click(result, R.id.search_result_tv_dsh_zx);
		// The consult screen is not opened; only the started intent and its department_id extra
		// are checked.
		Intent ask = started(result);
		assertEquals(ZiXunActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("101", ask.getStringExtra("department_id"));
	}

	/** 扫一扫：相机拍到的二维码文字填进申请编号。 */
	@Test
	public void scanner_fillsApplicationNumber() throws Exception {
		BJCXActivity bjcx = open(BJCXActivity.class);
		click(bjcx, "扫一扫");
		Intent scan = started(bjcx);
		// Camera permission is granted before the capture screen opens so it goes straight to the
		// camera intent.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = open(CaptureActivity.class, scan);
		Intent camera = started(capture);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The 200×200 QR matrix is copied pixel by pixel into a bitmap, black for set modules and
		// white otherwise, and handed over as the camera's "data" extra.
		BitMatrix m = new QRCodeWriter().encode("DX20240003", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				photo.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The capture screen's result intent is passed back to the lookup screen against the scan
		// request it started.
		shadowOf(bjcx).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("DX20240003", text(bjcx, R.id.bjcx_et_no));
	}

	/** 公告加载更多：多于 20 条时，下一页只追加新的行，不重复。 */
	@Test
	public void announcementsLoadMore_addsEachRowOnce() {
		List<Map<String, Object>> news = server.store().list("news");
		// Twenty-one announcements with ids 401 to 4021 and dates one day apart are added to the
		// four already there, making 25: a first page of 20, then 5 more. A total of 25 rather
		// than 40 after loading shows that no row was added twice.
		for (int i = 1; i <= 21; i++) {
			Map<String, Object> n = new LinkedHashMap<String, Object>();
			n.put("ID", "40" + i);
			n.put("TITLE", "公告" + i);
			n.put("CONTENT", "<p>内容" + i + "</p>");
			n.put("ADD_DATE", 1710000000000L + i * 86400000L);
			news.add(n);
		}
		PublicAnnouncementActivity list = open(PublicAnnouncementActivity.class);
		ListView lv = rowOf(list, R.id.public_announcementlist, R.id.publiAnnounceTextNname, "公告21");
		assertEquals(20, lv.getAdapter().getCount() - 2);
		// The footer is the adapter's last position; its first child is the clickable "load more"
		// text.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		click(((ViewGroup) footer).getChildAt(0)); // “加载更多”
		waitFor(() -> lv.getAdapter().getCount() - 2 > 20);
		assertEquals(25, lv.getAdapter().getCount() - 2);
		rowOf(list, R.id.public_announcementlist, R.id.publiAnnounceTextNname, "用户注册协议");
	}

	/** 后台替身对 path 的回答（调用者交给下一屏的正文）。 */
	static String body(String path) throws Exception {
		try (Scanner in = new Scanner(new URL(server.baseUrl() + path).openStream(), "UTF-8")) {
			// The \A delimiter makes Scanner return the whole stream as one token; an empty body
			// would make next() throw NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** 等列表 listId 画出 rowText（在行的 textId 视图中）那一行。 */
	static ListView rowOf(Activity a, int listId, int textId, String rowText) {
		// The list is looked up again on every poll because the view may not exist when the wait
		// starts.
		waitFor(() -> a.findViewById(listId) != null && position((ListView) a.findViewById(listId), textId, rowText) >= 0);
		return (ListView) a.findViewById(listId);
	}

	static int position(ListView lv, int textId, String rowText) {
		// Every position, header and footer included, gets a fresh view from the adapter with no
		// recycled view, so rows that are off screen are checked too; a missing adapter gives -1.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv).findViewById(textId);
			if (v != null && rowText.equals(((TextView) v).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** 点列表里的那一行（防连点的时钟先拨过）。 */
	static void tap(ListView lv, int textId, String rowText) {
		// rowText must already be present: a position of -1 would be passed to getView.
		int p = position(lv, textId, rowText);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
	}

	/** 登录密码带 & 与 # 也能查到办件。 */
	@Test
	public void caseLookUp_passwordWithSymbols() {
		// The password contains & and #, which must survive being sent so the lookup still
		// matches.
		server.store().userByName("zhangsan01").put("password", "ab&c#1");
		BJCXActivity bjcx = open(BJCXActivity.class);
		type(bjcx, R.id.bjcx_et_no, "DX20240008");
		type(bjcx, R.id.bjcx_et_password, "ab&c#1");
		click(bjcx, "查询");
		assertEquals("DX20240008", text(next(bjcx, SearchResultActivity.class), R.id.search_bypz_et_no));
	}

	/** 审批公示四个标签（各 40 条）：取不到的一页下次再取，翻完即止；下拉刷新或再点标签后从第 2 页接着翻。 */
	@Test
	public void publicityTabsLoadEachPageOnce() throws Exception {
		// The four arrays are parallel: index t pairs a publicity state with the case it is copied
		// from, its tab and its list id.
		String[] states = { "批准", "不予批准", "公示中", "已撤销" };
		String[] seeds = { "9007", "9008", "9002", "9009" };
		int[] tabs = { R.id.spgs_tv_tab1, R.id.spgs_tv_tab2, R.id.spgs_tv_tab3, R.id.spgs_tv_tab4 };
		int[] lists = { R.id.spgs_ypz_list, R.id.spgs_bypz_listview, R.id.spgs_gsz_listView, R.id.spgs_ycx_listview };
		for (int t = 0; t < 4; t++) {
			// Forty records per state make exactly two pages of 20.
			fill(states[t], seeds[t], 40);
		}
		SPGSActivity spgs = open(SPGSActivity.class);
		for (int t = 0; t < 4; t++) {
			click(spgs, tabs[t]);
			int id = lists[t];
			// Waits until the first page is shown and no app thread is still busy, so a late
			// first-page answer cannot land after the paging below.
			waitFor(() -> rows(spgs, id) == 20 && !appThreadsBusy()); // 第 1 页的几次请求都已答完
			shadowOf(Looper.getMainLooper()).idle();
			ListView lv = spgs.findViewById(id);
			TextView footer = footer(lv);
			// With the connection failing, a load-more click must only toast and leave the footer
			// text as it was. After U.HOST is restored, the next click must fetch page 2 and not
			// skip it.
			U.HOST = "http://127.0.0.1:1/hz_root"; // 网络不通
			ShadowToast.reset();
			click(footer);
			waitFor(() -> ShadowToast.shownToastCount() > 0);
			U.HOST = server.baseUrl();
			assertEquals("加载更多", footer.getText().toString());
			click(footer);
			waitFor(() -> rows(spgs, id) == 40);
			// After 40 of 40 rows the footer is hidden.
			assertEquals(View.GONE, footer.getVisibility());
			// Pulling to refresh drops back to 20 rows and the next load again reaches 40;
			// clicking the tab again must reset in the same way.
			pull(lv);
			waitFor(() -> rows(spgs, id) == 20);
			click(footer);
			waitFor(() -> rows(spgs, id) == 40);
			click(spgs, tabs[t]);
			waitFor(() -> rows(spgs, id) == 20);
			click(footer);
			waitFor(() -> rows(spgs, id) == 40);
		}
	}

	/** 已批准标签：加载更多、下拉刷新、打开时取回空的回答，加载框都关掉。 */
	@Test
	public void approvedTabClosesLoadingOnEmptyAnswers() throws Exception {
		fill("批准", "9007", 40);
		SPGSActivity spgs = open(SPGSActivity.class);
		waitFor(() -> rows(spgs, R.id.spgs_ypz_list) == 20);
		for (Map<String, Object> a : server.store().apps) {
			// Every approved case is turned into an unsubmitted one, so each later request for the
			// approved tab gets an empty answer. Load more, refresh and a fresh screen must each
			// still close their loading dialog.
			a.put("insState", "批准".equals(a.get("insState")) ? "未提交" : a.get("insState"));
		}
		ListView lv = spgs.findViewById(R.id.spgs_ypz_list);
		click(footer(lv));
		Dialog more = ShadowDialog.getLatestDialog();
		waitFor(() -> !more.isShowing());
		pull(lv);
		Dialog refresh = ShadowDialog.getLatestDialog();
		waitFor(() -> !refresh.isShowing());
		open(SPGSActivity.class);
		Dialog first = ShadowDialog.getLatestDialog();
		waitToast("内容为空");
		waitFor(() -> !first.isShowing());
	}

	/** 后台替身里加上 state 状态的公示（照 seed 那一件复制），使共有 total 件。 */
	static void fill(String state, String seed, int total) throws Exception {
		// Page 1 of this state is fetched to read "count"; copies are then added from that number
		// up to total. For example, a count of 1 with a total of 40 adds 39 copies, with ids
		// seed-1 to seed-39. Without a "count" match the loop starts at 0.
		String first = body("/mpc/wsgslist?insState=" + URLEncoder.encode(state, "UTF-8") + "&page=1&vmcityout=dxaldq");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"count\":(\\d+)").matcher(first);
		for (int i = m.find() ? Integer.parseInt(m.group(1)) : 0; i < total; i++) {
			Map<String, Object> a = new LinkedHashMap<String, Object>(app(seed));
			a.put("insId", seed + "-" + i);
			a.put("runnumber", "DX" + seed + i);
			server.store().apps.add(a);
		}
	}

	/** 列表里的条目数（不含头尾）。 */
	static int rows(Activity a, int listId) {
		ListView lv = a.findViewById(listId);
		// Subtracts the header and footer; a list or adapter that does not exist yet counts as 0.
		return lv == null || lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
	}

	/** DragListView 的尾部“加载更多”。 */
	static TextView footer(ListView lv) {
		return (TextView) ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
	}

	/** 滑回列表顶部，下拉后松手。 */
	static void pull(ListView lv) {
		lv.scrollListBy(-10000);
		// All three events share one timestamp: down at y 0, then move and up at y 600, each at x
		// 10, a 600-pixel pull.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			MotionEvent ev = MotionEvent.obtain(t, t, e[0], 10, e[1], 0);
			lv.onTouchEvent(ev);
			ev.recycle();
		}
		// Idling runs whatever the release triggered, such as starting the refresh.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 政策法规正好 40 条：加载失败的第 2 页再点时仍取第 2 页，取完关闭加载更多；下拉刷新回到第 1 页并重新打开。 */
	@Test
	public void policiesPaging() {
		List<Map<String, Object>> policies = server.store().list("policies");
		// Thirty-seven copies of the first policy; with those already stored, the list is expected
		// to hold 40, two full pages.
		for (int i = 1; i <= 37; i++) {
			Map<String, Object> p = new LinkedHashMap<String, Object>(policies.get(0));
			p.put("id", "6" + i);
			p.put("c_title", "法规" + i);
			policies.add(p);
		}
		ZCFGActivity zcfg = open(ZCFGActivity.class);
		ListView lv = zcfg.findViewById(R.id.zcfg_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - 2 == 20);
		View more = ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
		// The host is saved so it can be put back after the failed load.
		String host = U.HOST;
		U.HOST = "http://127.0.0.1:1/hz_root"; // 加载更多时连不上
		click(more);
		waitToast(context().getString(R.string.neterr));
		assertEquals("加载更多", ((TextView) more).getText().toString());
		U.HOST = host;
		click(more);
		waitFor(() -> lv.getAdapter().getCount() - 2 == 40);
		assertEquals(View.GONE, more.getVisibility());
		((DragListViewListener) ReflectionHelpers.getField(lv, "mListener")).onRefresh();
		waitFor(() -> lv.getAdapter().getCount() - 2 == 20);
		assertEquals(View.VISIBLE, more.getVisibility());
		click(more);
		waitFor(() -> lv.getAdapter().getCount() - 2 == 40);
	}

	/** 政策法规正文取不到：提示网络异常并关掉加载框。 */
	@Test
	public void policyDetailNetworkFailure_closesDialog() {
		U.HOST = "http://127.0.0.1:1/hz_root";
		open(ZCFGDetailActivity.class, new Intent(context(), ZCFGDetailActivity.class).putExtra("id", "502")
				.putExtra("i_wailian", "否").putExtra("c_address", ""));
		waitToast(context().getString(R.string.neterr));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * 审批公示查询的翻页：正好 20 条时加载更多关闭；少结果的查询之后，多结果的查询仍能加载更多；每页之后尾部复原；
	 * 刷新与新的查询都从第 1 页重来；取失败的那一页再取仍是那一页；滚动时复用的行显示它自己的数据。
	 */
	@Test
	public void publicitySearchPages() throws Exception {
		// Besides the seeded ones, 17 copies give the "户口" query 20 results and 39 copies give the
		// "身份证" query 41, numbered from 10 up.
		copies("9008", "DX2024H", 17); // “户口”：共 20 条
		copies("9007", "DX2024S", 39); // “身份证”：共 41 条
		SearchSPGSActivity search = open(SearchSPGSActivity.class);
		ListView lv = search.findViewById(R.id.search_spgs_listview);
		type(search, R.id.spgs_ypz_search_tv_event, "户口");
		click(search, R.id.spgs_ypz_search_btn);
		waitFor(() -> rows(lv) == 20);
		TextView more = footer(lv);
		click(more);
		waitFor(() -> more.getVisibility() == View.GONE);

		type(search, R.id.spgs_ypz_search_tv_event, "身份证");
		click(search, R.id.spgs_ypz_search_btn);
		// Waiting for DX20240002 in the first row after the header shows that the new query has
		// replaced the old results.
		waitFor(() -> position(lv, R.id.search_spgs_gsz_tv_no, "DX20240002") == 1);
		assertEquals(View.VISIBLE, more.getVisibility());
		// After each scroll, every visible row that holds a JSONObject must contain a view showing
		// that object's runnumber; otherwise a recycled view is still showing its old row.
		for (int i = 0; i < 10; i++) { // 往下滚：移出去的行给新露出来的行复用
			lv.scrollListBy(100);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < lv.getChildCount(); c++) {
				Object row = lv.getItemAtPosition(lv.getFirstVisiblePosition() + c);
				if (row instanceof JSONObject) {
					assertTrue(byText(lv.getChildAt(c), ((JSONObject) row).getString("runnumber")) != null);
				}
			}
		}
		click(more);
		waitFor(() -> rows(lv) == 40);
		assertEquals("加载更多", more.getText().toString());

		lv.setSelection(0); // 回到顶部再下拉
		pull(lv);
		waitFor(() -> rows(lv) == 20);
		click(more);
		waitFor(() -> rows(lv) > 20);
		assertEquals(40, rows(lv));
		// Position 40 is the last row of page 2, with the header at 0; its runnumber must be
		// DX2024S47, and the one page-3 row at 41 must be DX2024S48.
		assertEquals("DX2024S47", ((JSONObject) lv.getItemAtPosition(40)).getString("runnumber"));

		U.HOST = "http://127.0.0.1:1/hz_root"; // 网络断了
		click(more);
		waitToast(context().getString(R.string.neterr));
		U.HOST = server.baseUrl();
		// A failed page leaves the footer visible so the same page can be asked for again.
		assertEquals(View.VISIBLE, more.getVisibility());
		click(more);
		waitFor(() -> rows(lv) > 40);
		assertEquals("DX2024S48", ((JSONObject) lv.getItemAtPosition(41)).getString("runnumber"));
		assertEquals(View.GONE, more.getVisibility());

		type(search, R.id.spgs_ypz_search_tv_event, "身份证");
		click(search, R.id.spgs_ypz_search_btn);
		// Repeating the same search starts again from page 1, so the 41 rows shrink back to 20.
		waitFor(() -> rows(lv) < 41);
		assertEquals(20, rows(lv));

		item("cyls", "餐饮&零售许可");
		item("cyfw", "餐饮服务许可");
		// The & in the term must be sent as part of the title; only the "餐饮&零售许可" case may match,
		// giving one row.
		type(search, R.id.spgs_ypz_search_tv_event, "餐饮&零售");
		click(search, R.id.spgs_ypz_search_btn);
		waitFor(() -> rows(lv) < 20);
		assertEquals(1, rows(lv));
	}

	/** 申请日期：日期框关掉不选，再点一次仍会打开。 */
	@Test
	public void publicitySearchDateOpensAgain() {
		SearchSPGSActivity search = open(SearchSPGSActivity.class);
		View date = search.findViewById(R.id.spgs_ypz_search_tv_apply_time);
		press(date);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof DatePickerDialog && first.isShowing());
		first.cancel();
		press(date);
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 政策法规查询：标题带 & 照样按整段标题查；少结果的查询之后多结果的查询仍能加载更多，每页之后尾部复原。 */
	@Test
	public void policySearchPages() {
		List<Map<String, Object>> policies = server.store().list("policies");
		// Two "安全" titles, one with &, plus 41 "营商规定" policies numbered 10 to 50: three pages for
		// the second query.
		policies.add(policy("601", "安全&消防管理办法"));
		policies.add(policy("602", "安全生产条例"));
		for (int i = 10; i < 51; i++) {
			policies.add(policy("7" + i, "营商规定" + i));
		}
		SearchZCFGResultActivity search = open(SearchZCFGResultActivity.class);
		type(search, R.id.search_zcfg_et_title, "安全&消防");
		click(search, "查询");
		ListView lv = rowOf(search, R.id.search_zcfg_result_listview, R.id.zcfg_tv_name, "安全&消防管理办法");
		assertEquals(1, rows(lv));
		TextView more = footer(lv);
		click(more);
		// With a single result, load more finds nothing and hides the footer.
		waitFor(() -> more.getVisibility() == View.GONE);

		type(search, R.id.search_zcfg_et_title, "营商规定");
		click(search, "查询");
		waitFor(() -> rows(lv) == 20);
		assertEquals(View.VISIBLE, more.getVisibility());
		click(more);
		waitFor(() -> rows(lv) == 40);
		assertEquals("加载更多", more.getText().toString());
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	/** 公示的办件 insId 的 n 个副本（编号 prefix10、prefix11……）。 */
	private static void copies(String insId, String prefix, int n) {
		for (int i = 10; i < 10 + n; i++) {
			Map<String, Object> a = new LinkedHashMap<String, Object>(app(insId));
			// The new insId comes from the current store size, so each copy differs; a store of 30
			// gives "9130".
			a.put("insId", String.valueOf(9100 + server.store().apps.size()));
			a.put("runnumber", prefix + i);
			server.store().apps.add(a);
		}
	}

	/** 一个新事项 name（照户口迁入登记的部门），及它的一件公示中的办件。 */
	private static void item(String key, String name) {
		// The new process copies the hkqr process under a new key and name; the case copied from
		// 9003 is linked to it through processKey.
		Map<String, Object> p = new LinkedHashMap<String, Object>(server.store().process("hkqr"));
		p.put("processKey", key);
		p.put("processName", name);
		server.store().list("processes").add(p);
		Map<String, Object> a = new LinkedHashMap<String, Object>(app("9003"));
		a.put("insId", String.valueOf(9100 + server.store().apps.size()));
		a.put("processKey", key);
		server.store().apps.add(a);
	}

	private static Map<String, Object> policy(String id, String title) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("id", id);
		p.put("c_title", title);
		p.put("c_symbol", "");
		p.put("d_publishTime", "2024-01-01");
		p.put("i_wailian", "否");
		p.put("c_address", "");
		return p;
	}

	/** 头部、尾部之外的行数。 */
	private static int rows(ListView lv) {
		// Same count as the Activity overload, for a list already in hand.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
	}

	/** 手指在 v 上按下又抬起。 */
	private static void press(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// The touch lands at (10, 0) in the view's own coordinates, and the main looper is idled
		// after each event so the view can react in between.
		MotionEvent ev = MotionEvent.obtain(t, t, action, 10, 0, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
