/*
 * End-to-end tests of applying: filling the application form, uploading materials, choosing how to
 * receive the result and submitting, plus regressions around those steps. Each test signs in or
 * sets U directly, opens one screen with open() and drives it with click() and select(). Views are
 * found by their visible text. It then waits for the backend through waitFor() and checks the
 * screen, U.JSON as parsed by sentForms(), or the backend's store. Screens that the app starts are
 * collected with started() and opened by hand. Form-definition edits made in the store are undone
 * by the per-test reset in the base class.
 */
package com.briverex.dxalzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.briverex.ConstantString;
import com.briverex.dxalzwt.activity.ApplyFormActivity;
import com.briverex.dxalzwt.activity.ChooseMorePicturesActivity;
import com.briverex.dxalzwt.activity.ResultGetMethodActivity;
import com.briverex.dxalzwt.activity.ShangChuanCLActivity;
import com.briverex.dxalzwt.activity.ShowApplyResultActivity;
import com.briverex.dxalzwt.activity.StartApplyMaterialActivity;
import com.briverex.dxalzwt.activity.TestActivity;
import com.briverex.dxalzwt.activity.YangBiaoActivity;
import com.briverex.dxalzwt.util.U;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 填写申请表、上传材料、选择结果领取方式并提交；以及这些任务所依赖的几处错误。 */
@RunWith(AppTestRunner.class)
public class ApplyTest extends AppTestBase {

	@After
	public void clearFileProviderCache() throws Exception {
		// FileProvider keeps a static map of path strategies. Clearing it after each test stops
		// paths resolved in one test from being reused in the next.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@Test
	public void fillApplicationForm() throws Exception {
		signIn();
		U.PROCESSKEY = "sfzsl"; // 告知单的“申请”（begin）设这一项与部门，再打开 TestActivity
		Activity form = open(TestActivity.class, new Intent());
		ViewGroup main = form.findViewById(R.id.ll_main);
		// The form is laid out only after the backend replies, so the field lookups must wait
		// until both children of ll_main exist.
		waitFor(() -> main.getChildCount() == 2);
		((EditText) field(main, "姓名", 0)).setText("王小明");
		// Clicking an option's label ticks that checkbox; its text becomes the value sent as tjfs.
		click(view(main, "复印件"));
		// select() checks that the position took effect; which text position 1 maps to is asserted
		// after submission.
		select((Spinner) field(main, "性别", 0), 1);
		((EditText) field(main, "成员姓名", 0)).setText("李四");
		// Adding a copy appends a second set of member fields, so label index 1 below refers to
		// the new copy.
		click(view(main, "添加"));
		((EditText) field(main, "成员姓名", 1)).setText("王五");
		select((Spinner) field(main, "关系", 1), 1);
		click(view(form, "下一步"));
		// Next writes U.JSON and then starts the material screen, so waiting for that screen
		// guarantees that U.JSON is complete.
		started(StartApplyMaterialActivity.class);
		Map<String, Map<String, String>> sent = sentForms();
		// Copy keys are the table sign plus a zero-based index, for example basicform_sq0 and
		// tbl_jtcy1.
		assertEquals("王小明", sent.get("basicform_sq0").get("xm"));
		assertEquals("复印件", sent.get("basicform_sq0").get("tjfs"));
		assertEquals("女", sent.get("basicform_sq0").get("xb"));
		assertEquals("李四", sent.get("tbl_jtcy0").get("cyxm"));
		assertEquals("王五", sent.get("tbl_jtcy1").get("cyxm"));
		assertEquals("子女", sent.get("tbl_jtcy1").get("gx"));
		// The part after #_# holds the copy count for each table, so two member copies give
		// tbl_jtcy:2.
		assertTrue(U.JSON, U.JSON.contains("\"tbl_jtcy\":2"));

		// 草稿（WTJActivity 的“修改”）在 ApplyFormActivity 中重新打开，显示所存的值
		Activity draft = open(ApplyFormActivity.class, new Intent().putExtra("flag", "xg")
				.putExtra("processkey", "sfzsl").putExtra("insId", "9001")
				.putExtra("businessdep", "101").putExtra("sonleveldep", "101"));
		ViewGroup drafted = draft.findViewById(R.id.ll_main);
		// These values come from the backend's stored draft 9001, not from what was typed above.
		waitFor(() -> drafted.getChildCount() == 2);
		assertEquals("张三", ((EditText) field(drafted, "姓名", 0)).getText().toString());
		assertEquals("首次申领", ((EditText) field(drafted, "申请事由", 0)).getText().toString());
		// A stored submit-way value comes back as a ticked checkbox.
		assertTrue(((CheckBox) view(drafted, "原件")).isChecked());
		assertEquals("李四", ((EditText) field(drafted, "成员姓名", 0)).getText().toString());
		// Opening a draft makes it the current flow instance in U.
		assertEquals("9001", U.FLOWINSID);
	}

	@Test
	public void materials() throws Exception {
		signIn();
		// storageFile also marks external storage as mounted, which both the upload and the
		// download paths below need.
		File picture = storageFile("身份证.png", "PNG-BYTES");
		newInstance("sfzsl");
		Activity materials = open(StartApplyMaterialActivity.class, new Intent());
		ListView list = materials.findViewById(R.id.lv_material);
		waitFor(() -> list.getChildCount() == 2);
		// The bracketed number is the count of files uploaded for that material: 0 here and 1
		// after the upload.
		assertEquals("身份证复印件[0]", text(list.getChildAt(0), R.id.mulu_tv_title));
		// 必传材料未上传：拒绝
		click(view(materials, "下一步"));
		// The toast is awaited rather than asserted, because it appears only after the screen's
		// check has run.
		waitFor(() -> "请上传必须材料：身份证复印件".equals(ShadowToast.getTextOfLatestToast()));

		// 相册选图上传
		click(list.getChildAt(0).findViewById(R.id.fj_delete));
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_upload_img));
		ShadowActivity.IntentForResult pick = shadowOf(materials).getNextStartedActivityForResult();
		// The album request code, distinct from the camera and permission codes used in other
		// tests.
		assertEquals(0x66, pick.requestCode);
		// The result is delivered as if the gallery had returned the file's Uri.
		shadowOf(materials).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("身份证.png", server.store().uploads.get(0).get("file_real_name"));

