/*
 * Runs a consultation message form. onCreate fills the applicant fields from the local userinfo
 * row for U.USERNAME, then loads the city's departments into sp_dept. Picking a department loads
 * that department's processes into sp_event, and picking a process stores processKey and
 * processName. getVerify makes a six-digit code, keeps it in sentYzm, has the server text it to
 * the phone, and starts a one-second countdown that a Timer thread drives through handler on the
 * UI thread. submit sends the form only when the typed code equals sentYzm; on success it opens
 * ZiXunResultActivity with the search number and password.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.helper.UserInfoOpenHelper;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

public class ZhuYeZiXunActivity extends Activity {
	private EditText et_address, et_username, et_idcard, et_email, et_title, et_content, et_phone;// 用户名，身份证号，邮箱，主题，内容
	private UserInfoOpenHelper helper;
	private SQLiteDatabase database;
	private Spinner sp_dept, sp_event;
	private String processKey;
	private String processName;
	private String depId;
	/**
	 * getVerify replaces this with a new Timer each time, because a java.util.Timer cannot
	 * schedule tasks again once it has been cancelled.
	 */
	private Timer timer = new Timer();// 计时器
	private TextView register_tv_verify;
	private EditText et_verifycode;
	private TitleBar titleBar;
	/**
	 * Holds the last code sent. "-1" means no code is pending. The handler resets it to "-1" when
	 * the countdown ends, so a code stops matching in submit after about 60 seconds.
	 */
	private String sentYzm = "-1";
	/**
	 * Seconds left in the countdown. The Timer thread decrements it and the handler reads and
	 * resets it.
	 */
	private int total_time = 60;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) { // 倒计时
				register_tv_verify.setText(total_time + "秒后失效");
				// Sixty ticks after getVerify the count reaches 0, and the label set just above is
				// replaced at once. The phone field stays locked until then, so the pending code
				// stays tied to the number it was sent to.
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

	private EditText et_event;// 咨询事项

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuye_zixun);

		ActivityUtil.activities.add(this);

		titleBar = findViewById(R.id.zhuye_zixun_title_bar);
		titleBar.setTitle("咨询留言");

		initView();

		helper = new UserInfoOpenHelper(this);
		database = helper.getWritableDatabase();
		// Only the first row matching the logged-in username is used; with no row the fields stay
		// empty.
		Cursor cursor = database.query("userinfo", null, "username=?", new String[] { U.USERNAME }, null,
				null, null);
		if (cursor.moveToFirst()) {
			String realName = cursor.getString(cursor.getColumnIndex("real_name"));
			String phone = cursor.getString(cursor.getColumnIndex("phone"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			String idCard = cursor.getString(cursor.getColumnIndex("id_card"));
			String mail = cursor.getString(cursor.getColumnIndex("mail"));
			// The stored mail and address may hold the literal text "null", which is shown as an
			// empty field.
			if (mail.equals("null")) {
				et_email.setText("");
			} else {
				et_email.setText(mail);
			}
			et_username.setText(realName);
			if (address.equals("null")) {
				et_address.setText("");
			} else {
				et_address.setText(address);
			}
			et_phone.setText(phone);
			et_idcard.setText(idCard);
		}
		// The database is only needed for this prefill and is closed right away.
		database.close();

		// The dialog is closed when the outer request fails, when its response fails to parse, or
		// when the process request finishes either way.
		U.showLoadingDialog(this);
		// The response is a JSON array of objects, read as a list of maps; each map's "sname"
		// becomes a spinner row.
		U.get(U.HOST + "/mpt/mtpOnlineQuestionApply?isIndex=Y&vmcityout=" + U.DISHI,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							List<Map<String, Object>> list = new ObjectMapper().readValue(result,
									new TypeReference<List<Map<String, Object>>>() {
									});
							SimpleAdapter simpleAdapter = new SimpleAdapter(ZhuYeZiXunActivity.this, list,
									R.layout.zhuye_tousu_spinner_dept_item, new String[] { "sname" },
									new int[] { R.id.text1 });
							sp_dept.setAdapter(simpleAdapter);
							sp_dept.setPrompt("请选择咨询部门");
							sp_dept.setSelection(0);
							// Each new department selection starts a fresh process request and
							// replaces sp_event's adapter. processKey and processName keep their
							// old values until sp_event reports a selection again.
							sp_dept.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// The item is a Map, and its toString form {key=value, ...} is
									// parsed by org.json, whose tokenizer accepts '=' as a key
									// separator. For example {depId=12, sname=X} gives depId "12".
									String itemAtPosition = sp_dept.getItemAtPosition(position).toString();
									try {
										JSONObject jsonObject = new JSONObject(itemAtPosition);
										depId = jsonObject.getString("depId");
										U.get(U.HOST + "/mpt/mptgetprocess?depid=" + depId,
												new RequestCallBack<String>() {
													@Override
													public void onSuccess(ResponseInfo<String> responseInfo) {
														String result = responseInfo.result;
														U.closeDialog();
														try {
															List<Map<String, Object>> list = new ObjectMapper()
																	.readValue(result,
																			new TypeReference<List<Map<String, Object>>>() {
																			});
															SimpleAdapter simpleAdapter = new SimpleAdapter(
																	ZhuYeZiXunActivity.this, list,
																	R.layout.zhuye_tousu_spinner_dept_item,
																	new String[] { "processName" },
																	new int[] { R.id.text1 });
															sp_event.setAdapter(simpleAdapter);
															sp_event.setPrompt("请选择咨询事项");
															sp_event.setSelection(0);
															sp_event.setOnItemSelectedListener(new OnItemSelectedListener() {
																@Override
																public void onItemSelected(AdapterView<?> parent,
																		View view, int position, long id) {
																	String itemAtPosition = sp_event
																			.getItemAtPosition(position).toString();
																	try {
																		JSONObject jsonObject = new JSONObject(
																				itemAtPosition);
																		// The process map uses the lower-case key
																		// "processkey" but "processName" for the name.
																		processKey = jsonObject.getString("processkey");
																		processName = jsonObject
																				.getString("processName");
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}

																@Override
																public void onNothingSelected(AdapterView<?> parent) {
																}
															});
														} catch (Exception e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onFailure(HttpException error, String errorMsg) {
														U.showNetErr(ZhuYeZiXunActivity.this);
														U.closeDialog();
													}
												});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							U.closeDialog();
						}
					}

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						U.showNetErr(ZhuYeZiXunActivity.this);
						U.closeDialog();
					}
				});
	}

	/**
	 * 获取验证码
	 */
	public void getVerify(View view) {
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			U.toast(ZhuYeZiXunActivity.this, "手机号码不能为空");
		} else {
			// nextInt(900000) returns 0 to 899999, so the code runs from 100000 to 999999 and
			// always has six digits. For example, a draw of 42 gives "100042".
			String verify = String.valueOf(100000 + new SecureRandom().nextInt(900000));
			sentYzm = verify;
			timer = new Timer();
			// The label stays unclickable until the handler re-enables it at zero, which stops a
			// second countdown from overlapping this one.
			view.setClickable(false);
			// The first tick comes after 1000 ms and then one follows every 1000 ms. The task only
			// decrements and posts message 1; all view changes happen in the handler.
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
							// The server answers with the plain text "true" when the SMS was sent.
							// Any other body gets the failure toast, but the countdown and the
							// stored code stay.
							if (responseInfo.result.equals("true")) {
								U.toast(ZhuYeZiXunActivity.this, "验证码已发送到手机上，请您注意查收");
							} else {
								U.toast(ZhuYeZiXunActivity.this, "验证码接收失败，请您重新获得验证码");
							}
						}

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							U.showNetErr(ZhuYeZiXunActivity.this);
						}
					});
		}
	}

	private void initView() {
		et_address = findViewById(R.id.zhuye_zixun_et_address);
		et_username = findViewById(R.id.zhuye_zixun_et_username);
		et_idcard = findViewById(R.id.zhuye_zixun_et_idcard);
		et_email = findViewById(R.id.zhuye_zixun_et_email);
		et_title = findViewById(R.id.zhuye_zixun_et_title);
		et_content = findViewById(R.id.zhuye_zixun_et_content);
		et_phone = findViewById(R.id.zhuye_zixun_et_phone);
		sp_dept = findViewById(R.id.zhuye_zixun_spinner_dept);
		sp_event = findViewById(R.id.zhuye_zixun_spinner_event);
		et_verifycode = findViewById(R.id.register_et_verify11);
		register_tv_verify = findViewById(R.id.register_tv_verify11);
		register_tv_verify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		register_tv_verify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getVerify(view);
			}
		});
	}

	/**
	 * 提交的方法
	 */
	public void submit(View view) {
		// Taps that CommonUtils reports as too close together are ignored.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		String address = et_address.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		String email = et_email.getText().toString().trim();
		String idcard = et_idcard.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String title = et_title.getText().toString().trim();
		String username = et_username.getText().toString().trim();

		String verifyCode = et_verifycode.getText().toString().trim();
		// The code is checked before any other field. With no code requested, or after the
		// countdown ends, sentYzm is "-1".
		if (!sentYzm.equals(verifyCode)) {
			U.toast(ZhuYeZiXunActivity.this, "验证码输入有误，请重新输入");
			return;
		}

		// Here only the title and content are required; the other values are sent as they are.
		if (TextUtils.isEmpty(title)) {
			U.toast(ZhuYeZiXunActivity.this, "咨询主题不能为空");
		} else if (TextUtils.isEmpty(content)) {
			U.toast(ZhuYeZiXunActivity.this, "咨询内容不能为空");
		} else {
			// Every value is Uri.encode'd. depId, processKey and processName come from the spinner
			// selections made in onCreate's callbacks.
			U.get(U.HOST + "/mpt/mptsavequestionapply?apply_username=" + Uri.encode(username)
					+ "&apply_telephone=" + Uri.encode(phone) + "&apply_idcard=" + Uri.encode(idcard) + "&apply_adress="
					+ Uri.encode(address) + "&apply_title=" + Uri.encode(title) + "&apply_department_id=" + Uri.encode(depId)
					+ "&apply_content=" + Uri.encode(content) + "&processKey=" + Uri.encode(processKey) + "&processName="
					+ Uri.encode(processName), new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						String msg = jsonObject.getString("msg");
						// "1" means saved. The search number and password go to the result screen,
						// and finish() removes this form from the back stack. For "0" the toast
						// shows the msg value itself; any other value does nothing.
						if (msg.equals("1")) {
							String searchPwd = jsonObject.getString("searchPwd");
							String searchNum = jsonObject.getString("searchNum");
							Intent intent = new Intent(ZhuYeZiXunActivity.this, ZiXunResultActivity.class);
							intent.putExtra("searchPwd", searchPwd);
							intent.putExtra("searchNum", searchNum);
							startActivity(intent);

							finish();
						} else if (msg.equals("0")) {
							U.toast(ZhuYeZiXunActivity.this, msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String errorMsg) {
					U.showNetErr(ZhuYeZiXunActivity.this);
				}
			});
		}
	}

	/**
	 * 重置的方法
	 */
	public void reset(View view) {
		// Only the title and content are cleared; the prefilled personal data and the verification
		// code stay.
		et_content.setText("");
		et_title.setText("");
	}

}
