/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): StringBody, a text part (text/plain; charset=UTF-8),
 * handed on to Apache httpmime.
 */
package com.lidroid.xutils.http.client.multipart.content;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;

import java.io.UnsupportedEncodingException;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text) throws UnsupportedEncodingException {
		super(text, ContentType.create("text/plain", Consts.UTF_8));
	}
}
