/*
 * Changes the signed-in user's password. Focus listeners on the old and new password fields set
 * oldpwd_state and newpwd_state to 1 when a value is rejected. They also clear a field that
 * contains an inner space. submit runs its checks in a fixed order and stops with a toast at the
 * first failure. Only then does it send username, old and new password, with the username read
 * from the config preferences. On success it saves the new password in U.PASSWORD and the
 * preferences, then closes.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;


/**
 * 
 *个人中心 修改密码
 */
public class SetNewPwdActivity extends Activity {

	/**
	 * 1 after the old password was rejected on focus loss, 0 once accepted. submit refuses to send
	 * while it is 1.
	 */
	private int oldpwd_state = 0;
	private int newpwd_state = 0;
	private SharedPreferences sp;
	private EditText et_oldPwd, et_newPwd, et_confirmPwd;
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_pwd);
		ActivityUtil.activities.add(this);
		// This must run before the listeners are attached below, because it assigns the EditText
		// fields they use.
		initView();
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);

		// 获取原密码输入状态
		et_oldPwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String old_pwd = et_oldPwd.getText().toString().trim();
					String pattern = " [`~!@#$^&*()=|{}':;'\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'？]";
					if (old_pwd.matches(pattern)) {
						U.toast(SetNewPwdActivity.this, "原密码不合法");
						oldpwd_state = 1;
					} else {
						// The value is already trimmed, so only inner spaces reach this test. For
						// example, "ab cd" is rejected and the field cleared, while " abcd "
						// passes as abcd.
						if (old_pwd.contains(" ")) {
							U.toast(SetNewPwdActivity.this, "原密码不能含有空格");
							oldpwd_state = 1;
							// After this clear, submit reports the empty field before the invalid
							// flag.
							et_oldPwd.setText("");
						} else {
							oldpwd_state = 0;
						}
					}
				}
			}
		});

		// 获取新密码输入状态
		et_newPwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String new_pwd = et_newPwd.getText().toString().trim();
					String pattern = " [`~!@#$^&*()=|{}':;'\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'？]";
					if (new_pwd.matches(pattern)) {
						U.toast(SetNewPwdActivity.this, "新密码不合法");
						newpwd_state = 1;
					} else {
						if (new_pwd.contains(" ")) {
							U.toast(SetNewPwdActivity.this, "新密码不能含有空格");
							newpwd_state = 1;
							et_newPwd.setText("");
						} else {
							newpwd_state = 0;
						}
					}
				}
			}
		});
	}

	private void initView() {
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("修改密码");

		et_confirmPwd = findViewById(R.id.set_pwd_confirmpwd);
		et_newPwd = findViewById(R.id.set_pwd_newpwd);
		et_oldPwd = findViewById(R.id.set_pwd_oldpwd);
	}

	public void submit(View v) {
		if (CommonUtils.isFastDoubleClick()) {
            return;
        }
		String oldpwd = et_oldPwd.getText().toString().trim();
		final String newpwd = et_newPwd.getText().toString().trim();
		String confirmpwd = et_confirmPwd.getText().toString().trim();
		// Falls back to an empty string when no username was saved, and that value is still sent.
		String username = sp.getString("username", "");

		// Check order: old empty, old flag, new empty, new length, new flag, confirm empty, then
		// match. Only the first failure is shown.
		if (TextUtils.isEmpty(oldpwd)) {
			U.toast(this, "原密码不能为空");
		} else {
			if (oldpwd_state == 1) {
				U.toast(this, "原密码不合法");
			} else {
				if (TextUtils.isEmpty(newpwd)) {
					U.toast(this, "新密码不能为空");
				} else {
					// Length is counted after trimming, so " 12345 " becomes 5 characters and is
					// rejected.
					if (newpwd.length() < 6) {
						U.toast(this, "新密码至少为6位");
					} else if (newpwd_state == 1) {
						U.toast(this, "新密码不合法");
					} else {
						if (TextUtils.isEmpty(confirmpwd)) {
							U.toast(this, "确认密码不能为空");
						} else {
							if (newpwd.equals(confirmpwd)) {
								// Uri.encode percent-encodes each value, so characters such as &
								// or # in a password stay inside their parameter. The phone
								// parameter is sent empty.
								String url = U.HOST
										+ "/mpt/updatePassWord?username="
										+ Uri.encode(username) + "&oldpassword=" + Uri.encode(oldpwd)
										+ "&password=" + Uri.encode(newpwd) + "&phone=";

								U.get(url,
										new RequestCallBack<String>() {

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												String result = responseInfo.result;
												// The server replies with plain text: 密码错误 means a
												// wrong old password and 修改成功 means success. Any
												// other body counts as a failed change.
												if (result
														.equals("密码错误")) {

													U
															.toast(getApplicationContext(),
																	"更改密码失败！原始密码输入错误!");
												} else if (result
														.equals("修改成功")) {
													U
															.toast(getApplicationContext(),
																	"更改密码成功！");
													// Keeps the in-memory U.PASSWORD and the saved
													// preference matching the server. commit writes
													// synchronously, before finish closes the screen.
													U.PASSWORD = newpwd;
													sp.edit().putString("password", newpwd).commit();
													finish();
												} else {
													U
															.toast(getApplicationContext(),
																	"更改密码失败！");
												}
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												U
														.showNetErr(SetNewPwdActivity.this);
											}
										});
							} else {
								U.toast(this, "两次密码不一致,请重新输入");
							}
						}
					}
				}
			}
		}
	}

	public void cancel(View v) {
		finish();
	}

}
