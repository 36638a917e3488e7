/*
 * Walks the My Applications screens along the normal path for each status, using the demo user's
 * seeded applications 9001 to 9008 with matching run numbers DX20240001 to DX20240008. Each test
 * signs in, opens a status list, finds a row by its run number, and presses a row button. It then
 * checks the next screen, the intent that was started, or what the server store recorded. upload()
 * and fillComplaint() are shared with MyApplyFaultsTest, which uses them to seed an attachment and
 * to fill the complaint form.
 */
package com.briverex.dxalzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briverex.dxalzwt.activity.ApplyFormActivity;
import com.briverex.dxalzwt.activity.BYPZActivity;
import com.briverex.dxalzwt.activity.BYPZGZDActivity;
import com.briverex.dxalzwt.activity.BZCLActivity;
import com.briverex.dxalzwt.activity.DSFActivity;
import com.briverex.dxalzwt.activity.DSHActivity;
import com.briverex.dxalzwt.activity.GongShiActivity;
import com.briverex.dxalzwt.activity.LiuChengActivity;
import com.briverex.dxalzwt.activity.MaterialGZDActivity;
import com.briverex.dxalzwt.activity.MyApplyActivity;
import com.briverex.dxalzwt.activity.MyTongJiActivity;
import com.briverex.dxalzwt.activity.NormalGetMethodActivity;
import com.briverex.dxalzwt.activity.PYActivity;
import com.briverex.dxalzwt.activity.SLGZDActivity;
import com.briverex.dxalzwt.activity.TouSuActivity;
import com.briverex.dxalzwt.activity.TouSuResultActivity;
import com.briverex.dxalzwt.activity.WTJActivity;
import com.briverex.dxalzwt.activity.XiuGaiGetMethodActivity;
import com.briverex.dxalzwt.activity.YPZActivity;
import com.briverex.dxalzwt.activity.ZZBLActivity;
import com.briverex.dxalzwt.activity.ZiXunActivity;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;

/**
 * 我的申报与各状态的申请：未提交、待审核、正在办理、补正、待收费、已批准、
 * 不予批准。演示用户在每个状态各有一件申请（种子）。
 */
@RunWith(AppTestRunner.class)
public class MyApplyTest extends MyApplyTestBase {

	@Test
	public void overview() {
		signIn();
		MyApplyActivity my = open(MyApplyActivity.class); // MyInfoFragment 的“我的申报”
		waitFor(() -> text(my, R.id.my_shenbao_tv_bzcl).equals("2")); // 补正 + 补正反馈
		// Every other status has exactly one seeded item, so each of these counts reads 1.
		int[] ones = { R.id.my_shenbao_tv_wtj, R.id.my_shenbao_tv_dsh, R.id.my_shenbao_tv_dsf, R.id.my_shenbao_tv_zzbl,
				R.id.my_shenbao_tv_ypz, R.id.my_shenbao_tv_bypz };
		for (int id : ones) {
			assertEquals("1", text(my, id));
		}
		click(my, "我的统计");
		MyTongJiActivity chart = next(my, MyTongJiActivity.class);
		LinearLayout ll = chart.findViewById(R.id.tongji_ll);
		// The chart is added to tongji_ll only after its data arrives, so the test waits for a
		// single child before checking that it is a GraphicalView.
		waitFor(() -> ll.getChildCount() == 1);
		assertTrue(ll.getChildAt(0) instanceof GraphicalView);
	}

