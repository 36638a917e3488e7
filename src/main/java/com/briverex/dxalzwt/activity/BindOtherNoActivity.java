/*
 * Shows whether the user's Sina and Tencent Weibo accounts are linked to the app account, and lets
 * the user link or unlink each one. onCreate parses the list of existing bindings passed in the
 * intent and copies it into the two buttons, the username labels and static fields on U. Taps go
 * to bind. For an unbound platform, bind runs login, then Umeng OAuth, then getUserInfo, then the
 * server's socialbind request. For a bound platform, bind asks for confirmation, then runs logout,
 * then Umeng deleteOauth, then the server's delbind request. U.SINA and U.TENCENT hold "已绑定" or
 * "未绑定"; bind reads them to choose a path, and the callbacks update them together with the views.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 尚未绑定第三方账号之前的界面
 * 
 */
public class BindOtherNoActivity extends Activity {
	private TitleBar titleBar;
	/**
	 * Tappable labels whose text reads "绑定" when unbound and "已绑定" when bound; bind tells them
	 * apart by view id.
	 */
	private TextView bind_xinlang;
	private TextView bind_tencent;

	/**
	 * These username labels are made visible only while their platform is bound, showing the
	 * platform screen name.
	 */
	private TextView sina_username;
	private TextView tencent_weibo_username;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String sina;
	private String tencent;

