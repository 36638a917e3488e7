/*
 * Drives the consultation, complaint and online-chat screens under Robolectric and checks what
 * reaches the test server's store and the screen that follows. Each test signs in, opens a screen,
 * types into fields by id and clicks submit. It then reads the stored sms, consult or complaint
 * record through server.store() and compares it with what the next activity shows. fillComplaint
 * and expireCode hold the setup shared by several complaint and consultation tests. The chat tests
 * either connect to the server's chat port as the agent or bind their own ServerSocket, so they
 * can control exactly which lines arrive and when.
 */
package com.briverex.dxalzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.briverex.dxalzwt.activity.MyTouSuActivity;
import com.briverex.dxalzwt.activity.MyZiXunActivity;
import com.briverex.dxalzwt.activity.OnlineChatActivity;
import com.briverex.dxalzwt.activity.TouSuResultActivity;
import com.briverex.dxalzwt.activity.ZhuYeTouSuActivity;
import com.briverex.dxalzwt.activity.ZhuYeZiXunActivity;
import com.briverex.dxalzwt.activity.ZiXunActivity;
import com.briverex.dxalzwt.activity.ZiXunResultActivity;
import com.briverex.dxalzwt.util.U;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * 咨询、投诉、在线咨询，以及投诉部门与投诉类型在重新提交时的取值。
 */
@RunWith(AppTestRunner.class)
public class LettersTest extends MyApplyTestBase {

	@Test
	public void consult() throws Exception {
		signIn();
		ZhuYeZiXunActivity ask = open(ZhuYeZiXunActivity.class);
		Spinner event = ask.findViewById(R.id.zhuye_zixun_spinner_event);
		// The event spinner is filled after the screen opens, so typing waits until its adapter
		// has at least one entry.
		waitFor(() -> event.getAdapter() != null && event.getAdapter().getCount() > 0);
		type(ask, R.id.zhuye_zixun_et_username, "张三");
		type(ask, R.id.zhuye_zixun_et_idcard, "232700199001011234");
		type(ask, R.id.zhuye_zixun_et_phone, "13800000001");
		type(ask, R.id.zhuye_zixun_et_address, "加格达奇区人民路1号");
		type(ask, R.id.zhuye_zixun_et_title, "办理时限");
		type(ask, R.id.zhuye_zixun_et_content, "周六 上午能办身份证吗");
		click(ask.findViewById(R.id.register_tv_verify11));
		List<Map<String, Object>> sms = server.store().sms;
		waitFor(() -> !sms.isEmpty());
		// The code is read back from the first sms the server recorded, so the test never needs to
		// know how codes are made.
		type(ask, R.id.register_et_verify11, field(sms.get(0), "yzm"));
		click(ask, "提交");
		ZiXunResultActivity done = next(ask, ZiXunResultActivity.class);
		Map<String, Object> c = server.store().consults.get(0);
		// No spinner is changed, so the department D101 and process key sfzsl are whatever the
		// screen selects without user input.
		assertEquals("查询编号是：" + field(c, "searchNum"), text(done, R.id.zixun_result_no));
		assertEquals("D101", field(c, "apply_department_id"));
		assertEquals("sfzsl", field(c, "processKey"));
		assertEquals("周六 上午能办身份证吗", field(c, "apply_content"));

		// The list screen gets, in the "result" extra, the raw body the server returns for this
		// user's consult list, the same value a previous screen would pass.
		MyZiXunActivity mine = open(MyZiXunActivity.class, new Intent(context(), MyZiXunActivity.class)
				.putExtra("result", LookUpTest.body("/mpc/grzx?user_id_card=1001")));
		LookUpTest.rowOf(mine, R.id.my_zixun_list, R.id.my_zixun_item_tv_title, "办理时限");
	}

