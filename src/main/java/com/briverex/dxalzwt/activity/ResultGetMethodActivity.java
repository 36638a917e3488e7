/*
 * Lets the user choose how an approval result is delivered (print, on-site pickup or mail), then
 * submits or saves the application over HTTP. onCreate wires a radio group that shows one of three
 * panels, and each panel has a submit handler and a save handler that take the clicked View. A
 * submit handler first serializes a small map with Jackson into the json field and opens a confirm
 * dialog. On confirm it POSTs the shared form state kept in U together with that json, and
 * forwards the reply's receviedTime and runnumber to the next screen. A save handler posts the
 * shared state with type fixed to type_bc; on success it offers to return home and then finishes
 * each activity registered in CloseApplyActivity.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * 审批结果获取方式
 */

public class ResultGetMethodActivity extends Activity {
	private TitleBar titleBar;
	/**
	 * Read once in onCreate from the launching Intent. Every submit success callback calls equals
	 * on it with type_bzxg, so the launching screen must supply this extra for a submit to
	 * complete.
	 */
	private String type; // 申请类型
	/**
	 * Kept so the confirm listeners can read the type extra again when they build a request. The
	 * success callbacks declare a local Intent with the same name, which hides this field only
	 * inside those blocks.
	 */
	private Intent intent;
	/**
	 * Written by a submit handler before its dialog opens and read later by the dialog's confirm
	 * listener as jsonpost. If serialization throws, it keeps whatever the previous submit left,
	 * or null before any submit.
	 */
	private String json;// 提交服务器时的json
	/**
	 * Filled from the server reply together with runnumber. If parsing fails, both keep their
	 * earlier values, null before any reply, and those values are still forwarded to the next
	 * screen.
	 */
	private String receviedTime; // 接收时间
	private String runnumber; // 运行ID流水号

	/*** 获取方式选择相关 *********/
	private RadioButton rb_print;
	private RadioButton rb_live;
	private RadioButton rb_mail;
	private RadioGroup rg;
	/**
	 * The three panels are toggled by rg so that only the panel for the checked option is visible.
	 */
	private RelativeLayout rl_print;
	private RelativeLayout rl_live;
	private LinearLayout ll_mail;

