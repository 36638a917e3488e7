/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): TencentWBSsoHandler, Tencent Weibo single
 * sign-on.
 */
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
		super(5651);
	}
}
