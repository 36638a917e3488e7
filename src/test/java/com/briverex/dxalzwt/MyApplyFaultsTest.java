/*
 * Runs the My Applications screens through their failure and edge paths against the test server's
 * store. Each test signs in first, opens an activity, acts on its widgets through the base class
 * helpers, and then checks a toast or the fields the server stored. Some tests change seeded
 * records before a screen opens, so that the screen loads that state: removing the draft, setting
 * or dropping pyNum, copying an item, or adding an upload. Two tests point U.HOST at an
 * unreachable local port to force network errors.
 */
package com.briverex.dxalzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.briverex.dxalzwt.activity.BYPZActivity;
import com.briverex.dxalzwt.activity.BZCLActivity;
import com.briverex.dxalzwt.activity.DSHActivity;
import com.briverex.dxalzwt.activity.GongShiActivity;
import com.briverex.dxalzwt.activity.MyApplyActivity;
import com.briverex.dxalzwt.activity.NormalGetMethodActivity;
import com.briverex.dxalzwt.activity.PYActivity;
import com.briverex.dxalzwt.activity.PostGetMethodActivity;
import com.briverex.dxalzwt.activity.TouSuActivity;
import com.briverex.dxalzwt.activity.XiuGaiGetMethodActivity;
import com.briverex.dxalzwt.activity.YPZActivity;
import com.briverex.dxalzwt.activity.ZZBLActivity;
import com.briverex.dxalzwt.util.U;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * 我的申报里各工作所依赖的规则与出错的路径：邮寄方式的勾选与必填项、空状态与网络失败、
 * 评议与投诉的拒绝、补正反馈的按钮、公示附件的下载。
 */
@RunWith(AppTestRunner.class)
public class MyApplyFaultsTest extends MyApplyTestBase {

