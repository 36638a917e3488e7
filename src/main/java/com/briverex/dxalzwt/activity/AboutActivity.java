/*
 * Shows the app version on an about screen and offers two actions: opening the usage agreement
 * screen, and asking the server whether a different version exists. The version name is read once
 * in onCreate and reused both for the label and as the query parameter of the check request. The
 * JSON reply either launches VersionActivity with the release's details or shows a toast.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONObject;

/**
 * 关于
 */
public class AboutActivity extends Activity {
	
	private TitleBar titleBar;
	private TextView tv_version;
	/**
	 * Read once in onCreate; checkVersion depends on it being set before any click.
	 */
	private String versionName;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		titleBar = findViewById(R.id.titlebar);
		tv_version = findViewById(R.id.about_tv_name_version);
		titleBar.setTitle("关于");
		versionName = U.VersionName(AboutActivity.this);
		tv_version.setText("大兴安岭政务通" + "V" + versionName);
	}
	
	public void xieyi(View v){
		// Ignores rapid repeat taps so one tap opens only one agreement screen.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent(AboutActivity.this,AgreeRegisterActivity.class);
		startActivity(intent);
	}
	
	public void checkVersion(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// The dialog is closed in both callbacks below: first thing on success, and after the
		// error notice on failure.
		U.showCheckVersionDialog(this);
		Log.e("版本检测", U.HOST + "/mpt/mptbbjc?version="
				+ versionName);
		U.get(U.HOST + "/mpt/mptbbjc?version=" + versionName,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						U.closeDialog();
						String result = arg0.result;
						String msg;
						try {
							JSONObject object = new JSONObject(result);
							msg = object.getString("msg");
							// A msg of "0" means the reply carries release data in the sj field,
							// which is itself a JSON string and is parsed a second time.
							if (msg.equals("0")) {
								String sj = object.getString("sj");
								JSONObject object2 = new JSONObject(sj);
								String version = object2
										.getString("version");
								String id = object2.getString("id");
								String description = object2
										.getString("description");
								String file_real_name = object2
										.getString("file_real_name");
								// Any difference from the installed name, older or newer, opens
								// the update page; only an exact string match reports the latest
								// version.
								if (!versionName.equals(version)) {
									// 跳转到版本更新页面
									Intent intent = new Intent(
											AboutActivity.this,
											VersionActivity.class);
									intent.putExtra("version", version);
									intent.putExtra("file_real_name",
											file_real_name);
									intent.putExtra("id",
											id);
									intent.putExtra("description",description);
									startActivity(intent);
								} else {
									U.toast(AboutActivity.this,
											"当前版本为最新版本");
								}
							} else if (msg.equals("当前为最高版本!")) {
								U.toast(AboutActivity.this, msg);
							} else if (msg.equals("暂无可用资源!")) {
								U.toast(AboutActivity.this, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						U.showNetErr(AboutActivity.this);
						U.closeDialog();
					}
				});
	}
}