		// After a successful upload the screen restarts itself; that intent is taken from the
		// queue and opened by hand.
		Activity reloaded = open(StartApplyMaterialActivity.class, started(StartApplyMaterialActivity.class));
		ListView list2 = reloaded.findViewById(R.id.lv_material);
		waitFor(() -> list2.getChildCount() == 2);
		assertEquals("身份证复印件[1]", text(list2.getChildAt(0), R.id.mulu_tv_title));
		click(view(reloaded, "下一步"));
		// With the required material present, Next proceeds and passes type tj; a correction
		// passes type_bzxg instead.
		assertEquals("tj", started(ResultGetMethodActivity.class).getStringExtra("type"));

		// 样表与已上传的附件：下载、删除
		pause();
		list2.performItemClick(list2.getChildAt(0), 0, 0);
		Activity files = open(YangBiaoActivity.class, started(YangBiaoActivity.class));
		ListView samples = files.findViewById(R.id.yangbiao_listView);
		ListView uploaded = files.findViewById(R.id.fj_listView);
		waitFor(() -> samples.getChildCount() == 1 && uploaded.getChildCount() == 1);
		assertEquals("身份证复印件样表.txt", text(samples.getChildAt(0), R.id.yangbiao_tv_title));
		assertEquals("身份证.png", text(uploaded.getChildAt(0), R.id.fj_name));
		click(uploaded.getChildAt(0).findViewById(R.id.fj_down));
		File saved = new File(U.getSdcardPath() + "/hz/身份证.png");
		// 9 is the byte length of PNG-BYTES; waiting on the length avoids reading a file that is
		// only partly written.
		waitFor(() -> saved.length() == 9);
		assertEquals("PNG-BYTES", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		click(uploaded.getChildAt(0).findViewById(R.id.fj_delete));
		// In this dialog the negative button confirms the deletion, so that is the one pressed.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store().uploads.isEmpty());
	}

