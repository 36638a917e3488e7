/*
 * Lets a user move their account to a new phone number. A focus listener checks the typed number
 * against a mobile-number pattern and stores the verdict in phone_state. getYZM makes a six-digit
 * code, asks the server to text it to the number, and starts a one-second countdown. submit
 * compares the typed code with the last generated one, then asks the server to change the number
 * and copies it into the local userinfo table. Timer ticks reach the UI only through handler,
 * which clears sentYzm at zero, so getYZM must precede any successful submit.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnFocusChangeListener;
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

/**
 * 更改新手机号下一步
 *
 */
@SuppressLint("HandlerLeak")
public class SetNewPhoneNextActivity extends Activity {

	private TitleBar titleBar;
	private EditText et_new_phone, et_yzm;
	private String user_id;
	/**
	 * Code from the latest getYZM call. It is null before any request and after the countdown
	 * ends, and then submit rejects every entry.
	 */
	private String sentYzm;
	private UserInfoOpenHelper helper;
	private SQLiteDatabase database;
	/**
	 * getYZM replaces this with a fresh Timer on each call, because a cancelled java.util.Timer
	 * cannot schedule again. handler cancels whichever instance is current.
	 */
	private Timer timer = new Timer();
	private TextView set_new_phone_next_tv_yzm;
	private int total_time = 60;
	/**
	 * 1 when the last focus-loss check rejected the number, 0 otherwise. A number whose field
	 * never lost focus keeps the initial 0.
	 */
	private int phone_state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_phone_next);
		titleBar = findViewById(R.id.set_new_phone_next_titlebar);
		titleBar.setTitle("更改新手机号");
		et_new_phone = findViewById(R.id.set_new_phone_next_et_new_phone);
		et_yzm = findViewById(R.id.set_new_phone_next_et_yzm);
		set_new_phone_next_tv_yzm = findViewById(R.id.set_new_phone_next_tv_yzm);
		set_new_phone_next_tv_yzm.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		user_id = getIntent().getStringExtra("user_id");
		helper = new UserInfoOpenHelper(this);
		database = helper.getWritableDatabase();

		// 获取新手机
		et_new_phone.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String new_phone = et_new_phone.getText().toString().trim();
					// String.matches must cover the whole text, so only 11 digits with an allowed
					// prefix pass. These are 13, 145/147, 15x and 18x except 4, and
					// 170/176/177/178; for example 13912345678 passes and 15412345678 fails.
					String pattern = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[012356789]\\d{8}|17[0678]\\d{8}";
					if (!new_phone.matches(pattern)) {
						U.toast(SetNewPhoneNextActivity.this, "手机号不合法");
						phone_state = 1;
					} else {
						phone_state = 0;
					}
				}
			}
		});
	}

	public void getYZM(final View v) {
		final String new_phone = et_new_phone.getText().toString().trim();
		// 判断新手机号是否为空
		if (TextUtils.isEmpty(new_phone)) {
			U.toast(SetNewPhoneNextActivity.this, "新手机号码不能为空");
		} else {
			// 生成随机6位数，作为验证码
			SecureRandom random = new SecureRandom();
			// nextDouble lies in [0,1), so num runs from 100000 to 999999 and always has six
			// digits. For example, 0.5 gives 0.5*900000+100000 = 550000.
			int num = (int) (random.nextDouble() * 900000 + 100000);
			final String yzm = sentYzm = String.valueOf(num);

			timer = new Timer();
			
			v.setClickable(false);
			// The first tick comes after one second, then one every second. run executes on the
			// timer thread, so it only decrements the counter and posts message 1 instead of
			// touching views.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					total_time--;
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}, 1000, 1000);

			String url = U.HOST + "/mpt/mptphonemessage?phone="
					+ new_phone + "&yzm=" + yzm + "&city="
					+ U.DISHI;
			U.get(url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					// Only a body of exactly true counts as sent. On any other reply the countdown
					// and sentYzm stay in place.
					if(result.equals("true")){
						U.toast(SetNewPhoneNextActivity.this, "验证码已发送到手机上，请您注意查收");
					}else{
						U.toast(SetNewPhoneNextActivity.this, "验证码接收失败，请您重新获得验证码");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					U.showNetErr(SetNewPhoneNextActivity.this);
				}
			});
		}
	}

	public void submit(View v) {
		if (CommonUtils.isFastDoubleClick()) {
            return;
        }
		final String new_phone = et_new_phone.getText().toString().trim();
		String yzm = et_yzm.getText().toString().trim();
		// This check runs before the phone checks. While sentYzm is null every input fails here,
		// including an empty one.
		if (!yzm.equals(sentYzm)) {
			U.toast(SetNewPhoneNextActivity.this, "验证码输入有误,请重新输入");
		} else {
			if (TextUtils.isEmpty(new_phone)) {
				U.toast(SetNewPhoneNextActivity.this, "新手机号码不能为空");
			}else if(new_phone.length()!=11){
				U.toast(SetNewPhoneNextActivity.this, "新手机号码位11位");
			} else {
				if (phone_state == 1) {
					U.toast(SetNewPhoneNextActivity.this, "手机号不合法");
				} else {
					String url = U.HOST + "/mpt/mptupdatephone?phone="
							+ new_phone + "&userid=" + user_id;
					U.get(url, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (result.equals("true")) {
								U.toast(
										SetNewPhoneNextActivity.this, "修改成功");
								// finish only schedules the close, so the local table update below
								// still runs in this callback.
								finish();
								// 更新本地的手机号
								Cursor c = database.query("userinfo", null,
										"username=?",
										new String[] { U.USERNAME },
										null, null, null);
								// The phone column is written only when a row for U.USERNAME
								// already exists. The cursor serves just as that existence check.
								if (c.moveToFirst()) {
									ContentValues cv = new ContentValues();
									cv.put("phone", new_phone);
									database.update("userinfo", cv,
											"username=?",
											new String[] { U.USERNAME });
								}
							} else {
								U
										.toast(SetNewPhoneNextActivity.this,
												"修改失败");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							U
									.showNetErr(SetNewPhoneNextActivity.this);
						}
					});
				}
			}
		}
	}

	public void cancel(View v) {
		finish();
	}
	/**
	 * Runs on the main thread for each tick. It shows the seconds left and keeps the phone field
	 * disabled while the code is live, so the number cannot change after the code was sent.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				set_new_phone_next_tv_yzm.setText(total_time + "秒后失效");

				// Starting from 60, the sixtieth tick reaches 0. That tick restores the label and
				// clickability, stops the timer, resets the count to 60 and drops sentYzm, so the
				// old code stops passing submit.
				if (total_time <= 0) {
					set_new_phone_next_tv_yzm.setText("获取验证码");
					set_new_phone_next_tv_yzm.setClickable(true);
					timer.cancel();
					total_time = 60;
					et_new_phone.setEnabled(true);
					sentYzm = null;
				} else {
					et_new_phone.setEnabled(false);
				}

			}
		}
	};

}
