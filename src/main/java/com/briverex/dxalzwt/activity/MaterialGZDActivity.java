/*
 * Shows a read-only acceptance slip for a submitted application. It fills five text views from the
 * starting intent's extras and from the real name that MainActivity stores in U.APPPERSONNAME at
 * login.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.U;

/**
 * 显示受理信息的工作单
 * 
 */
public class MaterialGZDActivity extends Activity {
	private TextView tv_no;
	private TextView tv_receivedName;
	private TextView tv_receivedTime;
	private TextView tv_receivedCompany;
	private TextView tv_event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.materialgzd);
		ActivityUtil.activities.add(MaterialGZDActivity.this);

		tv_no = findViewById(R.id.materialgzd_et_no);
		tv_receivedName = findViewById(R.id.materialgzd_tv_receiver_name);
		tv_receivedTime = findViewById(R.id.materialgzd_tv_time);
		tv_receivedCompany = findViewById(R.id.materialgzd_tv_receiver_company);
		tv_event = findViewById(R.id.materialgzd_tv_event);

		// The extra keys must match exactly those used by the activity that starts this one. A key
		// that was not sent yields null from getStringExtra.
		Intent intent = getIntent();
		// 受理申报的工作流水号;
		tv_no.setText(intent.getStringExtra("runnumber"));
		// 受理人姓名
		tv_receivedName.setText(U.APPPERSONNAME);
		// 受理时间
		tv_receivedTime.setText(intent.getStringExtra("receviedTime"));
		// 受理单位
		tv_receivedCompany.setText(intent.getStringExtra("department_name"));
		// 受理事项
		tv_event.setText(intent.getStringExtra("aeaaName"));
	}

	/**
	 * 点击确定,返回上级界面
	 * 
	 * @param v
	 */
	public void materialSubmit(View v) {
		// Closes the slip without saving anything, which returns the user to the screen
		// underneath.
		finish();
	}
}