	@Test
	public void deliveryMethodAndSubmit() throws Exception {
		signIn();
		// The instance map is read again after submitting, to check the state the backend
		// recorded.
		Map<String, Object> app = submittable();
		Activity method = open(ResultGetMethodActivity.class, new Intent().putExtra("type", "tj"));
		click(method.findViewById(R.id.rb_mail));
		// Choosing mail reveals the address section that the fields below live in.
		assertEquals(View.VISIBLE, method.findViewById(R.id.ll_mail).getVisibility());
		// Each ticked option is sent followed by a comma, so this single tick yields its text plus
		// one trailing comma.
		click(method.findViewById(R.id.cb_sbclthyj));
		String[] mail = { "张三", "13800000001", "0457-2000001", "165000", "加格达奇区人民路1号" };
		int[] ids = { R.id.et_receiver_name, R.id.et_receiver_phone, R.id.et_other_phone, R.id.et_postal_code,
				R.id.et_receiver_address };
		// Values and ids are paired by index, so the two arrays must keep the same length and
		// order.
		for (int i = 0; i < ids.length; i++) {
			((EditText) method.findViewById(ids[i])).setText(mail[i]);
		}
		// The search is limited to ll_mail, so the first match is that section's submit button and
		// not another one on the screen.
		click(view(method.findViewById(R.id.ll_mail), "提交"));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Activity result = open(ShowApplyResultActivity.class, started(ShowApplyResultActivity.class));
		assertEquals("待审核", app.get("insState"));
		assertEquals("post", app.get("gain_type"));
		assertEquals("申报材料退回邮寄,", app.get("post_apply_content"));
		assertEquals(app.get("runnumber"), text(result.getWindow().getDecorView(), R.id.result_tv_no));
		// The screen shows the receipt time after U.t2t formatting; the year character confirms
		// the long date form.
		assertEquals(U.t2t((String) app.get("receviedTime")), text(result.getWindow().getDecorView(), R.id.result_tv_time));
		assertTrue(text(result.getWindow().getDecorView(), R.id.result_tv_time).contains("年"));

		// 保存：未提交（草稿）
		Map<String, Object> draft = submittable();
		Activity save = open(ResultGetMethodActivity.class, new Intent().putExtra("type", "tj"));
		click(view(save.findViewById(R.id.rl_print), "保存"));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// The save completes on a worker, so the state is polled until it becomes unsubmitted.
		waitFor(() -> "未提交".equals(draft.get("insState")));
	}

