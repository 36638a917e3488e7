/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): UMWXHandler, the WeChat (or WeChat moments)
 * platform. The share dialog lists the platforms set on the config, so adding it has nothing more to do.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
	}

	public void addToSocialSDK() {
	}
}
