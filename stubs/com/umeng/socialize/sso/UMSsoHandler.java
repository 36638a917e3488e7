/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): UMSsoHandler, a platform's single sign-on,
 * known to the config by its request code.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	private final int mRequestCode;

	protected UMSsoHandler(int requestCode) {
		mRequestCode = requestCode;
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	/** 此替身的授权不经平台客户端，没有客户端的结果要处理 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