	/** 补正（flag bzxg）中拍照上传后界面重开，仍须作为补正提交（type_bzxg），而不是新申请。 */
	@Test
	public void correctionKeepsItsTypeAfterACameraUpload() throws Exception {
		signIn();
		// The empty file only serves to mount external storage.
		storageFile("x", "");
		U.PROCESSKEY = U.FLOWKEY = "jhdj";
		// Makes U look like an open correction of stored instance 9005.
		U.FLOWINSID = "9005";
		Activity materials = open(StartApplyMaterialActivity.class, new Intent().putExtra("flag", "bzxg"));
		ListView list = materials.findViewById(R.id.lv_material);
		waitFor(() -> list.getChildCount() == 2);
		click(list.getChildAt(0).findViewById(R.id.fj_delete));
		View cameraButton = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_upload_camaro);
		click(cameraButton); // 未授相机权限：只请求相机权限，不开相机
		assertEquals(Manifest.permission.CAMERA, shadowOf(materials).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(0x113, shadowOf(materials).getNextStartedActivityForResult().requestCode); // 权限请求
		// Nothing else was started, so the camera did not open before the permission was granted.
		assertNull(shadowOf(materials).getNextStartedActivityForResult());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		click(cameraButton);
		ShadowActivity.IntentForResult camera = shadowOf(materials).getNextStartedActivityForResult();
		// Writes the photo file the screen expects the camera to have produced.
		try (FileOutputStream out = new FileOutputStream(ConstantString.PIC_LOCATE)) {
			out.write("JPEG".getBytes("UTF-8")); // 相机把照片写到 EXTRA_OUTPUT
		}
		// Null data, because a camera given EXTRA_OUTPUT returns no Uri.
		shadowOf(materials).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The upload is tied to the corrected instance, not to a new one.
		assertEquals("9005", server.store().uploads.get(0).get("flow_ins_id"));
		Activity reloaded = open(StartApplyMaterialActivity.class, started(StartApplyMaterialActivity.class));
		click(view(reloaded, "下一步"));
		assertEquals("type_bzxg", started(ResultGetMethodActivity.class).getStringExtra("type"));
	}

	/** 添加的表格份：勾选框按各自的选项记下，下拉选读改动的那一个；草稿中未勾选的勾选框不使“下一步”失败。 */
	@Test
	@SuppressWarnings("unchecked")
	public void addedCopiesKeepTheirTicksAndChoices() throws Exception {
		signIn();
		// Extra fields are appended to the second form definition in the store, so they appear in
		// every copy of that table.
		List<Map<String, Object>> fields = (List<Map<String, Object>>) server.store().list("form").get(1).get("fields");
		fields.add(def("是否同住", "sftz", "select", "是", "否"));
		fields.add(def("证件", "zj", "checkbox", "身份证", "户口簿"));
		Map<String, Object> copy = (Map<String, Object>) ((Map<String, Object>) server.store().app("9001").get("forms")).get("tbl_jtcy0");
		copy.put("sftz", "是");
		// The stored draft copy has no ticked box, which is the case that must not make Next fail.
		copy.put("zj", "");

		U.PROCESSKEY = "sfzsl";
		Activity form = open(TestActivity.class, new Intent());
		ViewGroup main = form.findViewById(R.id.ll_main);
		waitFor(() -> main.getChildCount() == 2);
		((EditText) field(main, "姓名", 0)).setText("王小明");
		click(view(main, "添加"));
		select((Spinner) field(main, "关系", 1), 1);
		// Index 0 is the first copy's box, so index 1 ticks the box in the added copy.
		click(views(main, "身份证").get(1));
		click(view(form, "下一步"));
		started(StartApplyMaterialActivity.class);
		assertEquals("子女", sentForms().get("tbl_jtcy1").get("gx"));
		// Ticked values are wrapped in commas, so one tick gives ",身份证," and no tick gives ",,".
		assertEquals(",身份证,", sentForms().get("tbl_jtcy1").get("zj"));

		Activity draft = open(ApplyFormActivity.class, new Intent().putExtra("flag", "xg")
				.putExtra("processkey", "sfzsl").putExtra("insId", "9001"));
		ViewGroup drafted = draft.findViewById(R.id.ll_main);
		waitFor(() -> drafted.getChildCount() == 2);
		click(view(drafted, "添加"));
		// Two more copies make three in all: the draft's copy 0 and new copies 1 and 2.
		click(view(drafted, "添加"));
		List<View> boxes = views(draft.findViewById(R.id.ll_main), "身份证");
		// The second-to-last box belongs to copy 1, the first one added.
		click(boxes.get(boxes.size() - 2)); // 勾第一份添加的，第二份不勾
		click(view(draft, "下一步"));
		assertEquals("xg", started(StartApplyMaterialActivity.class).getStringExtra("flag"));
		// The draft copy keeps its stored empty value instead of being rewritten as ",,".
		assertEquals("", sentForms().get("tbl_jtcy0").get("zj"));
		assertEquals(",身份证,", sentForms().get("tbl_jtcy1").get("zj"));
		assertEquals(",,", sentForms().get("tbl_jtcy2").get("zj"));
	}

