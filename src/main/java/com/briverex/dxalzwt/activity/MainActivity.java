/*
 * Acts as the launch screen that decides where the user goes next. onCreate restores the server
 * address and region from the "config" preferences and writes them back, then asks for the
 * CALL_PHONE permission. A worker thread waits one second and routes the user. Without the "wel"
 * flag it opens the guide screen. Without saved credentials it opens LoadingActivity. Otherwise it
 * checks the saved username and password with the server, and the reply decides between the
 * loading and home screens. The outcome is left in static U fields that later screens read.
 */
package com.briverex.dxalzwt.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.U;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * 启动页面，检查登录状态
 */
public class MainActivity extends Activity {
	/**
	 * Kept as a field rather than a local because the login callback's onFailure reads "flag" from
	 * it after onCreate has already returned.
	 */
	private SharedPreferences sp;
	/**
	 * Identifies the CALL_PHONE request when its permission result comes back.
	 */
	public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ActivityUtil.activities.add(MainActivity.this);
		// 方便首页判断
		U.LOGIN_STATE = 0;
		// Both flags are reset on every launch. The login path below then sets LOGIN_STATE to 1 on
		// success, or sets LOGIN_STATE to 2 and GO_HOME to 1 on a network failure.
		U.GO_HOME = 0;
		// 获取是否登录的状态

		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// The default is false, so a fresh install always starts on the guide screen.
		final boolean wel = sp.getBoolean("wel", false);
		final boolean city = sp.getBoolean("city", false);
		// Both default to empty strings, so when no credentials were ever saved the thread routes
		// to LoadingActivity.
		final String username = sp.getString("username", "");
		final String password = sp.getString("password", "");
		// 密码加密
		MD5(password);
		requestAllPower();

		// Each value falls back to a built-in default and is written back below, so all three keys
		// exist in the preferences after the first launch.
		U.CITY = sp.getString("select_city", "大兴安岭地区");
        U.HOST = sp.getString("ip_address", "http://zwfw.dxal.gov.cn/hz_root");
        U.DISHI = sp.getString("dishi", "dxaldq");

		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();

