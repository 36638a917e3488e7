/*
 * Shows the outcome of a submitted application. Department, item name and applicant come from
 * static fields on U, while the run number and received time come from the intent, with the time
 * passed through U.t2t. The screen registers itself in CloseApplyActivity.closeApplyActivitys and
 * ActivityUtil.activities. Leaving it by the button or the back key starts HomeMainActivity and
 * finishes every activity in the first of these lists.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.U;

public class ShowApplyResultActivity extends Activity {

	private EditText et_no;
	private Intent intent;
	private TextView tv_event;
	private TextView tv_person;
	private TextView tv_time;
	private TextView tv_receiver_company;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_apply_result);
		init();
		CloseApplyActivity.closeApplyActivitys.add(this);
		intent = getIntent();
		tv_receiver_company.setText(U.DEPARTMENT_NAME);
		tv_event.setText(U.SP_NAME);
		tv_person.setText(U.APPPERSONNAME);
		et_no.setText(intent.getStringExtra("runnumber"));
		tv_time.setText(U.t2t(intent
				.getStringExtra("receviedTime")));
		// 存储启动的activity,以便一次性关闭
		ActivityUtil.activities.add(this);

	}

	private void init() {
		tv_event = findViewById(R.id.result_tv_event);
		et_no = findViewById(R.id.result_tv_no);
		tv_person = findViewById(R.id.result_tv_person);
		tv_receiver_company = findViewById(R.id.result_tv_receiver_company);
		tv_time = findViewById(R.id.result_tv_time);
	}

	/**
	 * The loop also finishes this activity, because onCreate added it to the list.
	 */
	public void resultSubmit(View v) {
		finish();
		startActivity(new Intent(ShowApplyResultActivity.this,
				HomeMainActivity.class));
		for (Activity activity : CloseApplyActivity.closeApplyActivitys) {
			activity.finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(ShowApplyResultActivity.this,
					HomeMainActivity.class));
			for (Activity activity : CloseApplyActivity.closeApplyActivitys) {
				activity.finish();
			}
		}
		// The back key still reaches super, which finishes this screen after the home screen has
		// been started.
		return super.onKeyDown(keyCode, event);
	}

}