	/** 长按材料打开“一次上传多个”（ShangChuanCLActivity），从相册（ChooseMorePicturesActivity）选图后上传。 */
	@Test
	public void severalPicturesAtOnceFromALongPress() throws Exception {
		signIn();
		// Null content writes a real PNG, so the album screen can decode and list the picture.
		File picture = storageFile("p1.png", null);
		newInstance("sfzsl");
		Activity materials = open(StartApplyMaterialActivity.class, new Intent());
		ListView list = materials.findViewById(R.id.lv_material);
		waitFor(() -> list.getChildCount() == 2);
		// The long-press listener is called directly, because Robolectric has no gesture for it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Activity several = open(ShangChuanCLActivity.class, started(ShangChuanCLActivity.class));
		click(view(several, "照片"));
		AdapterView<?> grid = several.findViewById(R.id.shangchuancl_gridview);
		// The first grid cell is the add-picture cell; its dialog item 1 chooses the album.
		grid.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult album = shadowOf(several).getNextStartedActivityForResult();
		assertEquals(0x22, album.requestCode);
		Activity choose = open(ChooseMorePicturesActivity.class, album.intent);
		AdapterView<?> pictures = choose.findViewById(R.id.choose_more_pictures_gridview);
		// The album scans storage in the background, so the test waits until items appear.
		waitFor(() -> pictures.getCount() > 0);
		for (int i = 0; i < pictures.getCount(); i++) {
			// Only our file is ticked; any other images on storage stay unselected.
			if (picture.getAbsolutePath().equals(pictures.getItemAtPosition(i))) {
				pictures.performItemClick(null, i, i);
			}
		}
		click(view(choose, "确定"));
		assertEquals(Arrays.asList(picture.getAbsolutePath()), shadowOf(choose).getResultIntent().getStringArrayListExtra("path"));
		shadowOf(several).receiveResult(album.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, grid.getCount()); // 一张照片 + 添加图片
		click(view(several, "上传"));
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("p1.png", server.store().uploads.get(0).get("file_real_name"));
		// The upload carries the material's menu id, M1 for the first row.
		assertEquals("M1", server.store().uploads.get(0).get("menu_id"));
	}

	// ---------------------------------------------------------------- 工具

	private static Activity open(Class<? extends Activity> screen, Intent intent) {
		// setClass works both for new intents and for intents taken from started().
		intent.setClass(context(), screen);
		// setup() runs create, start and resume and makes the window visible, so findViewById and
		// clicks work at once.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Fails if the spinner has fewer items than position.
		assertEquals(position, spinner.getSelectedItemPosition());
	}

	private static View view(Activity a, String text) {
		return view(a.getWindow().getDecorView(), text);
	}

	private static View view(View root, String text) {
		// Throws IndexOutOfBoundsException when no view has the text, which fails the test at the
		// lookup.
		return views(root, text).get(0);
	}

