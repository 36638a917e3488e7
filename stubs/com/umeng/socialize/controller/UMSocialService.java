/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): UMSocialService, sign-in and share. Each
 * platform signs in its own account, held here (uid 10001 plus the platform's ordinal, screen name
 * 测试用户); answers come through the caller's listeners as the service gives them (onStart at once,
 * the result on the main thread). openShare shows the share text and the platforms set in a plain
 * dialog.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {

	/** 已登录账号的昵称 */
	public static final String SCREEN_NAME = "测试用户";

	private final SocializeEntity mEntity = new SocializeEntity();
	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent = "";

	/** 各平台已登录的账号：uid 为 10001 加平台序号 */
	private static String uid(SHARE_MEDIA platform) {
		return String.valueOf(10001 + platform.ordinal());
	}

	private static String accessToken(SHARE_MEDIA platform) {
		return "token" + uid(platform) + platform.name().toLowerCase(Locale.US);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	/** 分享框：分享的文字与可选的平台 */
	public void openShare(Activity activity, boolean forceDirectShare) {
		StringBuilder platforms = new StringBuilder();
		for (SHARE_MEDIA platform : mConfig.getPlatforms()) {
			platforms.append(platforms.length() > 0 ? "、" : "").append(platform);
		}
		new AlertDialog.Builder(activity).setTitle("分享")
				.setMessage(mShareContent + "\n\n分享到：" + platforms)
				.setNegativeButton("关闭", null).show();
	}

	/** 授权：onComplete 的 Bundle 里有 uid 与 access_token */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		post(new Runnable() {
			@Override
			public void run() {
				Bundle value = new Bundle();
				value.putString("uid", uid(platform));
				value.putString("access_token", accessToken(platform));
				listener.onComplete(value, platform);
			}
		});
	}

	/** 平台用户信息：uid、screen_name、access_token，状态 200 */
	public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		post(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", uid(platform));
				info.put("screen_name", SCREEN_NAME);
				info.put("access_token", accessToken(platform));
				listener.onComplete(200, info);
			}
		});
	}

	/** 解除授权，状态 200 */
	public void deleteOauth(Context context, SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(200, mEntity);
			}
		});
	}
}
