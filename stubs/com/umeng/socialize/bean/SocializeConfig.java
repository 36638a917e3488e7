/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): SocializeConfig, the platforms offered by
 * openShare and the SSO handlers by request code.
 */
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private SHARE_MEDIA[] mPlatforms = new SHARE_MEDIA[0];
	private final SparseArray<UMSsoHandler> mSsoHandlers = new SparseArray<UMSsoHandler>();

	public void setPlatforms(SHARE_MEDIA... platforms) {
		mPlatforms = platforms;
	}

	public SHARE_MEDIA[] getPlatforms() {
		return mPlatforms;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		mSsoHandlers.put(handler.getRequestCode(), handler);
	}

	/** 该请求码的 SSO 处理器，没有时为 null */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return mSsoHandlers.get(requestCode);
	}
}