	@Test
	public void complain() throws Exception {
		signIn();
		ZhuYeTouSuActivity tousu = fillComplaint();
		click(tousu, "提交");
		TouSuResultActivity done = next(tousu, TouSuResultActivity.class);
		Map<String, Object> c = server.store().complaints.get(0);
		assertEquals("投诉编号是：" + field(c, "count"), text(done, R.id.tousu_result_no));
		assertEquals("D101", field(c, "apply_department_id"));
		assertEquals("rule", field(c, "apply_type"));

		MyTouSuActivity mine = open(MyTouSuActivity.class, new Intent(context(), MyTouSuActivity.class)
				.putExtra("result", LookUpTest.body("/mpc/tsjb?user_id_card=1001")));
		LookUpTest.rowOf(mine, R.id.my_tousu_list, R.id.my_tousu_item_tv_title, "窗口态度");
	}

	@Test
	public void onlineChat() throws Exception {
		signIn();
		// The agent connects before the chat opens so that someone is present to greet the user.
		try (Socket agent = new Socket("127.0.0.1", server.chatPort())) {
			// The 10-second read timeout makes a missing line fail the test instead of blocking
			// it.
			agent.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(agent.getInputStream(), "UTF-8"));
			PrintStream out = new PrintStream(agent.getOutputStream(), true, "UTF-8");
			out.print("agent\n");
			// The server's first line to the agent begins with "* you are "; the rest is the
			// agent's name, which the expected greeting is built from.
			String me = in.readLine().substring("* you are ".length());
			OnlineChatActivity chat = open(OnlineChatActivity.class, new Intent(context(), OnlineChatActivity.class)
					.putExtra("ip", "127.0.0.1").putExtra("port", server.chatPort()));
			assertEquals("* user zhangsan01 connected", in.readLine());
			LookUpTest.rowOf(chat, R.id.msg_list_view, R.id.chat_tv_content, "您好，客服" + me + "为您服务");
			type(chat, R.id.input_text, "身份证怎么办理");
			click(chat.findViewById(R.id.send));
			// A user's message reaches the agent prefixed with the user name and a colon.
			assertEquals("zhangsan01: 身份证怎么办理", in.readLine());
			out.print("请带户口簿到窗口办理\n");
			LookUpTest.rowOf(chat, R.id.msg_list_view, R.id.chat_tv_content, "请带户口簿到窗口办理");
			// Closing the agent side while the screen is still open must produce the offline
			// notice and disable sending.
			agent.close();
			LookUpTest.rowOf(chat, R.id.msg_list_view, R.id.chat_tv_content, "客服已下线");
			assertFalse(chat.findViewById(R.id.send).isEnabled());
		}
	}

	/** 客服还在时用户离开（标题栏的返回、返回键）：读消息的线程随之结束。 */
	@Test
	public void leavingChat_endsItsReader() throws Exception {
		signIn();
		try (Socket agent = new Socket("127.0.0.1", server.chatPort())) {
			agent.getOutputStream().write("agent\n".getBytes("UTF-8"));
			String me = new BufferedReader(new InputStreamReader(agent.getInputStream(), "UTF-8")).readLine()
					.substring("* you are ".length());
			// Two rounds on one agent connection: false leaves through the title-bar back(null),
			// true through the back key.
			for (boolean backKey : new boolean[] { false, true }) {
				OnlineChatActivity chat = open(OnlineChatActivity.class, new Intent(context(), OnlineChatActivity.class)
						.putExtra("ip", "127.0.0.1").putExtra("port", server.chatPort()));
				LookUpTest.rowOf(chat, R.id.msg_list_view, R.id.chat_tv_content, "您好，客服" + me + "为您服务");
				if (backKey) {
					chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				} else {
					chat.back(null);
				}
				// Passes only when no live thread has a stack frame whose class name starts with
				// OnlineChatActivity's, which also covers its nested and anonymous classes; that
				// is, the reader thread has ended.
				waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
						.noneMatch(f -> f.getClassName().startsWith(OnlineChatActivity.class.getName())));
			}
		}
	}

	/** 法制投诉里程序自己加的“法制办”一行：选它后投诉送到法制办，而不是先前选的部门。 */
	@Test
	public void complaintToLegalOffice_goesToIt() throws Exception {
		signIn();
		ZhuYeTouSuActivity tousu = fillComplaint();
		// 像真机一样只在布局时报告选中（Robolectric 默认在 setSelection 当场再报一次，部门列表会取两回）
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			((Spinner) tousu.findViewById(R.id.zhuye_tousu_spinner_type)).setSelection(1); // 法制投诉
			Spinner dept = tousu.findViewById(R.id.zhuye_tousu_spinner_dept);
			// After switching to the legal type the department list grows to three rows; index 2
			// can only be selected once that row exists.
			waitFor(() -> dept.getAdapter().getCount() == 3);
			dept.setSelection(2); // 法制办
			// Idling the main looper for a second lets the layout pass report the selection and
			// lets any delayed work run before submit.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		click(tousu, "提交");
		next(tousu, TouSuResultActivity.class);
		Map<String, Object> c = server.store().complaints.get(0);
		assertEquals("117D61C6-C927-4E86-B3A9-3D30EBA696FC", field(c, "apply_department_id"));
		assertEquals("大兴安岭地区法制办", field(c, "department_name")); // 我的投诉列出的部门
		assertEquals("legal", field(c, "apply_type"));
	}

	/** 编号有误被退回后改正再提交：投诉类型仍是违纪投诉。 */
	@Test
	public void complaintResubmitted_keepsItsType() throws Exception {
		signIn();
		ZhuYeTouSuActivity tousu = fillComplaint();
		// The server answers this run number with the "does not exist" toast; the corrected number
		// is then accepted.
		type(tousu, R.id.zhuye_tousu_et_apply_no, "DX20249999");
		click(tousu, "提交");
		waitToast("事项编号不存在");
		type(tousu, R.id.zhuye_tousu_et_apply_no, "DX20240007");
		click(tousu, "提交");
		next(tousu, TouSuResultActivity.class);
		Map<String, Object> c = server.store().complaints.get(0);
		assertEquals("DX20240007", field(c, "apply_runnumber"));
		// The second, accepted submit must still send the type chosen before the rejection.
		assertEquals("rule", field(c, "apply_type"));
	}

	/** 打开投诉屏，等部门列表选中第一个部门，填好必填内容（默认类型：违纪投诉）。 */
	private static ZhuYeTouSuActivity fillComplaint() {
		ZhuYeTouSuActivity tousu = open(ZhuYeTouSuActivity.class);
		Spinner dept = tousu.findViewById(R.id.zhuye_tousu_spinner_dept);
		// Waits both for the department adapter and for the latest dialog to be dismissed, so no
		// fields are typed while loading is still shown.
		waitFor(() -> dept.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		type(tousu, R.id.zhuye_tousu_et_username, "张三");
		type(tousu, R.id.zhuye_tousu_et_idcard, "232700199001011234");
		type(tousu, R.id.zhuye_tousu_et_phone, "13800000001");
		type(tousu, R.id.zhuye_tousu_et_title, "窗口态度");
		type(tousu, R.id.zhuye_tousu_et_content, "窗口人员态度不好");
		return tousu;
	}

	/** 咨询留言：验证码 60 秒失效后空着提交被拒；主题与内容带 &、# 原样送到。 */
	@Test
	public void consult_expiredCodeRefused_symbolsKept() {
		signIn();
		ZhuYeZiXunActivity ask = open(ZhuYeZiXunActivity.class);
		Spinner event = ask.findViewById(R.id.zhuye_zixun_spinner_event);
		waitFor(() -> event.getAdapter() != null && event.getAdapter().getCount() > 0);
		type(ask, R.id.zhuye_zixun_et_phone, "13800000001");
		type(ask, R.id.zhuye_zixun_et_title, "户口&身份证");
		type(ask, R.id.zhuye_zixun_et_content, "先办哪个？#急");
		// The code field is left empty; only the countdown is run out before submitting.
		expireCode(ask, R.id.register_tv_verify11);
		click(ask, "提交");
		assertEquals("验证码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		// The refused submit must leave no consult in the store.
		assertTrue(server.store().consults.isEmpty());
		click(ask.findViewById(R.id.register_tv_verify11));
		// The second request adds a second sms, and its code (index 1) is the one typed.
		waitFor(() -> server.store().sms.size() == 2);
		type(ask, R.id.register_et_verify11, field(server.store().sms.get(1), "yzm"));
		click(ask, "提交");
		next(ask, ZiXunResultActivity.class);
		assertEquals("户口&身份证", field(server.store().consults.get(0), "apply_title"));
		assertEquals("先办哪个？#急", field(server.store().consults.get(0), "apply_content"));
	}

	/** 办件的咨询：验证码失效后空着提交被拒；主题与内容带 &、# 原样送到。 */
	@Test
	public void caseConsult_expiredCodeRefused_symbolsKept() {
		signIn();
		ZiXunActivity ask = open(ZiXunActivity.class, new Intent(context(), ZiXunActivity.class)
				.putExtra("dept", "大兴安岭地区公安局").putExtra("department_id", "101")
				.putExtra("processname", "户口迁出登记").putExtra("processkey", "hkqc"));
		type(ask, R.id.zx_et_name, "张三");
		type(ask, R.id.zx_et_sfzh, "232700199001011234");
		type(ask, R.id.zx_et_address, "加格达奇区人民路1号");
		type(ask, R.id.zx_et_phone, "13800000001");
		type(ask, R.id.zx_et_zxzt, "迁出&迁入");
		type(ask, R.id.zx_et_content, "何时办结？#急");
		expireCode(ask, R.id.register_tv_verify1);
		click(ask.findViewById(R.id.apply_event_list_item_btn_online1));
		assertEquals("验证码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().consults.isEmpty());
		click(ask.findViewById(R.id.register_tv_verify1));
		waitFor(() -> server.store().sms.size() == 2);
		type(ask, R.id.register_et_verify1, field(server.store().sms.get(1), "yzm"));
		click(ask.findViewById(R.id.apply_event_list_item_btn_online1));
		next(ask, ZiXunResultActivity.class);
		assertEquals("迁出&迁入", field(server.store().consults.get(0), "apply_title"));
		assertEquals("何时办结？#急", field(server.store().consults.get(0), "apply_content"));
	}

	/** 取咨询部门失败：提示网络异常，关掉“正在加载”。 */
	@Test
	public void consultDepartmentsFail_closeLoading() {
		signIn();
		// Port 1 on loopback is used so the department request cannot connect; the loading dialog
		// must be closed after the error toast.
		U.HOST = "http://127.0.0.1:1/hz_root";
		open(ZhuYeZiXunActivity.class);
		waitToast(context().getString(R.string.neterr));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 点“获取验证码”，等短信发出，再像过了 59 秒那样等倒计时走完。 */
	private static void expireCode(Activity a, int getId) {
		TextView get = a.findViewById(getId);
		// The count is taken first so the wait works even when earlier sms already exist.
		int before = server.store().sms.size();
		click(get);
		waitFor(() -> server.store().sms.size() > before);
		// The private countdown field total_time is set to 1 so the countdown ends on its next
		// tick instead of running the full period; the button becomes clickable again when it
		// does.
		ReflectionHelpers.setField(a, "total_time", 1);
		waitFor(get::isClickable);
	}

	/** 电话为空的部门：选它后投诉送到这个部门，而不是先前选的部门。 */
	@Test
	public void complaintToDepartmentWithoutPhone_goesToIt() throws Exception {
		// A copy of the department at index 1 with new ids and an empty tel is appended as the
		// third entry (index 2). It is added before the screen opens so the department list
		// includes it.
		Map<String, Object> d = new LinkedHashMap<String, Object>(server.store().list("departments").get(1));
		d.put("department_id", "104");
		d.put("simple_name", "林业局");
		d.put("department_name", "大兴安岭地区林业局");
		d.put("depId", "D104");
		d.put("tel", "");
		server.store().list("departments").add(d);
		signIn();
		ZhuYeTouSuActivity tousu = fillComplaint();
		Spinner dept = tousu.findViewById(R.id.zhuye_tousu_spinner_dept);
		dept.setSelection(2); // 林业局
		// Idling runs the selection handlers before submit reads the chosen department.
		shadowOf(Looper.getMainLooper()).idle();
		click(tousu, "提交");
		next(tousu, TouSuResultActivity.class);
		assertEquals("D104", field(server.store().complaints.get(0), "apply_department_id"));
	}

	/** 在线咨询连不上（端口上没有服务）：显示“连接失败”，发送不可用。 */
	@Test
	public void chatThatCannotConnect_saysSo() throws Exception {
		signIn();
		int port;
		// The listener is closed when the try block ends, so the port recorded here has nothing
		// listening when the chat tries to connect.
		try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = gone.getLocalPort();
		}
		OnlineChatActivity chat = open(OnlineChatActivity.class, new Intent(context(), OnlineChatActivity.class)
				.putExtra("ip", "127.0.0.1").putExtra("port", port));
		LookUpTest.rowOf(chat, R.id.msg_list_view, R.id.chat_tv_content, "连接失败");
		assertFalse(chat.findViewById(R.id.send).isEnabled());
	}

	/** 客服的两句话在主线程处理前一起到达：两句都显示；服务器断开连接后读消息的线程结束。 */
	@Test
	public void chatLinesArrivingTogether_eachShown_andReaderEndsWithConnection() throws Exception {
		signIn();
		// The test acts as the chat server itself so it can decide when each line is written.
		try (ServerSocket service = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			OnlineChatActivity chat = open(OnlineChatActivity.class, new Intent(context(), OnlineChatActivity.class)
					.putExtra("ip", "127.0.0.1").putExtra("port", service.getLocalPort()));
			try (Socket user = service.accept()) {
				user.setSoTimeout(10000);
				BufferedReader in = new BufferedReader(new InputStreamReader(user.getInputStream(), "UTF-8"));
				PrintStream out = new PrintStream(user.getOutputStream(), true, "UTF-8");
				// The client's first line and its login line are read and not checked; the type
				// "0" reply answers the first of them.
				in.readLine(); // 握手
				out.print("{\"type\":\"0\"}\n");
				in.readLine(); // 登录
				out.print("{\"to\":\"zhangsan01\",\"from\":\"kf1\",\"type\":\"-1\",\"msg\":\"您好\"}\n");
				LookUpTest.rowOf(chat, R.id.msg_list_view, R.id.chat_tv_content, "您好");
				out.print("{\"type\":\"1\",\"msg\":\"请带户口簿\",\"from\":\"kf1\",\"to\":\"zhangsan01\"}\n"
						+ "{\"type\":\"1\",\"msg\":\"到窗口办理\",\"from\":\"kf1\",\"to\":\"zhangsan01\"}\n");
				// The sleep lets both lines be read before the main looper runs, so the test shows
				// that neither line overwrites the other.
				Thread.sleep(500); // 主线程还没处理时两句都已读到
				LookUpTest.rowOf(chat, R.id.msg_list_view, R.id.chat_tv_content, "请带户口簿");
				LookUpTest.rowOf(chat, R.id.msg_list_view, R.id.chat_tv_content, "到窗口办理");
			}
			// Leaving the inner try closes the accepted socket; the reader thread must then end on
			// its own.
			waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
					.noneMatch(f -> f.getClassName().startsWith(OnlineChatActivity.class.getName())));
		}
	}
}
