/*
 * Entry screen for a signed-out user, offering login, registration and a city picker, with the
 * current city from U.CITY shown at the top. It finishes itself when the close-loading action is
 * broadcast; the receiver is registered in onCreate and unregistered in onDestroy. Login and
 * registration open on top of this page, while choosing a city finishes it.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

/**
 * 未登录用户的入口页：登录、注册、选择地区。
 * 登录或注册成功后收到关闭广播即关闭。
 */
public class LoadingActivity extends Activity {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("net.wisdom.dxalzwt.action.CLOSE_LOADING_ACTION")) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		// 当前地区
		TextView tv_city = findViewById(R.id.loading_tv_city);
		tv_city.setText(U.CITY);
		// 注册关闭广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.wisdom.dxalzwt.action.CLOSE_LOADING_ACTION");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 登录按钮
	 */
	public void login(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * 注册按钮，注册成功后跳转到登录页面
	 */
	public void register(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// The registration type travels in the static U.REGISTER_TYPE rather than in an intent
		// extra, so it has to be set before the start.
		U.REGISTER_TYPE = 0;
		startActivity(new Intent(this, RegisterActivity.class));
	}

	/**
	 * 选择地区，选定后重新打开本页面
	 */
	public void selectCity(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		startActivity(new Intent(this, SelectCityActivity.class));
		// This page finishes right after starting the city picker, so it is not left underneath it
		// in the back stack.
		finish();
	}
}
