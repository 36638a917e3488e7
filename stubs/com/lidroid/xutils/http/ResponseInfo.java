/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): ResponseInfo, the response body handed to onSuccess.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** 响应正文（UTF-8 文本，已 trim） */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
