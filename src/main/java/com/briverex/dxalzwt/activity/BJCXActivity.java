/*
 * Looks up one application case on the server by its application number and password. The number
 * can be typed in or taken from a QR scan. A msg of "0" in the JSON reply leads to
 * SearchResultActivity, with the case fields copied into intent extras; any other msg is shown as
 * a toast.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.qrcode.CaptureActivity;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONObject;

/**
 * 办件查询
 */
public class BJCXActivity extends Activity {

	private EditText et_no;
	private EditText et_password;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bjcx);
		et_no = findViewById(R.id.bjcx_et_no);
		et_password = findViewById(R.id.bjcx_et_password);
	}

	public void select(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// Both inputs are trimmed, so whitespace-only entries count as empty and are rejected
		// before any request is sent.
		String no = et_no.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(no)) {
			U.toast(BJCXActivity.this, "申请编号不能为空");
			return;
		} else if (TextUtils.isEmpty(password)) {
			U.toast(BJCXActivity.this, "登录密码不能为空");
			return;
		} else {
			// The password and number are URL-encoded with Uri.encode, while U.USER_ID is appended
			// as is.
			String url = U.HOST
					+ "/mpc/bjcx?user_id=" + U.USER_ID + "&password="
					+ Uri.encode(password) + "&runNumber=" + Uri.encode(no);
			U.get(url,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							String msg;
							try {
								JSONObject object = new JSONObject(result);
								msg = object.getString("msg");
								if (msg.equals("0")) {
									 Intent intent = new Intent(BJCXActivity.this,
									 SearchResultActivity.class);
									 // The sj field holds the case record as a JSON string, which
									 // is parsed a second time here.
									 String sj = object.getString("sj");
									 JSONObject object2 = new JSONObject(sj);
									 String insState = object2.getString("insState");
									 String runnumber = object2.getString("runnumber");
									 String processName = object2.getString("processName");
									 String createtime = object2.getString("createtime");
									 String insId = object2.getString("insId");
									 String processKey = object2.getString("processKey");
									 String businessdep = object2.getString("businessDep");
									 String sonleveldep = object2.getString("sonleveldep");
									 String receviedTime = object2.getString("receviedTime");
									 String startTime = object2.getString("startTime");
									 String appPersonName = object2.getString("appPersonName");
									 // Read as an int and passed on as an int extra; every other
									 // field is passed as a string.
									 int pyNum = object2.getInt("pyNum");
									 String department_name = object2.getString("department_name");
									 String acceptPeriod = object2.getString("acceptPeriod");
									 // Only cases in the 补正 state carry the extra node name, which
									 // is read from the snadeName key and stored under snodeName.
									 if (insState.equals("补正")) {
										 intent.putExtra("snodeName", object2.getString("snadeName"));
									 }
									 intent.putExtra("insState", insState);
									 intent.putExtra("runnumber", runnumber);
									 intent.putExtra("processName", processName);
									 intent.putExtra("createtime", createtime);
									 intent.putExtra("insId", insId);
									 intent.putExtra("pyNum", pyNum);
									 intent.putExtra("processKey", processKey);
									 intent.putExtra("businessdep",businessdep);
									 intent.putExtra("sonleveldep",sonleveldep);
									 intent.putExtra("receviedTime",receviedTime);
									 intent.putExtra("startTime", startTime);
									 intent.putExtra("appPersonName", appPersonName);
									 intent.putExtra("department_name", department_name);
									 intent.putExtra("acceptPeriod", acceptPeriod);
									 startActivity(intent);
								} else {
									U.toast(BJCXActivity.this, msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							U.showNetErr(BJCXActivity.this);
						}
					});
		}

	}

	public void back(View v) {
		finish();
	}

	public void saoyisao(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent(BJCXActivity.this, CaptureActivity.class);
		// Request code 1 is the code onActivityResult checks before accepting the scanned value.
		startActivityForResult(intent, 1);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled scan or another request code leaves the number field unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			et_no.setText(intent.getStringExtra("result"));// 扫到的申请编号
		}
	}
}