	/**
	 * One Umeng service instance, obtained under the descriptor "com.umeng.login", serves login,
	 * getUserInfo and logout.
	 */
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_other_no);
		titleBar = findViewById(R.id.bind_other_no_title_bar);
		titleBar.setTitle("绑定");

		bind_xinlang = findViewById(R.id.bind_xinlang);
		bind_tencent = findViewById(R.id.bind_tencent_weibo);
		sina_username = findViewById(R.id.sina_username);
		tencent_weibo_username = findViewById(R.id.tencent_weibo_username);
		// The extra is either the literal text "null" or a JSON array of objects with type,
		// screen_name and zh_id keys. For example,
		// [{"type":"sina","screen_name":"abc","zh_id":"123"}] marks Sina bound, shows abc and
		// stores 123 as U.SINA_ZH_ID.
		String result = getIntent().getStringExtra("result");
		// Both shared flags are reset to unbound first, so only entries found in the list set a
		// platform back to bound.
		U.SINA = "未绑定";
		U.TENCENT = "未绑定";

		// This compares against the four-character string "null", not a null reference.
		if (result.equals("null")) {
			bind_xinlang.setText("绑定");
			bind_tencent.setText("绑定");
		} else {
			try {
				ObjectMapper mapper = new ObjectMapper();
				// The TypeReference keeps the generic element type, so each list element comes
				// back as a Map<String, String>.
				List<Map<String, String>> l = mapper.readValue(result,
						new TypeReference<List<Map<String, String>>>() {
						});

				for (int i = 0; i < l.size(); i++) {
					String sns = l.get(i).get("type");
					String sc_name = l.get(i).get("screen_name");
					String zh_id = l.get(i).get("zh_id");
					// Types other than "sina" and "tencent" are ignored. If one type appears
					// twice, the later entry's name and id overwrite the earlier ones.
					if (sns.equals("sina")) {
						bind_xinlang.setText("已绑定");
						sina_username.setVisibility(View.VISIBLE);
						sina_username.setText(sc_name);
						U.SINA = "已绑定";
						U.SINA_SCREEN_NAME = sc_name;
						U.SINA_ZH_ID = zh_id;
					} else if (sns.equals("tencent")) {
						bind_tencent.setText("已绑定");
						tencent_weibo_username.setVisibility(View.VISIBLE);
						tencent_weibo_username.setText(sc_name);
						U.TENCENT = "已绑定";

						U.TENCENT_SCREEN_NAME = sc_name;
						U.TENCENT_ZH_ID = zh_id;

					}
				}
			} catch (Exception e) {
				// A parse error is only printed. Labels keep their layout text, and any entries
				// handled before the error keep their bound state.
				e.printStackTrace();
			}

		}

	}

	/**
	 * 新浪或腾讯微博绑定
	 * 
	 * @param v
	 */
	public void bind(View v) {
		// Returns early when CommonUtils.isFastDoubleClick reports true, leaving that tap
		// unhandled.
		if (CommonUtils.isFastDoubleClick())
			return;
		// Both buttons share this handler, and the clicked view's id picks the platform.
		switch (v.getId()) {
		// 新浪微博绑定
		case R.id.bind_xinlang:
			// When bound, a confirmation dialog is shown and only its positive button runs logout.
			// When unbound, login starts directly. Any other value of U.SINA does nothing.
			if (U.SINA.equals("已绑定")) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				// 设置图标
				alertDialog.setIcon(R.drawable.logo);
				// 设置提示内容
				alertDialog.setMessage("您确定要取消绑定么？");
				// 设置标题
				alertDialog.setTitle("提示信息");
				// 设置确定按钮
				alertDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								// Unbinding starts only after the user confirms; the negative
								// button just dismisses.
								logout(SHARE_MEDIA.SINA);

							}

						});
				// 设置取消按钮
				alertDialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
							}
						});
				// 创建对话框并且显示
				alertDialog.create().show();

			} else if (U.SINA.equals("未绑定")) {
				login(SHARE_MEDIA.SINA);
			}
			break;
		// 腾讯微博绑定
		case R.id.bind_tencent_weibo:
			// Same choice for Tencent, driven by U.TENCENT.
			if (U.TENCENT.equals("已绑定")) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				// 设置图标
				alertDialog.setIcon(R.drawable.logo);
				// 设置提示内容
				alertDialog.setMessage("您确定要取消绑定么？");
				// 设置标题
				alertDialog.setTitle("提示信息");
				// 设置确定按钮
				alertDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								logout(SHARE_MEDIA.TENCENT);

							}

						});
				// 设置取消按钮
				alertDialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
							}
						});
				// 创建对话框并且显示
				alertDialog.create().show();
			} else if (U.TENCENT.equals("未绑定")) {
				login(SHARE_MEDIA.TENCENT);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 获取平台授权
	 * 
	 * @param plat
	 */
	private void login(final SHARE_MEDIA plat) {
		// Results arrive through the listener. onStart, onError and onCancel are empty, so an
		// error or a cancel leaves the screen unchanged with no message.
		mController.doOauthVerify(this, plat, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
			 
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// A non-empty uid in the returned bundle counts as success and moves on to
				// fetching the profile. An empty or missing uid shows the 授权失败 toast instead.
				String uid = value.getString("uid");
				if (!TextUtils.isEmpty(uid)) {
					getUserInfo(platform);
				} else {
					Toast.makeText(BindOtherNoActivity.this, "授权失败...",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			 
			}
		});
	}

	/**
	 * 获取授权平台的用户信息
	 * 
	 * @param platform
	 */
	private void getUserInfo(final SHARE_MEDIA platform) {

		// Only status 200 goes on. A null info map shows a toast, and any other status does
		// nothing.
		mController.getPlatformInfo(BindOtherNoActivity.this, platform,
				new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status,
							Map<String, Object> info) {
						if (status == 200) {

							if (info != null) {
								// screen_name, uid and access_token from the profile map become
								// the socialbind query values.
								final String screen_name = info.get(
										"screen_name").toString();

								final String uid =info.get("uid").toString();
								
								final String access_token = info.get(
										"access_token").toString();
								
								// 访问令牌不写入日志
								System.out.println(U.HOST
										+ "/mpc/socialbind?user_id="
										+ U.USER_ID
										+ "&social_number=***"
										+ "&type=sina&screen_name="
										+ screen_name + "&zh_id=" + uid);

								// The two requests differ only in the type value. user_id comes
								// from U.USER_ID, social_number carries the access token, and
								// zh_id carries the platform uid.
								if (SHARE_MEDIA.SINA == platform) {
									// Limits how long a cached response to this GET may be reused
									// to 1000 milliseconds.
									U.httpUtils.configCurrentHttpCacheExpiry(1000);
									U.get(U.HOST
											+ "/mpc/socialbind?user_id="
											+ U.USER_ID
											+ "&social_number=" + access_token
											+ "&type=sina&screen_name="
											+ screen_name + "&zh_id=" + uid,
											new RequestCallBack<String>() {

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													String result = responseInfo.result;
												
													// Server reply codes: "0" means the bind succeeded
													// and the platform is shown as bound. "1" means the
													// bind failed and the platform is shown as unbound.
													// "2" means the account was already bound and the
													// platform is shown as bound. Any other body changes
													// nothing.
													if (result.equals("0")) {
														if (SHARE_MEDIA.SINA == platform) {
															bind_xinlang.setText("已绑定");
															U.SINA = "已绑定";
															sina_username
																	.setVisibility(View.VISIBLE);
															sina_username
																	.setText(info
																			.get("screen_name")
																			.toString());
															// The stored zh_id is what logout later sends to
															// delbind to remove this binding.
															U.SINA_ZH_ID=info.get("uid").toString();
														}
														if (SHARE_MEDIA.TENCENT == platform) {
															bind_tencent.setText("已绑定");
															U.TENCENT = "已绑定";
															tencent_weibo_username
																	.setVisibility(View.VISIBLE);
															tencent_weibo_username
																	.setText(info
																			.get("screen_name")
																			.toString());
															U.TENCENT_ZH_ID=info.get("uid").toString();
														}

														U.toast(
																BindOtherNoActivity.this,
																"绑定成功");

														
													} else if (result
															.equals("1")) {
														if (SHARE_MEDIA.SINA == platform) {
															bind_xinlang.setText("绑定");
															U.SINA = "未绑定";
															sina_username
																	.setVisibility(View.GONE);
														}
														if (SHARE_MEDIA.TENCENT == platform) {
															bind_tencent.setText("绑定");
															U.TENCENT = "未绑定";
															tencent_weibo_username
																	.setVisibility(View.GONE);
														}
														U.toast(
																BindOtherNoActivity.this,
																"绑定失败");
													} else if (result
															.equals("2")) {
														if (SHARE_MEDIA.SINA == platform) {
															bind_xinlang.setText("已绑定");
															U.SINA = "已绑定";
															sina_username
																	.setVisibility(View.VISIBLE);
															sina_username
																	.setText(info
																			.get("screen_name")
																			.toString());
															U.SINA_ZH_ID=info.get("uid").toString();
														}
														if (SHARE_MEDIA.TENCENT == platform) {
															bind_tencent.setText("已绑定");
															U.TENCENT = "已绑定";
															tencent_weibo_username
																	.setVisibility(View.VISIBLE);
															tencent_weibo_username
																	.setText(info
																			.get("screen_name")
																			.toString());
															U.TENCENT_ZH_ID=info.get("uid").toString();
														}
														U.toast(
																BindOtherNoActivity.this,
																"已经绑定");
													}

												}

												@Override
												public void onFailure(
														HttpException error,
														String arg1) {
													// On network failure the flags and labels keep their
													// previous values.
													U.showNetErr(BindOtherNoActivity.this);
												}

											});
								} else if (SHARE_MEDIA.TENCENT == platform) {

									// Same cache expiry as the Sina request.
									U.httpUtils.configCurrentHttpCacheExpiry(1000);
									U.get(
											U.HOST
													+ "/mpc/socialbind?user_id="
													+ U.USER_ID
													+ "&social_number="
													+ access_token
													+ "&type=tencent&screen_name="
													+ screen_name + "&zh_id="
													+ uid,
											new RequestCallBack<String>() {

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {

													// Same reply codes as the Sina branch: "0" bound,
													// "1" failed, "2" already bound.
													String result = responseInfo.result;
													System.out
															.println("绑定结果"
																	+ result);
													if (result.equals("0")) {
														if (SHARE_MEDIA.SINA == platform) {
															bind_xinlang.setText("已绑定");
															U.SINA = "已绑定";
															sina_username
																	.setVisibility(View.VISIBLE);
															sina_username
																	.setText(info
																			.get("screen_name")
																			.toString());
															U.SINA_ZH_ID=info.get("uid").toString();
														}
														if (SHARE_MEDIA.TENCENT == platform) {
															bind_tencent.setText("已绑定");
															U.TENCENT = "已绑定";
															tencent_weibo_username
																	.setVisibility(View.VISIBLE);
															tencent_weibo_username
																	.setText(info
																			.get("screen_name")
																			.toString());
															// TENCENT_ZH_ID is read by logout when building the
															// delbind request.
															U.TENCENT_ZH_ID=info.get("uid").toString();

														}

														U.toast(
																BindOtherNoActivity.this,
																"绑定成功");
														
													} else if (result
															.equals("1")) {
														if (SHARE_MEDIA.SINA == platform) {
															bind_xinlang.setText("绑定");
															U.SINA = "未绑定";
															sina_username
																	.setVisibility(View.GONE);
														}
														if (SHARE_MEDIA.TENCENT == platform) {
															bind_tencent.setText("绑定");
															U.TENCENT = "未绑定";
															tencent_weibo_username
																	.setVisibility(View.GONE);
														}
														U.toast(
																BindOtherNoActivity.this,
																"绑定失败");
													} else if (result
															.equals("2")) {
														if (SHARE_MEDIA.SINA == platform) {
															bind_xinlang.setText("已绑定");
															U.SINA = "已绑定";
															sina_username
																	.setVisibility(View.VISIBLE);
															sina_username
																	.setText(info
																			.get("screen_name")
																			.toString());
														}
														if (SHARE_MEDIA.TENCENT == platform) {
															bind_tencent.setText("已绑定");
															U.TENCENT = "已绑定";
															tencent_weibo_username
																	.setVisibility(View.VISIBLE);
															tencent_weibo_username
																	.setText(info
																			.get("screen_name")
																			.toString());
														}
														U.toast(
																BindOtherNoActivity.this,
																"已经绑定");
													}

												}

												@Override
												public void onFailure(
														HttpException error,
														String arg1) {
													U.showNetErr(BindOtherNoActivity.this);
												}

											});

								}

							} else {
								// Reached when the status is 200 but no profile map came back.
								U.toast(BindOtherNoActivity.this,
										"获取用户信息失败");
							}

						}
					}

				});
	}

	/**
	 * 删除授权平台
	 * 
	 * @param platform
	 */
	private void logout(final SHARE_MEDIA platform) {
		// The local Umeng authorization is removed first, and the server unbinding is requested
		// only once that reports status 200. Otherwise the toast shows the platform and status,
		// for example a status of 500 ends the message with [500].
		mController.deleteOauth(BindOtherNoActivity.this, platform,
				new SocializeListeners.SocializeClientListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {
						if (status != 200) {
							String showText = "解除" + platform.toString() + "平台授权失败["
									+ status + "]";
							Toast.makeText(BindOtherNoActivity.this, showText,
									Toast.LENGTH_SHORT).show();
						} else {
							if (platform == SHARE_MEDIA.SINA) {
								// delbind identifies the binding only by the zh_id, which was
								// stored either in onCreate or after a successful bind.
								U.get(U.HOST
										+ "/mpc/delbind?zh_id="
										+ U.SINA_ZH_ID,
										new RequestCallBack<String>() {

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												// Only the exact body "true" updates the preference,
												// label, flag and toast. Any other body leaves them
												// as they were.
												if (responseInfo.result
														.equals("true")) {

													// This local editor writes "未绑定" under key "sina" in
													// the private "config" preferences. commit saves it
													// synchronously.
													SharedPreferences.Editor editor = getSharedPreferences(
															"config",
															Context.MODE_PRIVATE)
															.edit();
													editor.putString("sina",
															"未绑定");
													bind_xinlang.setText("绑定");
													U.SINA = "未绑定";
													editor.commit();
													sina_username
															.setVisibility(View.GONE);

													String showText = "解除"
															+ platform
																	.toString()
															+ "平台授权成功";
													Toast.makeText(
															BindOtherNoActivity.this,
															showText,
															Toast.LENGTH_SHORT)
															.show();

												}
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												U
														.showNetErr(BindOtherNoActivity.this);
											}

										});

							} else if (platform == SHARE_MEDIA.TENCENT) {
								// Tencent unbinding uses TENCENT_ZH_ID in the same delbind
								// request.
								U.get(U.HOST
										+ "/mpc/delbind?zh_id="
										+ U.TENCENT_ZH_ID,
										new RequestCallBack<String>() {

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												if (responseInfo.result
														.equals("true")) {

													// Same steps as the Sina branch, but under key
													// "tencent".
													SharedPreferences.Editor editor = getSharedPreferences(
															"config",
															Context.MODE_PRIVATE)
															.edit();
													editor.putString("tencent",
															"未绑定");
													bind_tencent.setText("绑定");
													U.TENCENT = "未绑定";
													editor.commit();
													tencent_weibo_username
															.setVisibility(View.GONE);
													String showText = "解除"
															+ platform
																	.toString()
															+ "平台授权成功";
													Toast.makeText(
															BindOtherNoActivity.this,
															showText,
															Toast.LENGTH_SHORT)
															.show();

												}
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												// Network failure leaves the label and flag showing
												// bound.
												U
														.showNetErr(BindOtherNoActivity.this);
											}

										});
							}

						}
					}
				});
	}

}
