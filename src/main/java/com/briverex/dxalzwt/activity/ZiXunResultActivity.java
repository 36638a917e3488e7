/*
 * Shows the query number and password of a submitted consultation, taken from the extras
 * "searchNum" and "searchPwd", and closes when the user confirms.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;

/**
 * 咨询结果界面：显示咨询的查询编号和查询密码
 */
public class ZiXunResultActivity extends Activity {

	private TextView tv_no, tv_pwd;
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_result);

		tv_no = findViewById(R.id.zixun_result_no);
		tv_pwd = findViewById(R.id.zixun_result_pwd);
		titleBar = findViewById(R.id.zixun_result_titlebar);
		titleBar.setTitle("咨询结果");
		Intent intent = getIntent();
		// String concatenation turns a missing extra into the text "null" after the label.
		tv_no.setText("查询编号是：" + intent.getStringExtra("searchNum"));
		tv_pwd.setText("查询密码是：" + intent.getStringExtra("searchPwd"));
	}

	/**
	 * 确定：关闭本界面
	 */
	public void submit(View v) {
		finish();
	}
}