	@Test
	public void drafts() {
		signIn();
		WTJActivity wtj = open(WTJActivity.class);
		View row = row(wtj, R.id.wtj_tv_no, "DX20240001");
		assertEquals("居民身份证申领", text(row, R.id.wtj_tv_event));
		assertEquals("未提交", text(row, R.id.wtj_tv_state));
		click(row, R.id.wtj_btn_xiugai);
		// The edit button first asks for confirmation, and the form opens only after it is
		// accepted.
		confirm();
		ApplyFormActivity form = next(wtj, ApplyFormActivity.class);
		// The form receives flag xg, and the text saved in the draft appears once it has loaded.
		assertEquals("xg", form.getIntent().getStringExtra("flag"));
		waitFor(() -> byText(form.getWindow().getDecorView(), "首次申领") != null); // 草稿里存的内容

		click(row, R.id.wtj_btn_delete);
		confirm();
		waitToast("删除成功");
		// After deletion the record is gone from the store and the list adapter is empty, so the
		// list does not keep a stale row.
		assertEquals(null, app("9001"));
		assertEquals(0, ((android.widget.ListView) wtj.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void pending() {
		signIn();
		DSHActivity dsh = open(DSHActivity.class);
		View row = row(dsh, R.id.dsh_tv_no, "DX20240002");
		click(row, R.id.dsh_btn_clgzd);
		MaterialGZDActivity notice = next(dsh, MaterialGZDActivity.class);
		assertEquals("DX20240002", text(notice, R.id.materialgzd_et_no));
		assertEquals("大兴安岭地区公安局", text(notice, R.id.materialgzd_tv_receiver_company));

		click(row, R.id.dsh_btn_get_method);
		NormalGetMethodActivity method = next(dsh, NormalGetMethodActivity.class);
		assertTrue(text(method, R.id.tv_get_method).contains("自行打印"));
		click(method, "修改");
		XiuGaiGetMethodActivity edit = next(method, XiuGaiGetMethodActivity.class);
		assertTrue(((RadioButton) edit.findViewById(R.id.xiugai_rb_print)).isChecked());
		// The saved choice is print-it-yourself; switching to the live option and submitting
		// stores gain_type get.
		edit.findViewById(R.id.xiugai_rb_live).performClick();
		click(edit.findViewById(R.id.btn_live_submit));
		waitToast("修改成功");
		assertEquals("get", field(app("9002"), "gain_type"));

		click(row, R.id.dsh_btn_delete);
		confirm();
		waitToast("撤销成功");
		// Cancelling keeps the record and sets its insState to 已撤销.
		assertEquals("已撤销", field(app("9002"), "insState"));
	}

	@Test
	public void inProgress() {
		signIn();
		ZZBLActivity zzbl = open(ZZBLActivity.class);
		View row = row(zzbl, R.id.zzbl_tv_no, "DX20240004");
		assertEquals("大兴安岭地区公安局", text(row, R.id.zzbl_tv_dept));
		click(row, R.id.zzbl_btn_cklc);
		LinearLayout nodes = next(zzbl, LiuChengActivity.class).findViewById(R.id.ll);
		assertEquals("受理(已办完)", ((TextView) nodes.getChildAt(2)).getText().toString());
		assertEquals("审核(正在办理中)", ((TextView) nodes.getChildAt(4)).getText().toString());

		click(row, R.id.zzbl_btn_slgzd);
		SLGZDActivity notice = next(zzbl, SLGZDActivity.class);
		assertEquals("10个工作日", text(notice, R.id.slgzd_tv_cnsx));
		waitFor(() -> byText(notice.findViewById(R.id.ll_main), "首次申领") != null);

		click(row, R.id.zzbl_btn_zixun);
		confirm(); // 咨询提示 → 下一步
		ZiXunActivity ask = next(zzbl, ZiXunActivity.class);
		assertEquals("户口迁出登记", text(ask, R.id.zx_et_sqmc));
		type(ask, R.id.zx_et_name, "张三");
		type(ask, R.id.zx_et_sfzh, "232700199001011234");
		type(ask, R.id.zx_et_address, "加格达奇区人民路1号");
		type(ask, R.id.zx_et_phone, "13800000001");
		type(ask, R.id.zx_et_zxzt, "迁出进度");
		type(ask, R.id.zx_et_content, "何时办结");
		// Requesting the SMS code adds one entry to the server's sms list, and its yzm field is
		// typed back as the verification code.
		click(ask.findViewById(R.id.register_tv_verify1));
		List<Map<String, Object>> sms = server.store().sms;
		waitFor(() -> sms.size() == 1);
		type(ask, R.id.register_et_verify1, field(sms.get(0), "yzm"));
		click(ask.findViewById(R.id.apply_event_list_item_btn_online1));
		Intent result = started(ask);
		Map<String, Object> c = server.store().consults.get(0);
		// The consult carries the item's department and process key, and the result screen
		// receives the same searchNum the server stored.
		assertEquals("101", field(c, "apply_department_id"));
		assertEquals("hkqc", field(c, "processKey"));
		assertEquals("迁出进度", field(c, "apply_title"));
		assertTrue(result.getComponent().getClassName().endsWith("ZiXunResultActivity"));
		assertEquals(field(c, "searchNum"), result.getStringExtra("searchNum"));
	}

	@Test
	public void correction() {
		signIn();
		BZCLActivity bzcl = open(BZCLActivity.class);
		View row = row(bzcl, R.id.bzcl_tv_no, "DX20240005");
		click(row, R.id.bzcl_btn_bzxg);
		// The edit button starts ApplyFormActivity with flag bzxg, the node name, the run number
		// and the insId, so the form reopens this item.
		Intent edit = started(bzcl);
		assertEquals(ApplyFormActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("bzxg", edit.getStringExtra("flag"));
		assertEquals("受理", edit.getStringExtra("nodeName"));
		assertEquals("DX20240005", edit.getStringExtra("runnumber"));
		assertEquals("9005", edit.getStringExtra("insId"));

		click(row, R.id.bzcl_btn_bztj);
		confirm();
		// After the submit is confirmed the item moves to 补正反馈, the state in which DX20240006 is
		// seeded.
		waitFor(() -> "补正反馈".equals(field(app("9005"), "insState")));
	}

	@Test
	public void awaitingFees() {
		signIn();
		// The sheet lists uploads whose flow_ins_id matches, so one is seeded for 9003 before the
		// screen opens.
		server.store().uploads.add(upload("9003"));
		DSFActivity dsf = open(DSFActivity.class);
		View row = row(dsf, R.id.dsf_tv_no, "DX20240003");
		assertEquals("户口迁入登记", text(row, R.id.dsf_tv_event));
		assertEquals("2024年3月3日", text(row, R.id.dsh_tv_time));
		click(row, R.id.dsf_btn_gongshi);
		GongShiActivity sheet = next(dsf, GongShiActivity.class);
		assertEquals("DX20240003", text(sheet, R.id.gs_tv_sqbh));
		assertEquals("收费", text(sheet, R.id.gs_tv_dqyw));
		View files = sheet.findViewById(R.id.ll_gongshi);
		assertEquals(View.VISIBLE, files.getVisibility());
		assertNotNull(byText(files, "受理通知书.txt"));

		click(row, R.id.dsf_btn_shoufei);
		// Confirming the fee prompt starts an ACTION_VIEW intent for the payment site instead of
		// an app screen.
		confirm();
		Intent site = started(dsf);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.feepay.example", site.getDataString());
	}

	@Test
	public void approved() {
		signIn();
		app("9007").put("pyNum", 0); // 还没评议
		YPZActivity ypz = open(YPZActivity.class);
		View row = row(ypz, R.id.ypz_tv_no, "DX20240007");
		assertEquals("评议", text(row, R.id.ypz_btn_pingyi));
		click(row, R.id.ypz_btn_pingyi);
		PYActivity review = next(ypz, PYActivity.class);
		int[] choices = { R.id.rb_spxl_g, R.id.rb_fwtd_z, R.id.rb_fsmq_mq, R.id.rb_bzclcs_1, R.id.rb_sffs_f, R.id.rb_lzwt_f };
		for (int id : choices) {
			review.findViewById(id).performClick();
		}
		click(review, "提交评议");
		waitToast("评议成功");
		Map<String, Object> v = server.store().reviews.get(0);
		assertEquals("9007", field(v, "pyInsid"));
		// With the six options picked above, the stored scores are 10, 5, 20, 10, 30 and 10, in
		// the order of the joined fields.
		assertEquals("10|5|20|10|30|10", String.join("|", field(v, "py_spxl"), field(v, "py_fwtd"),
				field(v, "py_gzdwzx"), field(v, "py_sbgczbzclcs"), field(v, "py_sbgcsffs"), field(v, "py_sfczlzwt")));

		// After the review the list screen is started again, and that new instance shows the item
		// as reviewed.
		YPZActivity again = next(ypz, YPZActivity.class); // 评议后列表重新载入
		row = row(again, R.id.ypz_tv_no, "DX20240007");
		assertEquals("已评议", text(row, R.id.ypz_btn_pingyi));
		click(row, R.id.ypz_btn_tousu);
		TouSuActivity complaint = next(again, TouSuActivity.class);
		assertEquals("DX20240007", text(complaint, R.id.ts_et_sqbh));
		fillComplaint(complaint);
		click(complaint, "提交");
		TouSuResultActivity done = next(complaint, TouSuResultActivity.class);
		Map<String, Object> c = server.store().complaints.get(0);
		assertEquals("DX20240007|101|rule|办理太慢", String.join("|", field(c, "apply_runnumber"),
				field(c, "apply_department_id"), field(c, "apply_type"), field(c, "apply_title")));
		// The result screen shows the count the server stored for this complaint.
		assertEquals("投诉编号是：" + field(c, "count"), text(done, R.id.tousu_result_no));
	}

	@Test
	public void refused() {
		signIn();
		BYPZActivity bypz = open(BYPZActivity.class);
		View row = row(bypz, R.id.bypz_tv_no, "DX20240008");
		click(row, R.id.bypz_btn_bypzgzd);
		BYPZGZDActivity notice = next(bypz, BYPZGZDActivity.class);
		assertEquals("DX20240008", text(notice, R.id.bypzgzd_tv_sqbh));
		assertEquals("10个工作日", text(notice, R.id.bypzgzd_tv_cnsj));
		View form = notice.findViewById(R.id.ll_main);
		// The notice form fills in later, so the test waits for the 原件 box to exist before reading
		// the checkboxes.
		waitFor(() -> byText(form, "原件") != null);
		assertTrue(((CheckBox) byText(form, "原件")).isChecked()); // 申请时勾选的
		assertFalse(((CheckBox) byText(form, "复印件")).isChecked());

		click(row, R.id.bypz_btn_gongshi);
		GongShiActivity sheet = next(bypz, GongShiActivity.class);
		assertEquals("不予批准", text(sheet, R.id.gs_tv_dqyw));
		assertEquals("户口迁入登记", text(sheet, R.id.gs_tv_spsx));
	}

	/** 申请人为此件上传过、公示单列出的一个附件。 */
	static Map<String, Object> upload(String insId) {
		// file_real_name is the name the sheet lists and the name the download saves under, which
		// is why the download test looks for 受理通知书.txt.
		Map<String, Object> f = new java.util.LinkedHashMap<String, Object>();
		f.put("file_name", "u1.txt");
		f.put("file_real_name", "受理通知书.txt");
		f.put("ftp_path", "/cl/m1");
		f.put("menu_id", "M1");
		f.put("flow_ins_id", insId);
		// bytes is the content served for this attachment, and the download test compares the
		// saved file with it.
		f.put("bytes", "受理通知".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Fills every text field of the complaint form with valid values, so a test can clear or
	 * change one field to trigger a single rule. The complaint type is not touched, and submitted
	 * complaints arrive with type rule.
	 */
	static void fillComplaint(Activity a) {
		type(a, R.id.ts_et_name, "张三");
		type(a, R.id.ts_et_sfzh, "232700199001011234");
		type(a, R.id.ts_et_phone, "13800000001");
		type(a, R.id.ts_et_email, "zhangsan@example.com");
		type(a, R.id.ts_et_address, "加格达奇区人民路1号");
		type(a, R.id.ts_et_theme, "办理太慢");
		type(a, R.id.ts_et_content, "等待时间过长");
	}
}
