package com.briverex.dxalzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.briverex.dxalzwt.activity.AgreeRegisterActivity;
import com.briverex.dxalzwt.activity.FindPwdActivity;
import com.briverex.dxalzwt.activity.FindPwdCompleteActivity;
import com.briverex.dxalzwt.activity.FindPwdNextActivity;
import com.briverex.dxalzwt.activity.HomeIndexSelectCityActivity;
import com.briverex.dxalzwt.activity.HomeMainActivity;
import com.briverex.dxalzwt.activity.LoadingActivity;
import com.briverex.dxalzwt.activity.LoginActivity;
import com.briverex.dxalzwt.activity.LoginSelectCityActivity;
import com.briverex.dxalzwt.activity.MainActivity;
import com.briverex.dxalzwt.activity.MyZhangHaoActivity;
import com.briverex.dxalzwt.activity.RegisterActivity;
import com.briverex.dxalzwt.activity.SelectCityActivity;
import com.briverex.dxalzwt.activity.SetNewPhoneActivity;
import com.briverex.dxalzwt.activity.SetNewPhoneNextActivity;
import com.briverex.dxalzwt.activity.SetNewPwdActivity;
import com.briverex.dxalzwt.activity.ShowNewsActivity;
import com.briverex.dxalzwt.activity.UpdateInfoActivity;
import com.briverex.dxalzwt.activity.UsernameInfoActivity;
import com.briverex.dxalzwt.activity.WebviewActivity;
import com.briverex.dxalzwt.activity.WelcomActivity;
import com.briverex.dxalzwt.activity.ZCFGActivity;
import com.briverex.dxalzwt.client.NotificationService;
import com.briverex.dxalzwt.fragment.HomeSearchNoAndNameFragment;
import com.briverex.dxalzwt.fragment.MoreFragment;
import com.briverex.dxalzwt.fragment.MyInfoFragment;
import com.briverex.dxalzwt.fragment.ZhuYeFragment;
import com.briverex.dxalzwt.helper.UserInfoOpenHelper;
import com.briverex.dxalzwt.ui.SlideShowView;
import com.briverex.dxalzwt.util.U;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * 启动与主页、账户的工作，以及登录、注册、改密码的拒绝分支。
 */
@RunWith(AppTestRunner.class)
public class AccountTest extends AppTestBase {