		// commit writes synchronously, so these values are stored before the worker thread starts.
		edit.putBoolean("city", true);
		edit.putString("select_city", U.CITY);
		edit.putString("ip_address", U.HOST);
		edit.putString("dishi", U.DISHI);
		edit.commit();
		// 开启新的线程
		new Thread() {
			public void run() {
				try {
					// The one-second pause keeps the main layout on screen before routing. An
					// interrupt skips routing entirely and only prints the stack trace.
					sleep(1000);
					if (wel == false) {
						// 首次登录，跳转到引导页面
						Intent intent = new Intent(MainActivity.this,
								WelcomActivity.class);
						startActivity(intent);
						finish();
					} else {
						// 没有首次登录
						if (username.equals("") && password.equals("")) {
							// 未登录,跳转到Loading页面
							Intent intent = new Intent(MainActivity.this,
									LoadingActivity.class);
							startActivity(intent);
							finish();

						} else {
							// The credentials go URL-encoded as query parameters. The reply is
							// either one of the codes -1 to -4 or a JSON object describing the
							// user.
							U
									.get(U.HOST
													+ "/userCenter/test?username="
													+ Uri.encode(username)
													+ "&password="
													+ Uri.encode(password),
											new RequestCallBack<String>() {

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													String result = responseInfo.result;
													try {
														// Each of the codes -1 to -4 shows its own message
														// and opens LoadingActivity so the user can sign in
														// again.
														if (result
																.equals("-1")) {
															U
																	.toast(MainActivity.this,
																			"没有用户名");
															// 登录失败跳转到loading页面
															Intent intent = new Intent(
																	MainActivity.this,
																	LoadingActivity.class);
															startActivity(intent);

														} else if (result
																.equals("-2")) {
															U
																	.toast(MainActivity.this,
																			"用户名或错误密码");
															Intent intent = new Intent(
																	MainActivity.this,
																	LoadingActivity.class);
															startActivity(intent);
														} else if (result
																.equals("-3")) {
															U
																	.toast(MainActivity.this,
																			"登录失败");
															Intent intent = new Intent(
																	MainActivity.this,
																	LoadingActivity.class);
															startActivity(intent);
														} else if (result
																.equals("-4")) {
															U
																	.toast(MainActivity.this,
																			"请输入用户名和密码");
															Intent intent = new Intent(
																	MainActivity.this,
																	LoadingActivity.class);
															startActivity(intent);
														} else {

															// getString throws if any of user_id, id_card,
															// user_name, password, real_name or flag is missing,
															// or if the body is not JSON. Either case falls into
															// the catch below, which shows the failure toast.
															JSONObject o1 = new JSONObject(
																	result);

															String json_user_id = o1.getString("user_id");
															String idcard = o1
																	.getString("id_card");
															String json_username = o1
																	.getString("user_name");
															String json_password = o1
																	.getString("password");
															String json_true_name = o1
																	.getString("real_name");

															U.USERNAME = json_username;
															// U.PASSWORD gets the locally saved password, while
															// U.PWD gets the password value returned by the
															// server.
															U.PASSWORD = password;
															U.USER_ID = json_user_id;
															U.PWD = json_password;
															U.APPPERONID = json_user_id;
															U.IDCARD = idcard;
															U.APPPERSONNAME = json_true_name;
															U.USER_FLAG = o1.getString("flag");

															// 登录成功跳转到主页面
															Intent intent = new Intent(
																	getApplicationContext(),
																	HomeMainActivity.class);
															intent.putExtra(
																	"userid",
																	json_user_id);
															startActivity(intent);
															Intent intentBroadcast = new Intent();
															// Notifies any receiver registered for this action
															// that a login has just succeeded. LOGIN_STATE
															// becomes 1 only after the home screen has been
															// started.
															intentBroadcast.setAction("net.wisdom.dxalzwt.action.NOW_LOGIN");
															sendBroadcast(intentBroadcast);
															U.LOGIN_STATE = 1;
															finish();
														}

													} catch (Exception e) {
														U
																.toast(MainActivity.this,
																		"登录失败");
														Intent intent = new Intent(
																MainActivity.this,
																LoadingActivity.class);
														startActivity(intent);
													}

												}

												@Override
												public void onFailure(
														HttpException error,
														String msg) {
													U
															.showNetErr(MainActivity.this);
													// With no server reply, the flag saved in
													// preferences is used instead of the one the login
													// response would carry. It is empty if it was never
													// stored.
													U.USER_FLAG = sp.getString("flag", "");
													// 网络异常，也跳转到主页面
													Intent intent = new Intent(
															MainActivity.this,
															HomeMainActivity.class);
													startActivity(intent);
													U.LOGIN_STATE = 2;
													U.GO_HOME = 1; // 设置gohome = 1

													finish();
												}
											});
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}
		}.start();

	}

	/**
	 * 请求拨打电话的权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void requestAllPower() {
		// Runtime permission requests exist only from API 23. On older versions this method does
		// nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(MainActivity.this,
					Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
				return;
			}
			ActivityCompat.requestPermissions(MainActivity.this,
					new String[] { Manifest.permission.CALL_PHONE },
					REQUEST_CODE_ASK_CALL_PHONE);
		}
	}

	/*
	 * 密码加密 MD5
	 */
	public static String MD5(String string) {
		// Returns the MD5 hash as 32 lowercase hex digits, or an empty string if the algorithm
		// cannot be obtained.
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// 每个字符只取低8位
		char[] chars = string.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		byte[] hash = md5.digest(bytes);
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads bytes below 0x10 with a leading zero. For example, a byte of 0x0A gives b &
			// 0xFF = 10, so "0" is appended before "a" to give "0a". A negative byte such as -1
			// masks to 255 and gives "ff".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/*
	 * 密码加密
	 */
	public static String encryptmd5(String string) {
		// XORs every char with 'l'. Applying the method twice returns the original string, and an
		// empty input returns an empty string.
		char[] b = string.toCharArray();
		for (int i = 0; i < b.length; i++) {
			b[i] = (char) (b[i] ^ 'l');
		}
		return new String(b);
	}

}
