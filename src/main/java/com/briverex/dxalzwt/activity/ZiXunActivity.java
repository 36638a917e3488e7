/*
 * Runs a consultation form for a department and process that the caller passes in as Intent
 * extras. onCreate shows those values and fills the applicant fields from the local userinfo row
 * for U.USERNAME, keeping the database open until onDestroy. getVerify sends a six-digit SMS code
 * and runs a 60-second countdown through a Timer and handler. submit checks the code and the
 * required fields, then posts the form and opens ZiXunResultActivity on success.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.helper.UserInfoOpenHelper;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ZiXunActivity extends Activity {
	private EditText et_address, et_content, et_email, et_sfzh, et_phone, et_dept, et_zxzt, et_name, et_sqmc;
	private UserInfoOpenHelper helper;
	private SQLiteDatabase database;
	private TitleBar titleBar;
	/**
	 * Read once from the Intent in onCreate and sent unchanged in submit's request.
	 */
	private String dept, apply_department_id, process_key, processname;
	/**
	 * A cancelled Timer cannot be reused, so getVerify creates a new one for each countdown.
	 */
	private Timer timer = new Timer();// 计时器
	private TextView register_tv_verify;
	private EditText et_verifycode;
	/**
	 * "-1" means no pending code. The handler restores it when the countdown reaches zero, which
	 * invalidates the code sent.
	 */
	private String sentYzm = "-1";
	private int total_time = 60;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) { // 倒计时
				register_tv_verify.setText(total_time + "秒后可重新获取");
				// At zero the label becomes clickable again and the phone field is unlocked, so a
				// new code can go to a different number.
				if (total_time <= 0) {
					register_tv_verify.setText("获取验证码");
					register_tv_verify.setClickable(true);// 倒计时结束后恢复可点击
					timer.cancel(); // 停止计时器
					total_time = 60;// 重新计时
					et_phone.setEnabled(true);
					sentYzm = "-1";
				} else { // 显示倒计时
					et_phone.setEnabled(false);
				}
			}

		};
	};

	Button tijiaoButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun);

		initView();

		Intent intent = getIntent();

		dept = intent.getStringExtra("dept");
		apply_department_id = intent.getStringExtra("department_id");
		processname = intent.getStringExtra("processname");
		et_sqmc.setText(processname);
		et_dept.setText(dept);
		process_key = intent.getStringExtra("processkey");

		helper = new UserInfoOpenHelper(this);
		// Unlike the home-page form, this database stays open after the prefill and is closed in
		// onDestroy.
		database = helper.getWritableDatabase();
		Cursor cursor = database.query("userinfo", null, "username=?", new String[] { U.USERNAME }, null,
				null, null);
		if (cursor.moveToFirst()) {
			String realName = cursor.getString(cursor.getColumnIndex("real_name"));
			String phone = cursor.getString(cursor.getColumnIndex("phone"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			String idCard = cursor.getString(cursor.getColumnIndex("id_card"));
			String mail = cursor.getString(cursor.getColumnIndex("mail"));
			// The literal text "null" in mail or address is shown as an empty field.
			if (mail.equals("null")) {
				et_email.setText("");
			} else {
				et_email.setText(mail);
			}
			et_name.setText(realName);
			if (address.equals("null")) {
				et_address.setText("");
			} else {
				et_address.setText(address);
			}
			et_phone.setText(phone);
			et_sfzh.setText(idCard);
		}
	}

	/**
	 * 获取验证码
	 */
	public void getVerify(View view) {
		Log.e("咨询点击发送验证码", "111111");
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			U.toast(ZiXunActivity.this, "手机号码不能为空");
		} else {
			// 100000 + nextInt(900000) gives 100000 to 999999, so every code has six digits.
			String verify = String.valueOf(100000 + new SecureRandom().nextInt(900000));
			sentYzm = verify;
			timer = new Timer();
			// The view stays unclickable until the handler re-enables it at the end of the
			// countdown.
			view.setClickable(false);
			// Ticks start after one second and repeat every second. The Timer thread only
			// decrements the count and posts message 1.
			timer.schedule(new TimerTask() {
				public void run() {
					total_time--;
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}, 1000, 1000); // 每隔一秒发送一次消息
			U.get(U.HOST + "/mpt/mptphonemessage?phone=" + phone + "&yzm=" + verify + "&city="
					+ U.DISHI, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The plain-text body "true" means the SMS was sent.
							if (responseInfo.result.equals("true")) {
								U.toast(ZiXunActivity.this, "验证码已发送到手机上，请您注意查收");
							} else {
								U.toast(ZiXunActivity.this, "验证码接收失败，请您重新获得验证码");
							}
						}

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							U.showNetErr(ZiXunActivity.this);
						}
					});
		}
	}

	private void initView() {
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("咨询");

		et_content = findViewById(R.id.zx_et_content);
		et_email = findViewById(R.id.zx_et_email);
		et_name = findViewById(R.id.zx_et_name);
		et_phone = findViewById(R.id.zx_et_phone);
		et_sfzh = findViewById(R.id.zx_et_sfzh);
		et_sqmc = findViewById(R.id.zx_et_sqmc);
		et_zxzt = findViewById(R.id.zx_et_zxzt);
		et_address = findViewById(R.id.zx_et_address);
		et_dept = findViewById(R.id.zx_et_dept);
		et_verifycode = findViewById(R.id.register_et_verify1);
		register_tv_verify = findViewById(R.id.register_tv_verify1);
		register_tv_verify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// The submit button is wired here. The verify label has no listener in initView.
		tijiaoButton = findViewById(R.id.apply_event_list_item_btn_online1);
		tijiaoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				submit(view);
			}
		});
	}

	/**
	 * 提交的方法
	 */
	public void submit(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		String name = et_name.getText().toString().trim();
		String idcard = et_sfzh.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		String apply_title_name = et_sqmc.getText().toString().trim();
		String title = et_zxzt.getText().toString().trim();
		String content = et_content.getText().toString().trim();

		String verifyCode = et_verifycode.getText().toString().trim();
		// The code is checked before the field checks, so an expired or missing code blocks
		// everything else.
		if (!sentYzm.equals(verifyCode)) {
			U.toast(ZiXunActivity.this, "验证码输入有误，请重新输入");
			return;
		}

		// The checks run in order and only the first empty field is reported, one toast per tap.
		if (TextUtils.isEmpty(name)) {
			U.toast(ZiXunActivity.this, "您的名字不能为空");
		} else if (TextUtils.isEmpty(idcard)) {
			U.toast(ZiXunActivity.this, "您的身份证号不能为空");
		} else if (TextUtils.isEmpty(address)) {
			U.toast(ZiXunActivity.this, "您的联系地址不能为空");
		} else if (TextUtils.isEmpty(apply_title_name)) {
			U.toast(ZiXunActivity.this, "您的申请名称不能为空");
		} else if (TextUtils.isEmpty(title)) {
			U.toast(ZiXunActivity.this, "您的咨询主题不能为空");
		} else if (TextUtils.isEmpty(content)) {
			U.toast(ZiXunActivity.this, "您的咨询内容不能为空");
		} else {
			U.get(U.HOST + "/mpt/mptsavequestionapply?apply_username=" + Uri.encode(name) + "&apply_telephone="
					+ Uri.encode(phone) + "&apply_idcard=" + Uri.encode(idcard) + "&apply_adress=" + Uri.encode(address)
					+ "&apply_title=" + Uri.encode(title) + "&apply_department_id=" + Uri.encode(apply_department_id)
					+ "&apply_content=" + Uri.encode(content) + "&processKey=" + Uri.encode(process_key) + "&processName="
					+ Uri.encode(processname), new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> result) {
							final String str = result.result;
							try {
								JSONObject jsonObject = new JSONObject(str);
								String msg = jsonObject.getString("msg");
								// "1" means saved. The search number and password go to the result
								// screen, and finish() closes the form. A "0" reply only toasts
								// the msg value.
								if (msg.equals("1")) {
									String searchNum = jsonObject.getString("searchNum");
									String searchPwd = jsonObject.getString("searchPwd");
									Intent intent = new Intent(ZiXunActivity.this, ZiXunResultActivity.class);
									intent.putExtra("searchNum", searchNum);
									intent.putExtra("searchPwd", searchPwd);
									startActivity(intent);
									U.toast(ZiXunActivity.this, "提交成功");
									finish();
								} else if (msg.equals("0")) {
									U.toast(ZiXunActivity.this, msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							U.showNetErr(ZiXunActivity.this);
						}
					});
		}
	}

	/**
	 * 重置的方法
	 */
	public void reset(View view) {
		// reset clears only the subject and content; the prefilled and passed-in fields are kept.
		et_content.setText("");
		et_zxzt.setText("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database that onCreate opened for the prefill.
		database.close();
	}

}