	@Test
	public void postMethod_ticksSavedContent_refusesEmptyPostcode_thenStoresChange() {
		signIn();
		// The record for insId 9004 is kept so that its stored fields can be read again after each
		// submit.
		Map<String, Object> a = app("9004");
		ZZBLActivity zzbl = open(ZZBLActivity.class);
		// Finds the list row whose number view reads DX20240004 and presses the get-method button
		// inside that row.
		click(row(zzbl, R.id.zzbl_tv_no, "DX20240004"), R.id.zzbl_btn_getmethod);
		PostGetMethodActivity post = next(zzbl, PostGetMethodActivity.class);
		assertEquals("申报材料退回邮寄", text(post, R.id.post_get_method_tv_content));
		assertEquals("张三", text(post, R.id.post_get_method_tv_receiver));
		click(post, "修改");
		XiuGaiGetMethodActivity edit = next(post, XiuGaiGetMethodActivity.class);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_post).getVisibility());
		CheckBox returned = edit.findViewById(R.id.xiugai_cb_sbclzfhyj);
		CheckBox permit = edit.findViewById(R.id.xiugai_cb_xzxkws);
		// The saved content holds only the returned-materials entry, so only that box starts
		// ticked; the permit box is ticked later to add a second entry.
		assertTrue(returned.isChecked());
		assertFalse(permit.isChecked());

		// An empty postcode is refused with a toast, and the stored postcode stays at the seeded
		// 165000.
		type(edit, R.id.xiugai_et_postcode, "");
		click(edit.findViewById(R.id.btn_post_submit));
		waitToast("邮政编码不能为空");
		assertEquals("165000", field(a, "post_postcode"));

		type(edit, R.id.xiugai_et_postcode, "165001");
		// Ticking the permit box adds its label, so the stored content becomes both labels joined
		// by a comma.
		permit.performClick();
		click(edit.findViewById(R.id.btn_post_submit));
		waitToast("修改成功");
		// Joining gain_type, postcode and content with | checks all three values in one assertion.
		assertEquals("post|165001|申报材料退回邮寄,行政许可文书", String.join("|", field(a, "gain_type"),
				field(a, "post_postcode"), field(a, "post_apply_content")));
	}

	@Test
	public void emptyState_opensNothing_andNetworkFailure_showsNetErr() {
		signIn();
		// Removing the only draft brings the draft count to 0, and that count makes its row refuse
		// to open.
		server.store().apps.remove(app("9001")); // 没有草稿
		MyApplyActivity my = open(MyApplyActivity.class);
		// Waiting for the correction count to reach 2 makes sure the counts have loaded before the
		// zero is read.
		waitFor(() -> text(my, R.id.my_shenbao_tv_bzcl).equals("2"));
		assertEquals("0", text(my, R.id.my_shenbao_tv_wtj));
		// With nothing to show, the tap only toasts, and the null check below confirms that no
		// activity was started.
		click((View) my.findViewById(R.id.my_shenbao_tv_wtj).getParent());
		waitToast("内容为空");
		assertNull(shadowOf(my).getNextStartedActivity());

		// Port 1 on localhost has no listener, so DSHActivity's load fails to connect and shows
		// the neterr string.
		U.HOST = "http://127.0.0.1:1/hz_root"; // 没有服务器
		open(DSHActivity.class);
		waitToast(context().getString(R.string.neterr));
	}

	@Test
	public void reviewWithoutScores_andSecondComplaint_areRefused() {
		signIn();
		// A pyNum of 0 marks 9008 as not yet reviewed.
		app("9008").put("pyNum", 0);
		PYActivity review = open(PYActivity.class, new Intent(context(), PYActivity.class).putExtra("insId", "9008"));
		// Submitting with no rating picked stops at the efficiency score, and nothing reaches the
		// server's review list.
		click(review, "提交评议");
		waitToast("请为审批效率打分");
		assertTrue(server.store().reviews.isEmpty());

		// The same intent is used for both complaints, so the second one targets the same run
		// number, DX20240008.
		Intent complain = new Intent(context(), TouSuActivity.class).putExtra("runnumber", "DX20240008")
				.putExtra("aeaaName", "户口迁入登记").putExtra("department_id", "101");
		TouSuActivity form = open(TouSuActivity.class, complain);
		MyApplyTest.fillComplaint(form);
		click(form, "提交");
		// Taking the started result intent confirms that the first complaint went through before
		// the repeat.
		started(form); // 投诉结果
		form = open(TouSuActivity.class, complain);
		MyApplyTest.fillComplaint(form);
		// The subject is changed so that identical text cannot be the reason for the refusal; the
		// store must still hold one complaint.
		type(form, R.id.ts_et_theme, "再次投诉");
		click(form, "提交");
		waitToast("事项已投诉过请勿重复投诉");
		assertEquals(1, server.store().complaints.size());
	}

	@Test
	public void correctionReturned_offersConsultAndMethodOnly() {
		signIn();
		BZCLActivity bzcl = open(BZCLActivity.class);
		View row = row(bzcl, R.id.bzcl_tv_no, "DX20240006");
		// DX20240006 is seeded in the correction-feedback state, while the correction test edits
		// and submits DX20240005.
		assertEquals("补正反馈", text(row, R.id.bzcl_tv_state));
		assertEquals(View.GONE, row.findViewById(R.id.bzcl_btn_bzxg).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.bzcl_btn_bztj).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.bzcl_btn_bzzx).getVisibility());
		// The get-method button still works in this state and opens the print-it-yourself method
		// screen.
		click(row, R.id.bzcl_btn_bzhq);
		NormalGetMethodActivity method = next(bzcl, NormalGetMethodActivity.class);
		assertTrue(text(method, R.id.tv_get_method).contains("自行打印"));
	}

	@Test
	public void publicitySheetWithoutType_downloadsAttachment() throws Exception {
		signIn();
		// External storage is marked mounted so that the download can write under the sdcard path,
		// into hz, using file_real_name.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Seeds one attachment for 9007 whose bytes are the UTF-8 text compared at the end.
		server.store().uploads.add(MyApplyTest.upload("9007"));
		YPZActivity ypz = open(YPZActivity.class);
		click(row(ypz, R.id.ypz_tv_no, "DX20240007"), R.id.ypz_btn_gongshi);
		GongShiActivity sheet = next(ypz, GongShiActivity.class);
		click(byText(sheet.findViewById(R.id.ll_gongshi), "下载"));
		File saved = new File(U.getSdcardPath() + "/hz/受理通知书.txt");
		waitToast("下载完成" + saved.getPath());
		assertEquals("受理通知", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	/** 违纪投诉先漏填内容被拦下，补上再提交：类型仍是违纪投诉，内容里的 # 与 & 原样送到。 */
	@Test
	public void complaintRetriedAfterEmptyContent_keepsTypeAndText() {
		signIn();
		TouSuActivity form = open(TouSuActivity.class, new Intent(context(), TouSuActivity.class)
				.putExtra("runnumber", "DX20240008").putExtra("aeaaName", "户口迁入登记").putExtra("department_id", "101"));
		MyApplyTest.fillComplaint(form);
		// Only the content is cleared, and the other fields stay filled, so the refusal comes from
		// the content rule alone.
		type(form, R.id.ts_et_content, "");
		click(form, "提交");
		waitToast("您的投诉内容不能为空");
		// In form data & separates parameters and in a URL # starts a fragment, so getting this
		// text back whole shows it was encoded all the way through.
		type(form, R.id.ts_et_content, "3#窗口等了2小时 & 无人接待");
		click(form, "提交");
		started(form); // 投诉结果
		Map<String, Object> c = server.store().complaints.get(0);
		// The type stays rule after the refused first attempt.
		assertEquals("rule", field(c, "apply_type"));
		assertEquals("3#窗口等了2小时 & 无人接待", field(c, "apply_content"));
		assertEquals("DX20240008", field(c, "apply_runnumber"));
	}

	/** 改邮寄信息：地址里带 # 的门牌原样存下，后面的邮编也在。 */
	@Test
	public void postMethod_addressWithHash_isStoredWhole() {
		signIn();
		Map<String, Object> a = app("9004");
		// The edit screen is opened directly with every extra it reads; the content extra carries
		// the text null as its second entry.
		XiuGaiGetMethodActivity edit = open(XiuGaiGetMethodActivity.class, new Intent(context(), XiuGaiGetMethodActivity.class)
				.putExtra("gain_type", "post").putExtra("insId", "9004").putExtra("processKey", "hkqc")
				.putExtra("post_person", "张三").putExtra("post_phone", "13800000001").putExtra("post_fix_phone", "0457-2000001")
				.putExtra("post_address", "加格达奇区人民路1号").putExtra("post_postcode", "165000")
				.putExtra("post_apply_content", "申报材料退回邮寄,null"));
		type(edit, R.id.xiugai_et_receive_address, "加格达奇区人民路1号3#楼");
		click(edit.findViewById(R.id.btn_post_submit));
		waitToast("修改成功");
		// An intact postcode shows that the # in the address did not cut off the parameters sent
		// after it.
		assertEquals("加格达奇区人民路1号3#楼|165000", field(a, "post_address") + "|" + field(a, "post_postcode"));
	}

	/** 还没有评议数（pyNum）的不予批准件：复用的行也绑上这一件，点“工作单”打开的是它。 */
	@Test
	public void refusedWithoutReviewCount_bindsItsOwnButtons() {
		signIn();
		// Copies 9008 under a new insId and run number and removes pyNum entirely, instead of
		// setting it to 0.
		Map<String, Object> copy = new java.util.LinkedHashMap<String, Object>(app("9008"));
		copy.put("insId", "9010");
		copy.put("runnumber", "DX20240010");
		copy.remove("pyNum");
		server.store().apps.add(copy);
		BYPZActivity bypz = open(BYPZActivity.class);
		View first = row(bypz, R.id.bypz_tv_no, "DX20240008");
		android.widget.ListView lv = bypz.findViewById(R.id.list);
		// Asks the adapter for position 1 and passes the first row as convertView, so that row
		// must be rebound to the second item.
		View reused = lv.getAdapter().getView(1, first, lv);
		assertEquals("DX20240010", text(reused, R.id.bypz_tv_no));
		click(reused, R.id.bypz_btn_bypzgzd);
		// The started intent carries the second item's run number, which shows the button listener
		// was rebound as well as the text.
		assertEquals("DX20240010", started(bypz).getStringExtra("runnumber"));
	}

	/** 公示单附件下载时连不上服务器：关掉下载框并提示。 */
	@Test
	public void publicitySheetDownloadFailure_closesDialog() {
		signIn();
		server.store().uploads.add(MyApplyTest.upload("9007"));
		YPZActivity ypz = open(YPZActivity.class);
		click(row(ypz, R.id.ypz_tv_no, "DX20240007"), R.id.ypz_btn_gongshi);
		GongShiActivity sheet = next(ypz, GongShiActivity.class);
		// HOST is changed only after the sheet has loaded, so only the download request fails.
		U.HOST = "http://127.0.0.1:1/hz_root"; // 没有服务器
		click(byText(sheet.findViewById(R.id.ll_gongshi), "下载"));
		waitToast("网络请求失败");
		// The latest dialog is the download dialog, and it must be dismissed once the request
		// fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 评议里写的文字含空格、& 与 #：原样送到服务器。 */
	@Test
	public void reviewTextWithAmpersandAndHash_arrivesWhole() {
		signIn();
		app("9008").put("pyNum", 0);
		PYActivity review = open(PYActivity.class, new Intent(context(), PYActivity.class).putExtra("insId", "9008"));
		// One option is picked in each of the six rating groups, so the scores pass and only the
		// two free-text fields are under test.
		int[] choices = { R.id.rb_spxl_g, R.id.rb_fwtd_z, R.id.rb_fsmq_mq, R.id.rb_bzclcs_1, R.id.rb_sffs_f, R.id.rb_lzwt_f };
		for (int id : choices) {
			review.findViewById(id).performClick();
		}
		// Spaces, & and # are all characters that a form or URL can split or cut.
		type(review, R.id.new_pingyi_et_sqgcz_question, "材料 A&B 要求不清");
		type(review, R.id.new_pingyi_et_other_miaoshu, "2号窗口 #1 很好");
		click(review, "提交评议");
		waitToast("评议成功");
		Map<String, Object> v = server.store().reviews.get(0);
		assertEquals("材料 A&B 要求不清", field(v, "py_content"));
		assertEquals("2号窗口 #1 很好", field(v, "py_other_describe"));
	}
}