	/*** 邮寄相关 **************************/
	private CheckBox cb_sbclfhyj;
	private CheckBox cb_xzxkws;
	/**
	 * Recipient fields. mailSubmit trims each one and refuses to continue while any of them is
	 * blank.
	 */
	private EditText et_receiver_name;
	private EditText et_receiver_phone;
	private EditText et_other_phone;
	private EditText et_postal_code;
	private EditText et_receiver_address;
	/**
	 * Set by mailSubmit to the first checkbox's label, or to an empty string when that box is
	 * unchecked. content2 follows the same rule for the second checkbox.
	 */
	String content; // 邮寄内容1
	String content2; // 邮寄内容2

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_get_method);

		// Registers this screen so that a successful save can finish it together with the other
		// application screens in one loop.
		CloseApplyActivity.closeApplyActivitys.add(this);

		intent = getIntent();
		type = intent.getStringExtra("type"); // 获取申请界面传递来的申请类型
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("审批结果获取方式");
		ActivityUtil.activities.add(this);

		rb_print = findViewById(R.id.rb_print);
		rb_live = findViewById(R.id.rb_live);
		rb_mail = findViewById(R.id.rb_mail);
		rg = findViewById(R.id.rg);

		rl_print = findViewById(R.id.rl_print);
		rl_live = findViewById(R.id.rl_live);
		ll_mail = findViewById(R.id.ll_mail);

		et_other_phone = findViewById(R.id.et_other_phone);
		et_postal_code = findViewById(R.id.et_postal_code);
		et_receiver_address = findViewById(R.id.et_receiver_address);
		et_receiver_name = findViewById(R.id.et_receiver_name);
		et_receiver_phone = findViewById(R.id.et_receiver_phone);
		cb_sbclfhyj = findViewById(R.id.cb_sbclthyj);
		cb_xzxkws = findViewById(R.id.cb_xzxkws);

		// 选择获取方式
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case makes its own panel visible and hides the other two, so switching
				// options never leaves two panels shown. A checked id outside the three cases
				// changes nothing.
				switch (checkedId) {
				case R.id.rb_print:
					rl_print.setVisibility(View.VISIBLE);
					rl_live.setVisibility(View.GONE);
					ll_mail.setVisibility(View.GONE);
					break;
				case R.id.rb_live:
					rl_live.setVisibility(View.VISIBLE);
					rl_print.setVisibility(View.GONE);
					ll_mail.setVisibility(View.GONE);
					break;
				case R.id.rb_mail:
					ll_mail.setVisibility(View.VISIBLE);
					rl_live.setVisibility(View.GONE);
					rl_print.setVisibility(View.GONE);
					break;
				}
			}
		});
		// 邮寄内容一的选中状态变化
		cb_sbclfhyj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				if (cb_sbclfhyj.isChecked()) {
					String content = (String) cb_sbclfhyj.getText();
				} else {
					String content = (String) cb_sbclfhyj.getText();
				}
			}
		});
		// 邮寄内容二的选中状态变化
		cb_xzxkws.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				if (cb_xzxkws.isChecked()) {
					String content = (String) cb_xzxkws.getText();
				} else {
					String content = (String) cb_xzxkws.getText();
				}
			}
		});

	}

	/***************** 以下是打印结果 ******************/

	/**
	 * 打印结果提交事件
	 */
	public void printSubmit(View v) {
		// Ignores a second tap in quick succession. The confirm listener repeats this check so
		// that a fast double tap on the dialog button does not post twice.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		} else {
			String content = (String) rb_print.getText();

			/** 将获取结果封装为json ***********/
			Map map = new HashMap();
			map.put("gain_type", "print");
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				json = objectMapper.writeValueAsString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			/** 弹出确认对话框 ********/
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示信息");
			builder.setMessage("确定保存并提交该申请吗？");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (CommonUtils.isFastDoubleClick()) {
								return;
							}
							/** 提交打印申请 *********/
							RequestParams params = new RequestParams();// RequestParams相当于post请求的参数对象
							params.addBodyParameter("json", U.JSON);
							params.addBodyParameter("flowkey", U.FLOWKEY);
							params.addBodyParameter("flowinsid", U.FLOWINSID);
							params.addBodyParameter("formsign", U.FORMSIGN);
							params.addBodyParameter("sonleveldep", U.SONLEVELDEP);
							params.addBodyParameter("businessDep", U.BUSINESSDEP);
							params.addBodyParameter("appPersonId", U.APPPERONID);
							params.addBodyParameter("appPersonName", U.APPPERSONNAME);
							// Reads the type extra from the stored launch Intent, which is the
							// same value held in the type field.
							params.addBodyParameter("type", intent.getStringExtra("type"));
							params.addBodyParameter("jsonpost", json);
							params.addBodyParameter("nodeName", U.NODENAME);
							// Sets the cache expiry for this request just before sending. Every
							// request in this class uses 1000.
							U.httpUtils.configCurrentHttpCacheExpiry(1000); // 缓存时间
							U.httpUtils.send(HttpRequest.HttpMethod.POST,U.HOST+"/mpt/saveinsinfo",params,
									new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											// A reply of {} or of the empty string counts as
											// failure and shows a retry toast. Any other reply is
											// parsed as a JSON object.
											if (!responseInfo.result.equals("{}") && !responseInfo.result.equals("")) {
												try {
													// getString throws when a key is missing, and the
													// constructor throws when the body is not an object.
													// The catch only logs, so the navigation below still
													// runs with whatever values the fields held.
													JSONObject jsonObject = new JSONObject(responseInfo.result);
													receviedTime = jsonObject.getString("receviedTime"); // 接收时间
													runnumber = jsonObject.getString("runnumber");// 运行ID流水号
												} catch (Exception e) {
													e.printStackTrace();
												}

												// A type_bzxg submission returns to the home screen
												// with a success toast. Any other type opens the
												// result screen without a toast. Both intents carry
												// receviedTime and runnumber as extras.
												if (type.equals("type_bzxg")) {
													Intent intent = new Intent(ResultGetMethodActivity.this, HomeMainActivity.class);
													intent.putExtra("receviedTime", receviedTime);
													intent.putExtra("runnumber", runnumber);
													U.toast(ResultGetMethodActivity.this, "提交成功！");
													startActivity(intent);
												} else {
													Intent intent = new Intent(ResultGetMethodActivity.this, ShowApplyResultActivity.class);
													intent.putExtra("receviedTime", receviedTime);
													intent.putExtra("runnumber", runnumber);
													startActivity(intent);
												}

											} else {
												U.toast(ResultGetMethodActivity.this, "提交失败,请重试");
											}
										}

										@Override
										public void onFailure(HttpException error,String msg) {
											// A transport error shows the shared network error
											// message. The user stays on this screen and can
											// submit again.
											U.showNetErr(ResultGetMethodActivity.this);
										}
									});
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * 打印结果保存事件
	 */
	public void printSave(View v) {
		// Same double-tap guard as the submit handlers, applied both here and again in the confirm
		// listener.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		} else {
			/** 弹出确认对话框 ********/
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示信息");
			builder.setMessage("您确定保存该申请吗？");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (CommonUtils.isFastDoubleClick()) {
								return;
							}
							/** 保存申请 ***********/
							RequestParams params = new RequestParams();
							params.addBodyParameter("json", U.JSON);
							params.addBodyParameter("flowkey", U.FLOWKEY);
							params.addBodyParameter("flowinsid", U.FLOWINSID);
							params.addBodyParameter("formsign", U.FORMSIGN);
							params.addBodyParameter("sonleveldep", U.SONLEVELDEP);
							params.addBodyParameter("businessDep", U.BUSINESSDEP);
							params.addBodyParameter("appPersonId", U.APPPERONID);
							params.addBodyParameter("appPersonName", U.APPPERSONNAME);
							params.addBodyParameter("type", "type_bc");
							params.addBodyParameter("nodeName", U.NODENAME);
							U.httpUtils.configCurrentHttpCacheExpiry(1000); // 缓存时间
							U.httpUtils.send(HttpRequest.HttpMethod.POST,U.HOST+"/mpt/saveinsinfo",params,
									new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											if (!responseInfo.result.equals("{}") && !responseInfo.result.equals("")) {
												// In the success dialog the roles are swapped. The
												// positive button carries the cancel label and only
												// dismisses the dialog, while the negative button
												// carries the confirm label and goes home.
												AlertDialog.Builder builder = new AlertDialog.Builder(ResultGetMethodActivity.this);
												builder.setTitle("提示信息");
												builder.setMessage("保存成功，您确认要回到主页么？");
												builder.setPositiveButton(
														"取消",new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
															}
														});
												builder.setNegativeButton("确认",new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																// Starts the home screen first, then finishes every
																// registered application screen, this one included,
																// so pressing back does not return to the form.
																Intent intent = new Intent(ResultGetMethodActivity.this, HomeMainActivity.class);
																startActivity(intent);
																for (Activity activity : CloseApplyActivity.closeApplyActivitys) {
																	activity.finish();
																}
															}
														});
												builder.create().show();
											} else {
												// An empty or {} reply leaves the user on this
												// screen with a retry toast.
												U.toast(ResultGetMethodActivity.this, "保存失败,请重试");
											}
										}

										@Override
										public void onFailure(HttpException error,String msg) {
											U.showNetErr(ResultGetMethodActivity.this);
										}
									});
						}
					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/***************** 以下是现场领取结果 ******************/

	/**
	 * 现场领取结果提交事件
	 */
	public void liveSubmit(View v) {
		// Same flow as printSubmit. The only difference in the request is the gain_type value get.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		} else {
			String content = (String) rb_live.getText();

			/** 将获取结果封装为json ***********/
			Map map = new HashMap();
			// Serializes to {"gain_type":"get"}.
			map.put("gain_type", "get");
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				json = objectMapper.writeValueAsString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			/** 弹出确认对话框 ********/
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示信息");
			builder.setMessage("确定保存并提交该申请吗？");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (CommonUtils.isFastDoubleClick()) {
								return;
							}
							/** 提交现场领取申请 *********/
							RequestParams params = new RequestParams();// RequestParams相当于post请求的参数对象
							params.addBodyParameter("json", U.JSON);
							params.addBodyParameter("flowkey", U.FLOWKEY);
							params.addBodyParameter("flowinsid", U.FLOWINSID);
							params.addBodyParameter("formsign", U.FORMSIGN);
							params.addBodyParameter("sonleveldep", U.SONLEVELDEP);
							params.addBodyParameter("businessDep", U.BUSINESSDEP);
							params.addBodyParameter("appPersonId", U.APPPERONID);
							params.addBodyParameter("appPersonName", U.APPPERSONNAME);
							params.addBodyParameter("type", intent.getStringExtra("type"));
							params.addBodyParameter("jsonpost", json);
							params.addBodyParameter("nodeName", U.NODENAME);
							U.httpUtils.configCurrentHttpCacheExpiry(1000); // 缓存时间
							U.httpUtils.send(HttpRequest.HttpMethod.POST,U.HOST+"/mpt/saveinsinfo",params,
									new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											// Same failure rule as the print submit: {} or an
											// empty body shows the retry toast and nothing is
											// parsed.
											if (!responseInfo.result.equals("{}") && !responseInfo.result.equals("")) {
												try {

													JSONObject jsonObject = new JSONObject(responseInfo.result);
													receviedTime = jsonObject.getString("receviedTime"); // 接收时间
													runnumber = jsonObject.getString("runnumber");// 运行ID流水号
												} catch (Exception e) {
													e.printStackTrace();
												}

												// Chooses between the home screen and the result
												// screen by the launch type, exactly as in
												// printSubmit.
												if (type.equals("type_bzxg")) {
													Intent intent = new Intent(ResultGetMethodActivity.this, HomeMainActivity.class);
													intent.putExtra("receviedTime", receviedTime);
													intent.putExtra("runnumber", runnumber);
													U.toast(ResultGetMethodActivity.this, "提交成功！");
													startActivity(intent);
												} else {
													Intent intent = new Intent(ResultGetMethodActivity.this, ShowApplyResultActivity.class);
													intent.putExtra("receviedTime", receviedTime);
													intent.putExtra("runnumber", runnumber);
													startActivity(intent);
												}
											} else {
												U.toast(ResultGetMethodActivity.this, "提交失败,请重试");
											}
										}

										@Override
										public void onFailure(HttpException error,String msg) {
											U.showNetErr(ResultGetMethodActivity.this);
										}
									});
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * 现场领取结果保存事件
	 */
	public void liveSave(View v) {
		// Same flow as printSave. Unlike printSave, this request carries no nodeName parameter.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		} else {
			/** 弹出确认对话框 ********/
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示信息");
			builder.setMessage("您确定保存该申请吗？");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (CommonUtils.isFastDoubleClick()) {
								return;
							}
							/** 保存申请 ***********/
							RequestParams params = new RequestParams();
							params.addBodyParameter("json", U.JSON);
							params.addBodyParameter("flowkey", U.FLOWKEY);
							params.addBodyParameter("flowinsid", U.FLOWINSID);
							params.addBodyParameter("formsign", U.FORMSIGN);
							params.addBodyParameter("sonleveldep", U.SONLEVELDEP);
							params.addBodyParameter("businessDep", U.BUSINESSDEP);
							params.addBodyParameter("appPersonId", U.APPPERONID);
							params.addBodyParameter("appPersonName", U.APPPERSONNAME);
							// A fixed type_bc marks this request as a save rather than a submit,
							// whichever delivery option is showing.
							params.addBodyParameter("type", "type_bc");
							U.httpUtils.configCurrentHttpCacheExpiry(1000); // 缓存时间
							U.httpUtils.send(HttpRequest.HttpMethod.POST,U.HOST+"/mpt/saveinsinfo",params,
									new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											if (!responseInfo.result.equals("{}") && !responseInfo.result.equals("")) {
												AlertDialog.Builder builder = new AlertDialog.Builder(ResultGetMethodActivity.this);
												builder.setTitle("提示信息");
												builder.setMessage("保存成功，您确认要回到主页么？");
												// The labels are swapped here as in printSave: the
												// positive button dismisses the dialog and the
												// negative button goes home.
												builder.setPositiveButton("取消",
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,int which) {
																		dialog.dismiss();
																	}
																});
												builder.setNegativeButton("确认",
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,int which) {
																		Intent intent = new Intent(ResultGetMethodActivity.this, HomeMainActivity.class);
																		startActivity(intent);
																		// Finishes each screen collected in
																		// CloseApplyActivity after the home screen has been
																		// started.
																		for (Activity activity : CloseApplyActivity.closeApplyActivitys) {
																			activity.finish();
																		}
																	}
																});
												builder.create().show();
											} else {
												U.toast(ResultGetMethodActivity.this, "保存失败,请重试");
											}
										}

										@Override
										public void onFailure(HttpException error,String msg) {
											U.showNetErr(ResultGetMethodActivity.this);
										}
									});
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/***************** 以下是邮寄结果 ******************/

	/**
	 * 邮寄获取方式提交事件
	 */
	public void mailSubmit(View v) {
		// The mail submit validates the form before anything is serialized, so a blank field or an
		// empty content choice stops the handler without opening a dialog.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		} else {
			String content_temp = (String) rb_mail.getText();
			// Logs the mail option's label through U.i. The value is not used otherwise.
			U.i(content_temp);

			// Each checkbox contributes its label when checked and an empty string otherwise. The
			// results go into fields, not locals, and are read by the checks below.
			if (cb_sbclfhyj.isChecked()) {
				content = (String) cb_sbclfhyj.getText();
			} else {
				content = "";
			}
			if (cb_xzxkws.isChecked()) {
				content2 = (String) cb_xzxkws.getText();
			} else {
				content2 = "";
			}

			// Every input is trimmed first, so a field holding only spaces counts as empty.
			String receiver_name = et_receiver_name.getText().toString().trim();
			String receiver_phone = et_receiver_phone.getText().toString().trim();
			String other_phone = et_other_phone.getText().toString().trim();
			String postal_code = et_postal_code.getText().toString().trim();
			String receiver_address = et_receiver_address.getText().toString().trim();

			// The checks run in screen order and stop at the first blank field, so each tap shows
			// at most one toast.
			if (TextUtils.isEmpty(receiver_name)) {
				U.toast(ResultGetMethodActivity.this, "收件人不能为空");
				return;
			}
			if (TextUtils.isEmpty(receiver_phone)) {
				U.toast(ResultGetMethodActivity.this, "收件人电话不能为空");
				return;
			}
			if (TextUtils.isEmpty(other_phone)) {
				U.toast(ResultGetMethodActivity.this, "其他电话不能为空");
				return;
			}
			if (TextUtils.isEmpty(postal_code)) {
				U.toast(ResultGetMethodActivity.this, "邮政编码不能为空");
				return;
			}
			if (TextUtils.isEmpty(receiver_address)) {
				U.toast(ResultGetMethodActivity.this, "收件地址不能为空");
				return;
			}
			// At least one content box must be ticked. With both unticked, "" + "" equals "", and
			// the user is asked to choose one.
			if ((content + content2).equals("")) {
				U.toast(ResultGetMethodActivity.this, "至少选择一种邮寄内容");
			} else {

				/** 将获取结果封装为json ***********/
				Map map = new HashMap();
				map.put("gain_type", "post");// 申请方式
				// The two parts are joined with a comma even when one side is empty. With only the
				// first box ticked and label A, the value is "A,"; with only the second ticked and
				// label B, it is ",B"; with both, it is "A,B".
				map.put("post_apply_content", content + "," + content2);// 邮寄内容
				map.put("post_person", receiver_name);// 收件人
				map.put("post_phone", receiver_phone);// 收件人电话
				map.put("post_fix_phone", other_phone);// 其他固定电话
				map.put("post_address",receiver_address);// 收件人地址
				map.put("post_postcode", postal_code);// 邮政编码
				ObjectMapper objectMapper = new ObjectMapper();
				try {
					// Unlike print and pickup, the json here carries the recipient details, seven
					// entries in all, and is posted as jsonpost.
					json = objectMapper.writeValueAsString(map);
				} catch (Exception e) {
					e.printStackTrace();
				}

				/** 弹出确认对话框 ********/
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示信息");
				builder.setMessage("确定保存并提交该申请吗？");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (CommonUtils.isFastDoubleClick()) {
									return;
								}
								/** 提交邮寄申请 *********/
								RequestParams params = new RequestParams();// RequestParams相当于post请求的参数对象
								params.addBodyParameter("json", U.JSON);
								params.addBodyParameter("flowkey", U.FLOWKEY);
								params.addBodyParameter("flowinsid", U.FLOWINSID);
								params.addBodyParameter("formsign", U.FORMSIGN);
								params.addBodyParameter("sonleveldep", U.SONLEVELDEP);
								params.addBodyParameter("businessDep", U.BUSINESSDEP);
								params.addBodyParameter("appPersonId", U.APPPERONID);
								params.addBodyParameter("appPersonName", U.APPPERSONNAME);
								// Unlike the print and pickup submits, this request carries no
								// nodeName parameter.
								params.addBodyParameter("type", intent.getStringExtra("type"));
								params.addBodyParameter("jsonpost", json);
								U.httpUtils.configCurrentHttpCacheExpiry(1000); // 缓存时间
								U.httpUtils.send(HttpRequest.HttpMethod.POST,U.HOST+"/mpt/saveinsinfo", params,
										new RequestCallBack<String>() {
											@Override
											public void onSuccess(ResponseInfo<String> responseInfo) {
												// The two checks appear in the opposite order from
												// the other handlers, but the outcome is the same:
												// an empty or {} body is treated as failure.
												if (!responseInfo.result.equals("") && !responseInfo.result.equals("{}")) {
													try {

														JSONObject jsonObject = new JSONObject(responseInfo.result);
														receviedTime = jsonObject.getString("receviedTime"); // 接收时间
														runnumber = jsonObject.getString("runnumber");// 运行ID流水号
													} catch (Exception e) {
														e.printStackTrace();
													}
													// Navigation after a mail submit follows the same
													// type_bzxg rule as the other two submits.
													if (type.equals("type_bzxg")) {
														Intent intent = new Intent(ResultGetMethodActivity.this, HomeMainActivity.class);
														intent.putExtra("receviedTime", receviedTime);
														intent.putExtra("runnumber", runnumber);
														U.toast(ResultGetMethodActivity.this, "提交成功！");
														startActivity(intent);
													} else {
														Intent intent = new Intent(ResultGetMethodActivity.this, ShowApplyResultActivity.class);
														intent.putExtra("receviedTime", receviedTime);
														intent.putExtra("runnumber", runnumber);
														startActivity(intent);
													}

												} else {
													U.toast(ResultGetMethodActivity.this, "提交失败,请重试");
												}
											}

											@Override
											public void onFailure(HttpException error,String msg) {
												U.showNetErr(ResultGetMethodActivity.this);
											}
										});
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	}

	/**
	 * 邮寄获取方式保存事件
	 */
	public void mailSave(View v) {
		// Same flow as liveSave. None of the mail details typed into the form are sent when
		// saving.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		} else {
			/** 弹出确认对话框 ********/
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示信息");
			builder.setMessage("您确定保存该申请吗？");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (CommonUtils.isFastDoubleClick()) {
								return;
							}
							/** 保存申请 ***********/
							RequestParams params = new RequestParams();
							params.addBodyParameter("json", U.JSON);
							params.addBodyParameter("flowkey", U.FLOWKEY);
							params.addBodyParameter("flowinsid", U.FLOWINSID);
							params.addBodyParameter("formsign", U.FORMSIGN);
							params.addBodyParameter("sonleveldep", U.SONLEVELDEP);
							params.addBodyParameter("businessDep", U.BUSINESSDEP);
							params.addBodyParameter("appPersonId", U.APPPERONID);
							params.addBodyParameter("appPersonName", U.APPPERSONNAME);
							// Uses the fixed save type, as in the other two save handlers.
							params.addBodyParameter("type", "type_bc");
							U.httpUtils.configCurrentHttpCacheExpiry(1000); // 缓存时间
							U.httpUtils.send(HttpRequest.HttpMethod.POST,U.HOST+"/mpt/saveinsinfo",params,
									new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											if (!responseInfo.result.equals("{}") && !responseInfo.result.equals("")) {
												AlertDialog.Builder builder = new AlertDialog.Builder(ResultGetMethodActivity.this);
												builder.setTitle("提示信息");
												builder.setMessage("保存成功，您确认要回到主页么？");
												// The positive button carries the cancel label and
												// only dismisses; the negative button carries the
												// confirm label and goes home.
												builder.setPositiveButton("取消",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,int which) {
																dialog.dismiss();
															}
														});
												builder.setNegativeButton("确认",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,int which) {
																Intent intent = new Intent(ResultGetMethodActivity.this, HomeMainActivity.class);
																startActivity(intent);
																// Finishes every registered application screen,
																// including this one, once the home screen has been
																// started.
																for (Activity activity : CloseApplyActivity.closeApplyActivitys) {
																	activity.finish();
																}
															}
														});
												builder.create().show();
											} else {
												U.toast(ResultGetMethodActivity.this, "保存失败,请重试");
											}
										}

										@Override
										public void onFailure(HttpException error, String msg) {
											U.showNetErr(ResultGetMethodActivity.this);
										}
									});
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
}
