/*
 * Runs the login screen: it fills the username and password fields from the "config" preferences
 * or from launch extras, sends them as a GET query to U.HOST + "/userCenter/test", and on a
 * success reply parses a JSON user record. The record is copied into the "config" preferences,
 * into static fields of U, and into one row of the "userinfo" table keyed by username, updated if
 * present and inserted otherwise. Reply strings "-1" to "-4" show a message instead. City choice
 * and registration run as sub-activities whose results come back through onActivityResult, which
 * sets U.CITY, the value login requires to be non-empty.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.helper.UserInfoOpenHelper;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.security.MessageDigest;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	private SharedPreferences sp;
	private EditText et_username;
	private EditText et_password;
	private TextView tv_change_city;
	private SQLiteDatabase database;
	private UserInfoOpenHelper helper;
	private ContentValues values;
	/**
	 * Request code for RegisterActivity; 0x0111 is 273, distinct from the 17 used for city
	 * selection, so onActivityResult can tell the two results apart.
	 */
	private final int REGISTER_FLAG = 0x0111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// 获取登陆页面的存储用户信息
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		et_username = findViewById(R.id.login_et_username);
		et_password = findViewById(R.id.login_et_password);
		// initSaveData runs first so that launch extras, when both are present, overwrite the
		// values saved in preferences.
		initSaveData();
		Intent intent = getIntent();
		String username = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");
		// Both extras must be non-null; if only one is given, it is ignored and the saved values
		// stay in the fields.
		if (username != null && password != null) {
			et_username.setText(username);
			et_password.setText(password);
		}

		tv_change_city = findViewById(R.id.login_tv_change_city);
		// Shows the current U.CITY, which LoginSelectCityActivity updates and which login requires
		// to be non-empty.
		tv_change_city.setText(U.CITY);
		tv_change_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						LoginSelectCityActivity.class);
				// Request code 17 is matched in onActivityResult to read the "select_city" extra.
				startActivityForResult(intent, 17);
			}
		});

	}

	/**
	 * 处理 activity的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 只有使用setResult(int ) 设置的值等于activity中设置的requetcode并且返回-1才证明成功了
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REGISTER_FLAG) {
				String username = data.getStringExtra("username");
				String password = data.getStringExtra("password");
				et_username.setText(username);
				et_password.setText(password);
			}
			if (requestCode == 17) {
				String select_city = data.getStringExtra("select_city");

				tv_change_city.setText(select_city);
				// login checks this static value, so updating U.CITY here is what lets the "请选择地区"
				// check pass.
				U.CITY = select_city;
			}

		}
	}

	/**
	 * 从shardprefrence中取出存储数据
	 */
	private void initSaveData() {
		// Missing keys give empty strings, so on a first launch both fields start blank.
		String username = sp.getString("username", "");
		String password = sp.getString("password", "");
		String change_city = sp.getString("change_city", "");
		et_username.setText(username);
		et_password.setText(password);
	}

	/**
	 * 登录按钮的点击事件
	 * 
	 * @param view
	 */
	public void login(View view) {
		// Ignores a tap that CommonUtils.isFastDoubleClick judges too close to the previous one,
		// so a double tap sends one request.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		final String username = et_username.getText().toString().trim();
		U.i(username);
		final String password = et_password.getText().toString().trim();
		// U.PASSWORD and U.PWD are set before validation, so even an attempt rejected below
		// overwrites them.
		U.PASSWORD = password;
		// The MD5 hex is kept in U and persisted on success, but the query below carries the plain
		// password.
		final String pwd = MD5(password);
		U.PWD = pwd;
		if (TextUtils.isEmpty(username)) {
			U.toast(LoginActivity.this, "用户名不能为空");
		} else if (TextUtils.isEmpty(password)) {
			U.toast(LoginActivity.this, "密码不能为空");
		} else if (password.contains(" ")) {
			U.toast(LoginActivity.this, "密码不能含有空格");
		} else if (U.CITY.equals("")) {
			U.toast(LoginActivity.this, "请选择地区");
		} else {

			// Uri.encode escapes reserved characters, e.g. "a&b" becomes "a%26b", so a value
			// cannot split the query into extra parameters.
			String params = String.format("username=%s&password=%s", Uri.encode(username),
					Uri.encode(password));
			// Each reply branch below and onFailure call U.closeDialog to dismiss this dialog.
			U.showLoginDialog(this);
			Log.i("登录接口", U.HOST + "/userCenter/test");
			U.get(U.HOST + "/userCenter/test?" + params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							System.out
									.print("dengl;i" + U.HOST + "/userCenter/test?");
							final String result = info.result;
							try {
								// The server reports errors as the bare strings "-1" to "-4"; any
								// other body is treated as the user JSON object.
								if (result.equals("-1")) {
									U.toast(LoginActivity.this, "用户名不存在,请切换城市或注册新账号");
									U.closeDialog();
								} else if (result.equals("-2")) {
									U.toast(LoginActivity.this, "用户名或错误密码,请重试");
									U.closeDialog();
								} else if (result.equals("-3")) {
									U.toast(LoginActivity.this, "登录失败");
									U.closeDialog();
								} else if (result.equals("-4")) {
									U.toast(LoginActivity.this, "请输入用户名和密码");
									U.closeDialog();
								} else {
									U.closeDialog();
									// JSONObject.getString throws JSONException for an absent key,
									// which jumps to the catch, so one missing field skips the
									// preferences, database and navigation steps, while U fields
									// already assigned keep their new values.
									JSONObject json = new JSONObject(result);
									// json数据中的userid 加到全局变量中
									final String userid = json
											.getString("user_id");
									// U.USER_ID is set as soon as user_id parses, before the
									// remaining keys are read.
									U.USER_ID = userid;

									final String user_name = json
											.getString("user_name");

									final String pasword = json
											.getString("password");
									final String id_card = json
											.getString("id_card");

									final String phone = json
											.getString("phone");
									U.PHONE = phone;
									final String address = json
											.getString("address");
									final String create_time = json
											.getString("create_time");
									final String last_login_time = json
											.getString("last_login_time");

									final String real_name = json
											.getString("real_name");

									final String business_name = json
											.getString("business_name");
									final String business_code = json
											.getString("business_code");
									final String business_zzcodenumber = json
											.getString("business_zzcodenumber");
									final String business_person = json
											.getString("business_person");
									final String business_id_card = json
											.getString("business_id_card");
									final String province = json
											.getString("province");
									final String city = json
											.getString("city");
									final String county = json
											.getString("county");
									final String mail = json
											.getString("mail");
									final String tel = json
											.getString("tel");
									final String postcode = json
											.getString("postcode");
									final String business_nowadd = json
											.getString("business_nowadd");
									final String business_loginadd = json
											.getString("business_loginadd");
									final String business_type = json
											.getString("business_type");
									final String business_tel = json
											.getString("business_tel");
									final String business_fax = json
											.getString("business_fax");
									final String business_money = json
											.getString("business_money");
									final String business_info = json
											.getString("business_info");
									final String business_scope = json
											.getString("business_scope");
									final String flag = json
											.getString("flag");
									final String last_login_ip = json
											.getString("last_login_ip");
									final String stop_type = json
											.getString("stop_type");
									final String be_stop = json
											.getString("be_stop");
									final String jj_time = json
											.getString("jj_time");
									final String stop_time = json
											.getString("stop_time");
									final String answer = json
											.getString("answer");
									final String question = json
											.getString("question");
									final String question_type = json
											.getString("question_type");
									final String business_flag = json
											.getString("business_flag");
									final String radion_falg = json
											.getString("radion_falg");
									final String radion_flag_two = json
											.getString("radion_flag_two");
									final String aeaa_flag = json
											.getString("aeaa_flag");
									final String group_flag = json
											.getString("group_flag");
									// 存储userId到sharedpreference中
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("username", user_name);
									editor.putString("password", password);
									editor.putString("userid", userid);
									editor.putString("pwd", pwd);
									editor.putString("id_card", id_card);
									editor.putString("phone", phone);
									editor.putString("address", address);
									editor.putString("create_time",
											create_time);
									editor.putString("last_login_time",
											last_login_time);
									editor.putString("real_name",
											real_name);
									editor.putString("business_name",
											business_name);
									editor.putString(
											"business_zzcodenumber",
											business_zzcodenumber);
									editor.putString("business_person",
											business_person);
									editor.putString("business_id_card",
											business_id_card);
									editor.putString("change_city",
											U.CITY);
									editor.putString("flag", flag);
									// commit writes synchronously, so these values are stored
									// before the database and navigation steps run.
									editor.commit();
									// 存储全局变量中
									U.APPPERONID = userid;
									U.APPPERSONNAME = real_name;
									U.USERNAME = user_name;
									U.IDCARD = id_card;
									U.USER_FLAG = flag;

									// 存进数据库中
									helper = new UserInfoOpenHelper(
											LoginActivity.this);
									database = helper.getWritableDatabase();
									// Looks up an existing row by username to choose between
									// update and insert, so a repeat login updates that row
									// instead of adding a second one.
									Cursor cursor = database.query(
											"userinfo", null, "username=?",
											new String[] { user_name }, null,
											null, null);
									if (cursor.moveToFirst()) {
										values = new ContentValues();
										values.put("username", user_name);
										values.put("password", password);
										values.put("pwd", pwd);
										values.put("user_id", userid);
										values.put("id_card", id_card);
										values.put("phone", phone);
										values.put("address", address);
										values.put("create_time",
												create_time);
										values.put("last_login_time",
												last_login_time);
										values.put("real_name",
												real_name);
										values.put("business_name",
												business_name);
										values.put("business_code",
												business_code);
										values.put(
												"business_zzcodenumber",
												business_zzcodenumber);
										values.put("business_person",
												business_person);
										values.put("business_id_card",
												business_id_card);
										values.put("province", province);
										values.put("city", city);
										// The JSON "county" value is stored in the column named
										// "country".
										values.put("country", county);
										values.put("mail", mail);
										values.put("flag", flag);
										values.put("tel", tel);
										values.put("business_nowadd",
												business_nowadd);
										values.put("business_loginadd",
												business_loginadd);
										values.put("business_type",
												business_type);
										values.put("business_tel",
												business_tel);
										values.put("business_fax",
												business_fax);
										values.put("business_money",
												business_money);
										values.put("business_info",
												business_info);
										values.put("business_flag",
												business_flag);
										values.put("business_scope",
												business_scope);
										values.put("postcode", postcode);
										values.put("last_login_ip",
												last_login_ip);
										values.put("stop_type",
												stop_type);
										values.put("be_stop", be_stop);
										values.put("jj_time", jj_time);
										values.put("stop_time",
												stop_time);
										values.put("answer", answer);
										values.put("question", question);
										values.put("question_type",
												question_type);
										values.put("radion_falg",
												radion_falg);
										values.put("aeaa_flag",
												aeaa_flag);
										values.put("radion_flag_two",
												radion_flag_two);
										values.put("group_flag",
												group_flag);
										// The where argument is U.USERNAME, which was set to
										// user_name above, so it matches the row found by the
										// query.
										database.update("userinfo", values,
												"username=?",
												new String[] { U.USERNAME });
									} else {
										values = new ContentValues();
										values.put("username", user_name);
										values.put("password", password);
										values.put("pwd", pwd);
										values.put("user_id", userid);
										values.put("id_card", id_card);
										values.put("phone", phone);
										values.put("address", address);
										values.put("create_time",
												create_time);
										values.put("last_login_time",
												last_login_time);
										values.put("real_name",
												real_name);
										values.put("business_name",
												business_name);
										values.put("business_code",
												business_code);
										values.put(
												"business_zzcodenumber",
												business_zzcodenumber);
										values.put("business_person",
												business_person);
										values.put("business_id_card",
												business_id_card);
										values.put("province", province);
										values.put("city", city);
										values.put("country", county);
										values.put("mail", mail);
										values.put("flag", flag);
										values.put("tel", tel);
										values.put("business_nowadd",
												business_nowadd);
										values.put("business_loginadd",
												business_loginadd);
										values.put("business_type",
												business_type);
										values.put("business_tel",
												business_tel);
										values.put("business_fax",
												business_fax);
										values.put("business_money",
												business_money);
										values.put("business_info",
												business_info);
										values.put("business_flag",
												business_flag);
										values.put("business_scope",
												business_scope);
										values.put("postcode", postcode);
										values.put("last_login_ip",
												last_login_ip);
										values.put("stop_type",
												stop_type);
										values.put("be_stop", be_stop);
										values.put("jj_time", jj_time);
										values.put("stop_time",
												stop_time);
										values.put("answer", answer);
										values.put("question", question);
										values.put("question_type",
												question_type);
										values.put("radion_falg",
												radion_falg);
										values.put("aeaa_flag",
												aeaa_flag);
										values.put("radion_flag_two",
												radion_flag_two);
										values.put("group_flag",
												group_flag);
										database.insert("userinfo",
												null, values);
									}
									// Closed after the single write; each login opens a new
									// connection through a new helper.
									database.close();

									U.toast(LoginActivity.this, "登录成功");
									Intent intent5 = new Intent();
									// Receivers registered for these action strings are notified
									// on every successful login, whichever branch follows.
									intent5.setAction("net.wisdom.dxalzwt.action.CLOSE_LOADING_ACTION");
									LoginActivity.this.sendBroadcast(intent5);
									// sendBroadcast, 发送一个现在已经登录的消息
									Intent intent6 = new Intent();
									intent6.setAction("net.wisdom.dxalzwt.action.NOW_LOGIN");
									LoginActivity.this.sendBroadcast(intent6);
									
									//GO_HOME为1时直接finish,并发送选择城市的广播
									if(U.GO_HOME==1){
										// finish only marks the activity as finishing, so
										// sendBroadcast on its context still works afterwards.
										finish();
										Intent intent4 = new Intent();
										intent4.setAction("net.wisdom.dxalzwt.action.SELECT_CITY");
										LoginActivity.this.sendBroadcast(intent4);
									}else{
										//从登陆界面跳转到主页,并标记 GO_HOME
										Intent intent4 = new Intent(
												LoginActivity.this, HomeMainActivity.class);

										intent4.putExtra("userid", userid);
										// username is the trimmed text the user typed, which can
										// differ from the server's user_name saved under the same
										// key above; these two puts replace those values.
										intent4.putExtra("username", username);
										editor.putString("username", username);
										editor.putString("password", password);
										// A second commit is needed because the first was already
										// applied; these new puts are written only by this call.
										editor.commit();
										startActivity(intent4);
										LoginActivity.this.finish();
										// GO_HOME becomes 1 so any later successful login in this
										// process takes the finish-and-broadcast branch instead of
										// starting HomeMainActivity again.
										U.GO_HOME = 1;
									}
									
									// 设置登陆状态
									U.LOGIN_STATE = 1;
								}

							} catch (Exception e) {
								// Any JSONException from a missing key or malformed body ends here
								// with only a stack trace and no message to the user.
								e.printStackTrace();
							}
						
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Network or HTTP failures show U's network-error notice and dismiss
							// the dialog; the fields keep their text for a retry.
							U.showNetErr(LoginActivity.this);
							U.closeDialog();
						}
					});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		final String username = et_username.getText().toString().trim();
		final String password = et_password.getText().toString().trim();
		outState.putString("username", username);
		outState.putString("password", password);
	}

	/**
	 * 注册按钮的点击事件
	 * 
	 * @param view
	 */
	public void register(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		// The result comes back through onActivityResult with REGISTER_FLAG and fills both fields
		// from the "username" and "password" extras.
		startActivityForResult(intent, REGISTER_FLAG);
		// startActivityForResult only queues the launch, so setting U.REGISTER_TYPE afterwards
		// still happens before the new activity's onCreate.
		U.REGISTER_TYPE=1;
	}

	/**
	 * 忘记密码按钮的点击事件
	 * 
	 * @param view
	 */
	public void findPwd(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
		startActivity(intent);
	}

	/**
	 * Hashes the string with MessageDigest MD5 and returns 32 lowercase hex characters, or "" if
	 * the algorithm is unavailable.
	 */
	public static String MD5(String sourceStr) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] c = sourceStr.toCharArray();
		byte[] b = new byte[c.length];
		for (int i = 0; i < b.length; i++) {
			// Each char is narrowed to its low 8 bits, so the digest equals the MD5 of the ASCII
			// bytes when every char is below 128.
			b[i] = (byte) c[i];
		}
		byte[] result = md.digest(b);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			// & 255 turns the signed byte into 0..255, e.g. (byte)0xF3 is -13 but becomes 243,
			// printed as "f3".
			int val = result[i] & 255;
			// Integer.toHexString drops leading zeros, so values below 16 get a "0" prefix: 0x0a
			// gives "0a" rather than "a", keeping two digits per byte.
			if (val < 16)
				buf.append("0");
			buf.append(Integer.toHexString(val));
		}
		return buf.toString();
	}

	/**
	 * XORs every char with 'l' (0x6C); the mapping is its own inverse, e.g. 'a' (0x61) becomes
	 * 0x0D and calling it again gives 'a' back.
	 */
	public static String encryptmd5(String encryptstr) {
		char[] nchars = encryptstr.toCharArray();
		for (int i = 0; i < nchars.length; i++) {
			nchars[i] = (char) (nchars[i] ^ 'l');
		}
		return new String(nchars);
	}

	/**
	 * 进行跳转的重复代码
	 */
	protected void startLoginActivity() {
		// Opens HomeMainActivity and finishes this screen, so back from the home screen does not
		// return here.
		Intent intent = new Intent(this, HomeMainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 返回页面的点击事件
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
}
