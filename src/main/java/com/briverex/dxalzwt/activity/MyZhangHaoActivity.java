/*
 * Account menu screen: onCreate only sets the layout and title, and each of the four public
 * View-taking handlers opens one account sub-screen.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

/**
 * @ClassName: MyZhangHaoActivity
 * @Description: 我的账号
 */
public class MyZhangHaoActivity extends Activity{

	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_zhanghao);
		
		titleBar = findViewById(R.id.my_zhanghao_title_bar);
		titleBar.setTitle("我的账号");
	}
	
	/**
	 * 我的资料按钮
	 * @param view
	 */
	public void my_ziliao(View view) {
		// The fast-double-click check stops a rapid second tap from starting the same screen
		// twice; every handler here begins with it.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		Intent intent = new Intent(MyZhangHaoActivity.this, UsernameInfoActivity.class);
		// This is the only handler that passes an extra, the username taken from U.USERNAME; the
		// other three start their screens with no extras.
		intent.putExtra("username", U.USERNAME);
		startActivity(intent);
	}
	
	/**
	 * 我的修改信息按钮
	 * @param view
	 */
	public void xiugaiinfo(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		Intent intent = new Intent(MyZhangHaoActivity.this, UpdateInfoActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 设置新手机号
	 * @param view
	 */
	public void setNewPhone(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		Intent intent = new Intent(MyZhangHaoActivity.this, SetNewPhoneActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 设置新密码
	 * @param view
	 */
	public void setPwd(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		Intent intent = new Intent(MyZhangHaoActivity.this, SetNewPwdActivity.class);
		startActivity(intent);
	}
}
