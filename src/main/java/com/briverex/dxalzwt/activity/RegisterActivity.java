/*
 * Runs a sign-up screen that checks the entered details, gets an SMS code sent and submits the
 * account to the server over HTTP GET. Focus listeners set the phone and password flags when a
 * field loses focus. register reads those flags along with its own checks. getVerify makes a
 * six-digit code on the device, sends it with the phone number, and starts a timer whose ticks
 * reach the handler on the main thread to drive a 60-second countdown. register accepts only a
 * typed code equal to that stored code; on a "1" reply it saves the details to the local userinfo
 * table and finishes.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.helper.UserInfoOpenHelper;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends Activity {

	private EditText et_username, et_sfzh, et_phone, et_verifycode, et_password,
			et_confirm_pwd, et_real_name;
	private TextView tv_xieyi;
	private TextView register_tv_verify;
	private TelephonyManager mTelephonyMgr;

	/**
	 * Each state flag is 1 after a failed check and 0 otherwise; register refuses to submit while
	 * any of them is 1.
	 */
	private int phone_state = 0; // 手机号码合法性的判断
	private int username_state = 0; // 用户名合法性的判断
	private int password_state = 0; // 密码合法性的判断
	/**
	 * A cancelled Timer cannot be scheduled again, so getVerify creates a fresh one for every
	 * request.
	 */
	private Timer timer = new Timer();
	/**
	 * Null until a code is first requested, then reset to "" when the countdown ends; since an
	 * empty typed code is rejected earlier, an expired code can never match.
	 */
	private String sentYzm;
	/**
	 * Decremented on the timer thread and read on the main thread through the handler.
	 */
	private int total_time = 60;
	private SQLiteDatabase database;
	private UserInfoOpenHelper helper;

	/**
	 * Receives the timer ticks on the main thread, since views cannot be touched from the timer
	 * thread. After 60 ticks total_time reaches 0: the label and clickability come back, the timer
	 * stops, the count resets to 60 and the phone field unlocks.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				register_tv_verify.setText(total_time + "秒后可重新获取");
				if (total_time <= 0) {
					register_tv_verify.setText("获取验证码");
					register_tv_verify.setClickable(true);
					timer.cancel();
					total_time = 60;
					et_phone.setEnabled(true);
					sentYzm = "";
				} else {
					et_phone.setEnabled(false);
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		init();
		// The database opened here stays open until onDestroy closes it.
		helper = new UserInfoOpenHelper(this);
		database = helper.getWritableDatabase();

		et_username.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		et_password.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The check runs only when the field loses focus and holds non-empty text.
				if (!hasFocus) {
					String password = et_password.getText().toString().trim();
					if (!password.equals("")) {
						System.out
								.println("密码"
										+ password
												.matches("  [`~!@#$^&*()=|{}':;'\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'？]"));
						if (password
								.matches("  [`~!@#$^&*()=|{}':;'\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'？]")) {
							U.toast(RegisterActivity.this, "密码不合法");
							password_state = 1;
							et_password.setText("");
						} else if (password.contains(" ")) {
							U.toast(RegisterActivity.this, "密码不含空格");
							password_state = 1;
							et_password.setText("");
						} else {
							password_state = 0;
						}
					}
				}
			}
		});

		et_phone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String phone = et_phone.getText().toString().trim();
					if (!phone.equals("")) {
						System.out
								.println("手机号"
										+ phone.matches("13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[012356789]\\d{8}|17[0678]\\d{8}"));
						// Accepts 11 digits with the listed prefixes; for example "13812345678"
						// passes, but "16012345678" and "14612345678" fail.
						if (!phone
								.matches("13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[012356789]\\d{8}|17[0678]\\d{8}")) {
							U.toast(RegisterActivity.this, "手机号不合法");
							phone_state = 1;
						} else {
							phone_state = 0;
						}
					}
				}
			}
		});

		String str = "点击上面的“注册”按钮，即表示您已同意《使用协议》";
		// The span runs from 《 to just past 》, colouring the whole agreement title blue.
		int indexStart = str.indexOf("《");
		int indexEnd = indexStart + "《使用协议》".length();
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2196f5")),
				indexStart, indexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_xieyi.setText(builder);

		register_tv_verify.setText("获取验证码");
	}

	/**
	 * 发送验证码
	 */
	public void getVerify(final View v) {
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			U.toast(this, "手机号码不能为空");
		} else {
			// nextInt(900000) yields 0 to 899999, so the code always falls between 100000 and
			// 999999.
			sentYzm = String.valueOf(100000 + new SecureRandom().nextInt(900000));
			timer = new Timer();
			// The button stays unclickable until the handler re-enables it when the countdown
			// reaches 0.
			v.setClickable(false);
			// The first tick comes after one second and then every second; each one lowers the
			// count and posts message 1 to the handler.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					total_time--;
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}, 1000, 1000);

			// The server is sent the phone number and the generated code, and a reply body of
			// "true" counts as sent.
			U.get(U.HOST + "/mpt/mptphonemessage?phone="
					+ phone + "&yzm=" + sentYzm + "&city=" + U.DISHI,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (response.result.equals("true")) {
								U.toast(RegisterActivity.this,
										"验证码已发送到手机上，请您注意查收");
							} else {
								U.toast(RegisterActivity.this,
										"验证码接收失败，请您重新获得验证码");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							U.showNetErr(RegisterActivity.this);
						}
					});
		}
	}

	public void go(View v) {
		// Ignores a repeated tap that CommonUtils reports as too fast.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		startActivity(new Intent(this, AgreeRegisterActivity.class));
	}

	private void init() {
		et_username = findViewById(R.id.register_et_username); // 注册用户名
		et_password = findViewById(R.id.register_et_password); // 注册密码
		et_verifycode = findViewById(R.id.register_et_verify); // 验证码
		et_phone = findViewById(R.id.register_et_phone); // 手机号码
		et_sfzh = findViewById(R.id.register_et_sfzh); // 身份证号
		et_confirm_pwd = findViewById(R.id.register_et_confirm); // 确认密码
		et_real_name = findViewById(R.id.register_et_real_name); // 真实姓名

		tv_xieyi = findViewById(R.id.tv_xieyi); // 同意协议
		register_tv_verify = findViewById(R.id.register_tv_verify); // 验证码

		// setFlags replaces all the paint's flags with these two rather than adding to the
		// existing ones.
		register_tv_verify.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 下划线
	}

	public void register(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		final String username = et_username.getText().toString().trim();
		final String password = et_password.getText().toString().trim();
		final String yzm = et_verifycode.getText().toString().trim();
		final String phone = et_phone.getText().toString().trim();
		final String sfzh = et_sfzh.getText().toString().trim();
		final String psw2 = et_confirm_pwd.getText().toString().trim();
		final String real_name = et_real_name.getText().toString().trim();

		// Fields are checked in this fixed order, and only the first failure is shown; nothing is
		// sent until every check passes.
		if (TextUtils.isEmpty(username)) {
			U.toast(this, "用户名不能为空");
		} else if (username.length() < 6) {
			U.toast(this, "用户名至少为6位");
		} else if (username.length() > 18) {
			U.toast(this, "用户名长度应在6到18个字符之间");
		} else if (username_state == 1) {
			U.toast(this, "用户名不合法");
		} else if (TextUtils.isEmpty(password)) {
			U.toast(this, "密码不能为空");
		} else if (password.length() < 6) {
			U.toast(this, "密码不少于6位");
		} else if (password.length() > 16) {
			U.toast(this, "密码长度应在6到16个字符之间");
		} else if (password_state == 1) {
			U.toast(this, "密码不合法");
		} else if (TextUtils.isEmpty(psw2)) {
			U.toast(this, "确认密码不能为空");
		} else if (!password.equals(psw2)) {
			U.toast(this, "两次密码不一致,重新输入");
		} else if (TextUtils.isEmpty(sfzh)) {
			U.toast(this, "身份证号不能为空");
		} else if (TextUtils.isEmpty(phone)) {
			U.toast(this, "电话号码不能为空");
		} else if (phone.length() != 11) {
			U.toast(this, "电话号码的位数为11位");
		} else if (phone_state == 1) {
			U.toast(this, "手机号码不合法");
		} else if (TextUtils.isEmpty(real_name)) {
			U.toast(this, "真实姓名不能为空");
		} else if (sfzh.length() != 18) {
			U.toast(this, "身份证号码为18位");
		} else if (TextUtils.isEmpty(yzm)) {
			U.toast(this, "验证码不能为空");
		} else if (sentYzm == null) {
			U.toast(this, "请点击获取验证码");
		} else if (!sentYzm.equals(yzm)) {
			U.toast(this, "验证码输入有误，请重新输入");
		} else {
			// Each value is encoded with Uri.encode, so an & or = typed by the user cannot split
			// or add query parameters.
			final String path = String
					.format("user_name=%s&password=%s&real_name=%s&id_card=%s&phone=%s",
							Uri.encode(username), Uri.encode(password), Uri.encode(real_name), Uri.encode(sfzh), Uri.encode(phone));

			U.get(U.HOST + "/mpt/register?" + path,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							String result = response.result;
							// The reply is a status code: 1 means success, 0 and -1 to -4 name
							// failures, and any other text gets a generic failure message.
							if (result.equals("0")) { // 注册失败
								U.toast(RegisterActivity.this, "注册失败");
							} else if (result.equals("-1")) { // 用户名已存在
								U
										.toast(RegisterActivity.this, "用户名已存在");
							} else if (result.equals("-2")) { // 手机号码已存在
								U.toast(RegisterActivity.this,
										"手机号码已存在");
							} else if (result.equals("-3")) {
								U.toast(RegisterActivity.this,
										"用户名、手机号码、身份证号已存在");
							} else if (result.equals("-4")) { // 身份证号已存在
								U
										.toast(RegisterActivity.this, "身份证号已存在");
							} else if (result.equals("1")) {
								U.toast(RegisterActivity.this, "注册成功");
								// With type 0 the login screen opens prefilled; with type 1 the
								// credentials go back to the caller as the result; any other value
								// does neither.
								if (U.REGISTER_TYPE == 0) {
									Intent intent = new Intent(
											RegisterActivity.this,
											LoginActivity.class);
									intent.putExtra("username", username);
									intent.putExtra("password", password);
									startActivity(intent);
								} else if (U.REGISTER_TYPE == 1) {
									Intent intent = new Intent();
									intent.putExtra("username", username);
									intent.putExtra("password", password);
									setResult(Activity.RESULT_OK, intent);
								}
								// 通过sqlite3保存数据
								ContentValues values = new ContentValues();
								values.put("phone", phone);
								values.put("username", username);
								values.put("id_card", sfzh);
								values.put("password", password);
								values.put("real_name", real_name);
								helper.getWritableDatabase().insert("userinfo", null, values);

								// After finishing, the broadcast tells any registered receiver to
								// close its loading screen.
								RegisterActivity.this.finish();
								Intent intent = new Intent();
								intent.setAction("net.wisdom.dxalzwt.action.CLOSE_LOADING_ACTION");
								sendBroadcast(intent);
							} else {
								U.toast(RegisterActivity.this,
										"对不起,注册失败");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							U.showNetErr(RegisterActivity.this);
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the connection opened in onCreate.
		database.close();
		super.onDestroy();
	}

	/**
	 * Closes this screen without saving anything.
	 */
	public void back(View v) {
		finish();
	}
}