	/** root 下文字为 text 的所有视图，按出现的先后。 */
	private static List<View> views(View root, String text) {
		List<View> out = new ArrayList<View>();
		// Compares the whole text exactly, so a label with extra characters does not match.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			out.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// Pre-order, depth-first, so matches come in layout order and index n picks the
				// n-th copy of a repeated label.
				out.addAll(views(((ViewGroup) root).getChildAt(i), text));
			}
		}
		return out;
	}

	/** 第 n 个名为 label 的表单字段的输入视图（同一行里名称后面的那个）。 */
	private static View field(View root, String label, int n) {
		View name = views(root, label).get(n);
		ViewGroup row = (ViewGroup) name.getParent();
		// The input is the next sibling of its label in the same row, so the layout must keep that
		// order.
		return row.getChildAt(row.indexOfChild(name) + 1);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** U.JSON 中各份表格的字段（份的键 → 字段 → 值）。 */
	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, String>> sentForms() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		Map<String, Map<String, String>> out = new LinkedHashMap<String, Map<String, String>>();
		// Before #_# is a JSON object whose values are JSON strings, one for each copy, and each
		// is parsed again. For example, the value submittable() sets gives basicform_sq0 mapped to
		// a map with the key xm.
		Map<String, String> copies = mapper.readValue(U.JSON.split("#_#")[0], Map.class);
		for (Map.Entry<String, String> e : copies.entrySet()) {
			out.put(e.getKey(), mapper.readValue(e.getValue(), Map.class));
		}
		return out;
	}

	/** 存储卡上的一个文件（content 为 null 时写一张真正的小 PNG）。 */
	private static File storageFile(String name, String content) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Points the public directory at the storage root, so gallery scans and downloads resolve
		// under the same mounted directory.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			if (content == null) {
				// A 4x4 ARGB bitmap compressed at quality 100.
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				out.write(content.getBytes("UTF-8"));
			}
		}
		return f;
	}

	/** 像 TestActivity 取到表单后那样：服务器分配的新实例，及其流程键。 */
	private static Map<String, Object> newInstance(String processKey) {
		Map<String, Object> app = server.store().newApp(processKey, "");
		U.PROCESSKEY = U.FLOWKEY = processKey;
		// Later steps read the instance id from U, so it must match the store's new entry.
		U.FLOWINSID = (String) app.get("insId");
		return app;
	}

	/** 填完表、传完材料后 ResultGetMethodActivity 所用的 U 中的值。 */
	private static Map<String, Object> submittable() {
		Map<String, Object> app = newInstance("sfzsl");
		U.FORMSIGN = "tbl_jtcy";
		U.BUSINESSDEP = U.SONLEVELDEP = "101";
		U.NODENAME = "";
		U.SP_NAME = "居民身份证申领";
		U.DEPARTMENT_NAME = "大兴安岭地区公安局";
		// U.JSON in the shape sentForms() reads: the copies, then #_#, then the count for each
		// table.
		U.JSON = "{\"basicform_sq0\":\"{\\\"xm\\\":\\\"张三\\\"}\"}#_#{\"basicform_sq\":1}";
		return app;
	}

	/**
	 * Builds a field definition in the store's shape; each option is used as both the stored value
	 * and the shown text.
	 */
	private static Map<String, Object> def(String name, String sign, String sort, String... options) {
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("fieldname", name);
		f.put("fieldsign", sign);
		f.put("fieldsort", sort);
		List<Map<String, String>> sjzd = new ArrayList<Map<String, String>>();
		for (String o : options) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("selectvalue", o);
			m.put("selectoption", o);
			sjzd.add(m);
		}
		f.put("sjzd", sjzd);
		return f;
	}

	/** 下载样表或附件时连不上服务器：关掉下载框并提示。 */
	@Test
	public void sampleAndAttachmentDownloadFailures_closeDialog() throws Exception {
		Map<String, String> file = new LinkedHashMap<String, String>();
		file.put("ftp_path", "/cl/m1");
		file.put("file_name", "yb_m1.txt");
		file.put("file_real_name", "身份证复印件样表.txt");
		ObjectMapper json = new ObjectMapper();
		Map<String, String> result = new LinkedHashMap<String, String>();
		// YangBiaoActivity takes its lists as JSON strings inside the JSON extra: yb for samples
		// and fj for attachments, here holding the same file.
		result.put("yb", json.writeValueAsString(Arrays.asList(file)));
		result.put("fj", json.writeValueAsString(Arrays.asList(file)));
		Activity files = open(YangBiaoActivity.class, new Intent().putExtra("result", json.writeValueAsString(result)));
		ListView samples = files.findViewById(R.id.yangbiao_listView);
		ListView uploaded = files.findViewById(R.id.fj_listView);
		// Nothing listens on port 1, so every request fails.
		U.HOST = "http://127.0.0.1:1/hz_root"; // 没有服务器
		// The sample download and the attachment download are checked in turn with the same
		// expectations.
		for (View download : new View[] { samples.getAdapter().getView(0, null, samples).findViewById(R.id.yangbiao_btn_download),
				uploaded.getAdapter().getView(0, null, uploaded).findViewById(R.id.fj_down) }) {
			// Reset so that the previous round's toast cannot satisfy this round's wait.
			ShadowToast.reset();
			click(download);
			waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
			// The download dialog must be closed after the failure, not left spinning.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** 草稿中添加的表格份：选项带“/”的下拉选记下所选；没有选项的下拉选送空值，不使“下一步”出错。 */
	@Test
	@SuppressWarnings("unchecked")
	public void addedCopySelects_optionWithSlash_andNoOptions() throws Exception {
		signIn();
		List<Map<String, Object>> fields = (List<Map<String, Object>>) server.store().list("form").get(1).get("fields");
		// One option contains a slash, and the select after it has no options at all.
		fields.add(def("亲属关系", "qsgx", "select", "父/母", "子女"));
		fields.add(def("证件类型", "zjlx", "select"));
		Activity draft = open(ApplyFormActivity.class, new Intent().putExtra("flag", "xg")
				.putExtra("processkey", "sfzsl").putExtra("insId", "9001"));
		ViewGroup drafted = draft.findViewById(R.id.ll_main);
		waitFor(() -> drafted.getChildCount() == 2);
		// The added copy becomes tbl_jtcy1 and keeps the selects' default choices.
		click(view(drafted, "添加"));
		click(view(draft, "下一步"));
		assertEquals("xg", started(StartApplyMaterialActivity.class).getStringExtra("flag"));
		// The first option is kept whole, slash included.
		assertEquals("父/母", sentForms().get("tbl_jtcy1").get("qsgx"));
		// A select with no options is sent as an empty string.
		assertEquals("", sentForms().get("tbl_jtcy1").get("zjlx"));
	}

	/** 一次上传多个：相机回来时界面已重建也能加上照片；上传因网络失败时提示失败、关掉上传框，再点上传只传这一份。 */
	@Test
	public void severalPicturesRetryAfterANetworkError() throws Exception {
		signIn();
		newInstance("sfzsl");
		// The extras that ShangChuanCLActivity reads to know where uploads belong.
		Intent intent = new Intent().putExtra("flow_def_key", "sfzsl").putExtra("menu_id", "M1")
				.putExtra("ftp_path", "/cl/m1").putExtra("flow_ins_id", U.FLOWINSID);
		// 拍照前这一屏把照片的路径记在 config 的 file_path 中；相机运行时系统回收了这一屏，照片回到重建的那一屏
		String path = storageFile("20240301_101010.jpg", null).getAbsolutePath();
		// The path must be in config before the activity is created, because the rebuilt screen
		// learns the photo path only from there.
		context().getSharedPreferences("config", 0).edit().putString("file_path", path).commit();
		ShangChuanCLActivity rebuilt = (ShangChuanCLActivity) open(ShangChuanCLActivity.class, intent);
		// The camera request code delivered straight to the new instance, as after recreation.
		rebuilt.onActivityResult(0x11, Activity.RESULT_OK, null);
		AdapterView<?> grid = rebuilt.findViewById(R.id.shangchuancl_gridview);
		assertEquals(2, grid.getCount()); // 一张照片 + 添加图片

		U.HOST = "http://127.0.0.1:1/hz_root"; // 网络断了
		click(view(rebuilt, "上传"));
		// The failed upload must show its toast and close the upload dialog.
		waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		U.HOST = server.baseUrl();
		click(view(rebuilt, "上传"));
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one: the failed attempt stored nothing, and the retry sent the photo once.
		assertEquals(1, server.store().uploads.size());
	}

	/** 材料上传：相册给出求不出路径的 Uri 时不崩溃；上传因网络失败时提示失败，再传只传这一份；取消拍照不上传。 */
	@Test
	public void materialUploadAfterAFailureOrACancel() throws Exception {
		signIn();
		File picture = storageFile("身份证.png", "PNG-BYTES");
		newInstance("sfzsl");
		Activity materials = open(StartApplyMaterialActivity.class, new Intent());
		ListView list = materials.findViewById(R.id.lv_material);
		waitFor(() -> list.getChildCount() == 2);
		pick(materials, Uri.parse("content://media/external/images/media/77")); // 媒体库里没有这一条

		U.HOST = "http://127.0.0.1:1/hz_root"; // 网络断了
		// The same file that uploads successfully below, so only the network differs between the
		// two attempts.
		pick(materials, Uri.fromFile(picture));
		waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
		U.HOST = server.baseUrl();
		pick(materials, Uri.fromFile(picture));
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// One upload: the unresolvable Uri produced none and the failed attempt left none.
		assertEquals(1, server.store().uploads.size());

		// After the success the screen restarted itself, and the camera case is tested on the
		// restarted screen.
		Activity reloaded = open(StartApplyMaterialActivity.class, started(StartApplyMaterialActivity.class));
		ListView list2 = reloaded.findViewById(R.id.lv_material);
		waitFor(() -> list2.getChildCount() == 2);
		click(list2.getChildAt(0).findViewById(R.id.fj_delete));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_upload_camaro));
		ShadowActivity.IntentForResult camera = shadowOf(reloaded).getNextStartedActivityForResult();
		new File(ConstantString.PIC_LOCATE).createNewFile(); // 相机先建好了空文件，用户又取消了
		shadowOf(reloaded).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// Called directly so that any late upload has finished before the count is checked.
		settle();
		// Still one: the cancel with an empty photo file sent nothing.
		assertEquals(1, server.store().uploads.size());
	}

	/** 添加两份表格：每份的勾选框各记各的；选项文字带空格的下拉选也记下所选的值。 */
	@Test
	@SuppressWarnings("unchecked")
	public void twoAddedCopiesKeepTheirOwnTicks() throws Exception {
		signIn();
		List<Map<String, Object>> fields = (List<Map<String, Object>>) server.store().list("form").get(1).get("fields");
		fields.add(def("证件", "zj", "checkbox", "身份证", "户口簿"));
		fields.add(def("户籍", "hj", "select", "外地 户口", "本地"));
		U.PROCESSKEY = "sfzsl";
		Activity form = open(TestActivity.class, new Intent());
		ViewGroup main = form.findViewById(R.id.ll_main);
		waitFor(() -> main.getChildCount() == 2);
		((EditText) field(main, "姓名", 0)).setText("王小明");
		click(view(main, "添加"));
		click(view(main, "添加"));
		// Index 1 is the first added copy; the second added copy stays unticked.
		click(views(main, "身份证").get(1));
		click(view(form, "下一步"));
		started(StartApplyMaterialActivity.class);
		assertEquals(",身份证,", sentForms().get("tbl_jtcy1").get("zj"));
		assertEquals(",,", sentForms().get("tbl_jtcy2").get("zj"));
		// Text containing a space is sent whole.
		assertEquals("外地 户口", sentForms().get("tbl_jtcy1").get("hj"));
	}

	/** 点第一行的“上传”，选“相册”，相册交回 uri。 */
	private static void pick(Activity materials, Uri uri) {
		ListView list = materials.findViewById(R.id.lv_material);
		// Row 0's button opens the album or camera popup.
		click(list.getChildAt(0).findViewById(R.id.fj_delete));
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_upload_img));
		ShadowActivity.IntentForResult pick = shadowOf(materials).getNextStartedActivityForResult();
		// Feeds the Uri back as the album's result, which starts the upload.
		shadowOf(materials).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}
}