	@Before
	public void freshStart() {
		// 如同 MainActivity 每次启动时那样
		U.GO_HOME = 0;
		U.REGISTER_TYPE = 0;
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	@Test
	public void start() {
		SharedPreferences config = config();
		// 首次启动：引导页，最后一页记下 wel 并继续，未登录进入 Loading 页
		config.edit().remove("wel").commit();
		launch();
		FragmentActivity wel = (FragmentActivity) open(started(WelcomActivity.class));
		ViewPager pager = wel.findViewById(R.id.search_event_result_list);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		idle();
		press(wel.findViewById(R.id.guide_btn_start));
		assertTrue(config.getBoolean("wel", false));
		open(started(MainActivity.class));
		started(LoadingActivity.class);
		// 保存了账号：自动登录进入主页
		config.edit().putString("username", "zhangsan01").putString("password", "123456").commit();
		launch();
		started(HomeMainActivity.class);
		assertEquals(1, U.LOGIN_STATE);
		assertEquals("1001", U.USER_ID);
		// 密码已在别处改掉：提示并进入 Loading 页
		server.store().userByName("zhangsan01").put("password", "654321");
		launch();
		started(LoadingActivity.class);
		assertEquals("用户名或错误密码", ShadowToast.getTextOfLatestToast());
		// 没有服务器：提示网络异常，离线进入主页
		config.edit().putString("ip_address", "http://127.0.0.1:1/hz_root").commit();
		launch();
		started(HomeMainActivity.class);
		assertEquals(2, U.LOGIN_STATE);
		assertEquals(context().getString(R.string.neterr), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void home() {
		FragmentActivity home = (FragmentActivity) open(HomeMainActivity.class);
		// 图片新闻：最新的三条，点击打开新闻内容，按时自动翻页
		SlideShowView show = home.findViewById(R.id.slideshowView);
		ViewPager pictures = (ViewPager) show.getChildAt(0);
		waitFor(() -> pictures.getAdapter() != null);
		assertEquals(3, pictures.getAdapter().getCount());
		assertEquals("身份证办理须知", ((TextView) show.getChildAt(1)).getText().toString());
		press(pictures.getChildAt(0));
		Activity news = open(started(ShowNewsActivity.class));
		WebView content = news.findViewById(R.id.news_content);
		assertEquals("<p>办理身份证请携带户口簿。</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		idle();
		assertEquals(1, pictures.getCurrentItem());
		// 四个标签切换，首页的入口打开各自的界面
		int[] tabs = { R.id.tv_tab1, R.id.tv_tab3, R.id.tv_tab4, R.id.tv_tab0 };
		Class<?>[] shown = { HomeSearchNoAndNameFragment.class, MyInfoFragment.class, MoreFragment.class,
				ZhuYeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			press(home.findViewById(tabs[i]));
			for (Fragment f : home.getSupportFragmentManager().getFragments()) {
				assertEquals(f.getClass().getSimpleName(), f.getClass() != shown[i], f.isHidden());
			}
		}
		press(home.findViewById(R.id.iv_zcfg));
		started(ZCFGActivity.class);
		// 要闻链接
		press(home.findViewById(R.id.ll));
		Intent web = started(WebviewActivity.class);
		open(web);
		assertTrue(web.getStringExtra("url").startsWith("http://www.gov.cn/"));
	}

	@Test
	public void register() {
		Activity loading = open(LoadingActivity.class);
		press(loading, "注册");
		Activity reg = open(started(RegisterActivity.class));
		// 使用协议
		press(reg.findViewById(R.id.tv_xieyi));
		Activity terms = open(started(AgreeRegisterActivity.class));
		WebView agreement = terms.findViewById(R.id.agree_register_webview);
		waitFor(() -> shadowOf(agreement).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(agreement).getLastLoadDataWithBaseURL().data.contains("用户注册协议"));
		fillRegister(reg, "lisi0001", "13900000002", "232700199202021234");
		press(reg, "注册");
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> user = server.store().userByName("lisi0001");
		assertEquals("李四", user.get("real_name"));
		assertEquals("13900000002", user.get("phone"));
		assertTrue(reg.isFinishing());
		assertTrue(loading.isFinishing());
		// 注册成功后到登录页，账号已填好
		Activity login = open(started(LoginActivity.class));
		assertEquals("lisi0001", text(login, R.id.login_et_username));
		assertEquals("abc123", text(login, R.id.login_et_password));
	}

	@Test
	public void signInAndOut() {
		Activity loading = open(LoadingActivity.class);
		signInThroughLogin(loading);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(loading.isFinishing());
		assertEquals("zhangsan01", config().getString("username", ""));
		assertEquals("123456", config().getString("password", ""));
		assertEquals("1001", config().getString("userid", ""));
		Cursor row = new UserInfoOpenHelper(context()).getReadableDatabase().query("userinfo", null,
				"username=?", new String[] { "zhangsan01" }, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("1001", row.getString(row.getColumnIndex("user_id")));
		assertEquals("张三", row.getString(row.getColumnIndex("real_name")));
		row.close();
		// 主页“我的”显示用户
		FragmentActivity home = (FragmentActivity) open(HomeMainActivity.class);
		press(home.findViewById(R.id.tv_tab3));
		assertEquals("zhangsan01", text(home, R.id.tv_my_name));
		assertEquals("公众账户", text(home, R.id.tv_my_type));
		// 注销
		press(home.findViewById(R.id.btn_exit));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("", config().getString("username", "x"));
		assertEquals("", config().getString("password", "x"));
		assertTrue(home.isFinishing());
		started(LoginActivity.class);
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void regionSurvivesRestart() {
		signIn();
		FragmentActivity home = (FragmentActivity) open(HomeMainActivity.class);
		press(home.findViewById(R.id.zhuye_select_city));
		Activity select = open(started(HomeIndexSelectCityActivity.class));
		ListView list = select.findViewById(R.id.login_select_city_listView);
		pick(list, 1);
		// 已登录：在新地区重新核对账号
		waitFor(() -> "切换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("加格达奇区", text(home, R.id.zhuye_select_city));
		assertEquals("jgdqq", config().getString("dishi", ""));
		// 重新启动：读回选过的地区
		U.CITY = U.HOST = U.DISHI = "";
		launch();
		started(HomeMainActivity.class);
		assertEquals("加格达奇区", U.CITY);
		assertEquals("jgdqq", U.DISHI);
		assertEquals(server.baseUrl(), U.HOST);
	}

	@Test
	public void recoverPassword() {
		// 注册时没设密保：只能用手机号码找回
		server.store().userByName("zhangsan01").put("question", null);
		server.store().userByName("zhangsan01").put("answer", null);
		Activity login = open(LoginActivity.class);
		press(login, "忘记密码？");
		Activity find = open(started(FindPwdActivity.class));
		setText(find, R.id.find_pwd_et_username, "zhangsan01");
		press(find, "下一步");
		Activity next = open(started(FindPwdNextActivity.class));
		assertEquals("13800000001", text(next, R.id.find_pwd_next_et_phone));
		assertEquals(1, ((Spinner) next.findViewById(R.id.find_pwd_next_spinner)).getAdapter().getCount());
		setText(next, R.id.find_pwd_next_et_yzm, smsCode(next.findViewById(R.id.find_pwd_next_tv_yzm)));
		press(next, "下一步");
		Intent completeIntent = started(FindPwdCompleteActivity.class);
		assertEquals("1001", completeIntent.getStringExtra("user_id"));
		Activity complete = open(completeIntent);
		setText(complete, R.id.find_pwd_complete_et_new_pwd, "654321");
		setText(complete, R.id.find_pwd_complete_et_confirm_pwd, "654321");
		press(complete, "完成");
		waitFor(complete::isFinishing);
		assertEquals("654321", server.store().userByName("zhangsan01").get("password"));
	}

	@Test
	public void changePassword() {
		signIn();
		Activity account = open(MyZhangHaoActivity.class);
		press(account, "修改密码");
		Activity set = open(started(SetNewPwdActivity.class));
		setText(set, R.id.set_pwd_oldpwd, "123456");
		setText(set, R.id.set_pwd_newpwd, "654321");
		setText(set, R.id.set_pwd_confirmpwd, "654321");
		press(set, "确定");
		waitFor(() -> "更改密码成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("654321", server.store().userByName("zhangsan01").get("password"));
		assertTrue(set.isFinishing());
		// 下次启动自动登录用的密码
		assertEquals("654321", context().getSharedPreferences("config", Context.MODE_PRIVATE).getString("password", ""));
	}

	@Test
	public void changePhone() {
		signInThroughLogin(open(LoadingActivity.class));
		Activity account = open(MyZhangHaoActivity.class);
		press(account, "更改手机号");
		Activity old = open(started(SetNewPhoneActivity.class));
		assertEquals("13800000001", text(old, R.id.set_new_phone_et_oldphone));
		setText(old, R.id.set_new_phone_et_yzm, smsCode(old.findViewById(R.id.set_new_phone_tv_yzm)));
		press(old, "下一步");
		Activity next = open(started(SetNewPhoneNextActivity.class));
		setText(next, R.id.set_new_phone_next_et_new_phone, "13900000009");
		setText(next, R.id.set_new_phone_next_et_yzm, smsCode(next.findViewById(R.id.set_new_phone_next_tv_yzm)));
		List<Map<String, Object>> sms = server.store().sms;
		assertEquals("13900000009", sms.get(sms.size() - 1).get("phone"));
		press(next, "确定");
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13900000009", server.store().userByName("zhangsan01").get("phone"));
		assertEquals("13900000009", localUser("phone"));
	}

	@Test
	public void profile() {
		server.store().userByName("zhangsan01").put("question", "我母亲的名字？");
		server.store().userByName("zhangsan01").put("question_type", "3");
		signInThroughLogin(open(LoadingActivity.class));
		Activity account = open(MyZhangHaoActivity.class);
		press(account, "个人资料");
		Activity info = open(started(UsernameInfoActivity.class));
		assertEquals("张三", text(info, R.id.username_info_tv_realname));
		assertEquals("加格达奇区人民路1号", text(info, R.id.username_info_tv_address));
		assertEquals(View.GONE, info.findViewById(R.id.username_info_ll_qymc).getVisibility());
		press(account, "修改信息");
		Activity edit = open(started(UpdateInfoActivity.class));
		waitFor(() -> "张三".equals(text(edit, R.id.public_et_real_name)));
		assertEquals("加格达奇", text(edit, R.id.public_et_answer));
		assertEquals("我母亲的名字？", ((Spinner) edit.findViewById(R.id.public_spinner_question)).getSelectedItem());
		setText(edit, R.id.public_et_real_name, "张三丰");
		setText(edit, R.id.public_et_address, "加格达奇区新华路2号");
		press(edit, "提交");
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> saved = server.store().userByName("zhangsan01");
		assertEquals("加格达奇区新华路2号", saved.get("address"));
		assertEquals("我母亲的名字？", saved.get("question"));
		assertEquals("加格达奇区新华路2号", localUser("address"));
		assertEquals("张三丰", localUser("real_name"));
	}

	/** 登录的拒绝：空用户名不发请求；-1 用户不存在、-2 密码错、-3 账号停用各有提示，留在登录页。 */
	@Test
	public void signInRefusals() {
		Activity login = open(LoginActivity.class);
		press(login, "登录");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		String[][] cases = { { "nobody01", "123456", "用户名不存在,请切换城市或注册新账号" },
				{ "zhangsan01", "000000", "用户名或错误密码,请重试" }, { "zhangsan01", "123456", "登录失败" } };
		for (String[] c : cases) {
			if (c[2].equals("登录失败")) {
				// 账号被停用
				server.store().userByName("zhangsan01").put("be_stop", "1");
			}
			setText(login, R.id.login_et_username, c[0]);
			setText(login, R.id.login_et_password, c[1]);
			press(login, "登录");
			waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(login.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(0, U.LOGIN_STATE);
	}

	/** 注册的拒绝：验证码不对不发请求；用户名、手机号、身份证号已有各有提示。 */
	@Test
	public void registerRefusals() {
		Activity reg = open(RegisterActivity.class);
		int users = server.store().users.size();
		fillRegister(reg, "lisi0001", "13900000002", "232700199202021234");
		setText(reg, R.id.register_et_verify, "000000");
		press(reg, "注册");
		assertEquals("验证码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		String[][] cases = { { "zhangsan01", "13900000002", "232700199202021234", "用户名已存在" },
				{ "lisi0001", "13800000001", "232700199202021234", "手机号码已存在" },
				{ "lisi0001", "13900000002", "232700199001011234", "身份证号已存在" },
				{ "zhangsan01", "13800000001", "232700199001011234", "用户名、手机号码、身份证号已存在" } };
		for (String[] c : cases) {
			fillRegister(reg, c[0], c[1], c[2]);
			press(reg, "注册");
			waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(users, server.store().users.size());
		assertFalse(reg.isFinishing());
	}

	/** 修改密码的拒绝：原密码不对由服务器拒绝，两次新密码不一致不发请求。 */
	@Test
	public void changePasswordRefusals() {
		signIn();
		Activity set = open(SetNewPwdActivity.class);
		setText(set, R.id.set_pwd_oldpwd, "111111");
		setText(set, R.id.set_pwd_newpwd, "654321");
		setText(set, R.id.set_pwd_confirmpwd, "654321");
		press(set, "确定");
		waitFor(() -> "更改密码失败！原始密码输入错误!".equals(ShadowToast.getTextOfLatestToast()));
		setText(set, R.id.set_pwd_oldpwd, "123456");
		setText(set, R.id.set_pwd_confirmpwd, "654320");
		press(set, "确定");
		assertEquals("两次密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", server.store().userByName("zhangsan01").get("password"));
		assertFalse(set.isFinishing());
	}

	/** 未登录的入口页选地区（SelectCityActivity）：存下地区，首页的地区跟着变，回到入口页。 */
	@Test
	public void selectCityFromLoadingUpdatesHome() {
		FragmentActivity home = (FragmentActivity) open(HomeMainActivity.class);
		Activity loading = open(LoadingActivity.class);
		press(loading.findViewById(R.id.loading_tv_city));
		assertTrue(loading.isFinishing());
		Activity select = open(started(SelectCityActivity.class));
		pick((ListView) select.findViewById(R.id.select_city_listView), 1);
		assertEquals("加格达奇区", config().getString("select_city", ""));
		assertEquals("加格达奇区", text(home, R.id.zhuye_select_city));
		Activity again = open(started(LoadingActivity.class));
		assertEquals("加格达奇区", text(again, R.id.loading_tv_city));
	}

	/** 登录页：填好保存的账号；在登录页换地区（LoginSelectCityActivity）后标签与设置都跟着变。 */
	@Test
	public void loginScreenSavedAccountAndRegion() {
		config().edit().putString("username", "zhangsan01").putString("password", "123456").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("zhangsan01", text(login, R.id.login_et_username));
		assertEquals("123456", text(login, R.id.login_et_password));
		press(login.findViewById(R.id.login_tv_change_city));
		Intent choose = started(LoginSelectCityActivity.class);
		Activity select = open(choose);
		pick((ListView) select.findViewById(R.id.login_select_city_listView), 1);
		assertTrue(select.isFinishing());
		shadowOf(login).receiveResult(choose, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("加格达奇区", text(login, R.id.login_tv_change_city));
		assertEquals("jgdqq", config().getString("dishi", ""));
	}

	// ------------------------------------------------------------ 小工具

	private static SharedPreferences config() {
		return context().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 用 manifest 的启动 Intent 打开应用。 */
	private static void launch() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	private static Activity open(Class<? extends Activity> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static Activity open(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void press(View view) {
		pause();
		assertTrue(view.performClick());
		idle();
	}

	/** 点击界面上显示这段文字、可点的控件。 */
	private static void press(Activity activity, String label) {
		View view = find(activity.getWindow().getDecorView(), label);
		assertNotNull(label, view);
		press(view);
	}

	private static View find(View view, String label) {
		if (view instanceof TextView && view.isClickable() && view.isShown()
				&& label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void pick(ListView list, int position) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		pause();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** 点“获取验证码”，等到提示已发送，取替身记下的验证码。 */
	private static String smsCode(View button) {
		int before = server.store().sms.size();
		ShadowToast.reset();
		press(button);
		waitFor(() -> server.store().sms.size() > before
				&& "验证码已发送到手机上，请您注意查收".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, Object>> sms = server.store().sms;
		return (String) sms.get(sms.size() - 1).get("yzm");
	}

	/** 填好注册表单并取得验证码。 */
	private static void fillRegister(Activity reg, String username, String phone, String idCard) {
		setText(reg, R.id.register_et_username, username);
		setText(reg, R.id.register_et_password, "abc123");
		setText(reg, R.id.register_et_confirm, "abc123");
		setText(reg, R.id.register_et_real_name, "李四");
		setText(reg, R.id.register_et_sfzh, idCard);
		setText(reg, R.id.register_et_phone, phone);
		setText(reg, R.id.register_et_verify, smsCode(reg.findViewById(R.id.register_tv_verify)));
	}

	/** 从入口页经登录页登录演示用户，直到进入主页。 */
	private static void signInThroughLogin(Activity loading) {
		press(loading, "登录");
		Activity login = open(started(LoginActivity.class));
		setText(login, R.id.login_et_username, "zhangsan01");
		setText(login, R.id.login_et_password, "123456");
		press(login, "登录");
		started(HomeMainActivity.class);
	}

	private static String localUser(String column) {
		Cursor c = new UserInfoOpenHelper(context()).getReadableDatabase().query("userinfo", null, "username=?",
				new String[] { "zhangsan01" }, null, null, null);
		assertTrue(c.moveToFirst());
		String value = c.getString(c.getColumnIndex(column));
		c.close();
		return value;
	}

	/** 密码带 & 与 #：注册、登录、下次启动的自动登录、修改密码都按原样的密码。 */
	@Test
	public void passwordWithSymbols_fromRegisterToChange() {
		Activity reg = open(RegisterActivity.class);
		fillRegister(reg, "lisi0001", "13900000002", "232700199202021234");
		setText(reg, R.id.register_et_password, "ab&c#1");
		setText(reg, R.id.register_et_confirm, "ab&c#1");
		press(reg, "注册");
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> user = server.store().userByName("lisi0001");
		assertEquals("ab&c#1", user.get("password"));
		assertEquals("李四", user.get("real_name"));
		press(open(started(LoginActivity.class)), "登录");
		started(HomeMainActivity.class);
		launch();
		started(HomeMainActivity.class);
		assertEquals(1, U.LOGIN_STATE);
		Activity set = open(SetNewPwdActivity.class);
		setText(set, R.id.set_pwd_oldpwd, "ab&c#1");
		setText(set, R.id.set_pwd_newpwd, "xy&z#2");
		setText(set, R.id.set_pwd_confirmpwd, "xy&z#2");
		press(set, "确定");
		waitFor(() -> "更改密码成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("xy&z#2", user.get("password"));
	}

	/** 注册的回答到来前已离开注册页：注册成功后仍记下本地账号，不崩溃。 */
	@Test
	public void registerAnsweredAfterLeaving_keepsLocalAccount() {
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
		fillRegister(screen.get(), "lisi0001", "13900000002", "232700199202021234");
		pause();
		assertTrue(find(screen.get().getWindow().getDecorView(), "注册").performClick());
		screen.pause().stop().destroy();
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		Cursor row = new UserInfoOpenHelper(context()).getReadableDatabase().query("userinfo", null, "username=?",
				new String[] { "lisi0001" }, null, null, null);
		assertTrue(row.moveToFirst());
		row.close();
	}

	/** 新手机的验证码过了 60 秒失效：空着验证码不能改手机号。 */
	@Test
	public void newPhoneCodeExpired_emptyCodeRefused() {
		signIn();
		Activity next = open(new Intent(context(), SetNewPhoneNextActivity.class).putExtra("user_id", "1001"));
		setText(next, R.id.set_new_phone_next_et_new_phone, "13900000009");
		TextView get = next.findViewById(R.id.set_new_phone_next_tv_yzm);
		smsCode(get);
		ReflectionHelpers.setField(next, "total_time", 1); // 已过了 59 秒
		waitFor(get::isClickable);
		press(next, "确定");
		assertEquals("验证码输入有误,请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000001", server.store().userByName("zhangsan01").get("phone"));
	}

	/** 离线进入主页后“我的”重新登录：密码带 & 与 # 也能登录，登录后显示账户并记下用户。 */
	@Test
	public void myTabSignsInAgainAfterOfflineStart() {
		server.store().userByName("zhangsan01").put("password", "ab&c#1");
		config().edit().putString("username", "zhangsan01").putString("password", "ab&c#1").putString("flag", "1").commit();
		U.LOGIN_STATE = 2; // 如同 MainActivity 启动时网络不通
		U.USER_FLAG = "1";
		FragmentActivity home = (FragmentActivity) open(HomeMainActivity.class);
		waitFor(() -> U.LOGIN_STATE == 1);
		press(home.findViewById(R.id.tv_tab3));
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_face).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.rl_login).getVisibility());
		assertEquals("zhangsan01", text(home, R.id.tv_my_name));
		assertEquals("1001", U.USER_ID);
	}

	/** 点了“我的收藏”就离开主页：晚到的回答不再用已离开的界面。 */
	@Test
	public void myTabAnswerAfterLeavingIsDropped() {
		signIn();
		ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class).setup();
		press(home.get().findViewById(R.id.tv_tab3));
		pause();
		home.get().findViewById(R.id.tv_my_collect).performClick();
		home.pause().stop().destroy();
		settle();
	}

	/** 重建主页（如旋转屏幕）后仍是四个标签页，只显示首页一个。 */
	@Test
	public void homeRecreated_keepsFourTabs() {
		FragmentActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().recreate().get();
		List<Fragment> tabs = home.getSupportFragmentManager().getFragments();
		assertEquals(4, tabs.size());
		assertEquals(1, tabs.stream().filter(f -> !f.isHidden()).count());
	}

	/** 本机没有资料行时看个人资料；资料没取到（没有服务器）时点提交：界面都不崩溃。 */
	@Test
	public void profileWithoutLocalRowOrServer_staysOpen() {
		signIn(); // 只记下登录状态，本机 userinfo 里没有这个用户
		Activity info = open(UsernameInfoActivity.class);
		assertEquals("", text(info, R.id.username_info_tv_realname));
		U.HOST = "http://127.0.0.1:1/hz_root";
		Activity edit = open(UpdateInfoActivity.class);
		waitFor(() -> context().getString(R.string.neterr).equals(ShadowToast.getTextOfLatestToast()));
		press(edit, "提交");
		assertFalse(edit.isFinishing());
	}

	/** 找回密码设的新密码含 & 与 #：原样存下；登录后切换地区时用它核对账号。 */
	@Test
	public void passwordWithAmpersand_recoveredThenUsedToSwitchRegion() {
		Activity complete = open(new Intent(context(), FindPwdCompleteActivity.class).putExtra("user_id", "1001"));
		setText(complete, R.id.find_pwd_complete_et_new_pwd, "ab&c#1");
		setText(complete, R.id.find_pwd_complete_et_confirm_pwd, "ab&c#1");
		press(complete, "完成");
		waitFor(complete::isFinishing);
		assertEquals("ab&c#1", server.store().userByName("zhangsan01").get("password"));

		signIn();
		U.PASSWORD = "ab&c#1";
		Activity select = open(new Intent(context(), HomeIndexSelectCityActivity.class));
		pick((ListView) select.findViewById(R.id.login_select_city_listView), 1);
		waitFor(() -> "切换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("jgdqq", config().getString("dishi", ""));
	}
}
