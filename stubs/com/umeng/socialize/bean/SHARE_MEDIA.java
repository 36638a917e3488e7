/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): SHARE_MEDIA, the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), SINA("新浪微博"), TENCENT("腾讯微博");

	private final String mName;

	SHARE_MEDIA(String name) {
		mName = name;
	}

	/** 平台的中文名，用在提示与分享框里 */
	@Override
	public String toString() {
		return mName;
	}
}
