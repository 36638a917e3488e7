/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): MultipartEntity, a multipart/form-data entity (UTF-8,
 * part headers too, so Chinese file names keep) built by Apache httpmime, so that it can be given to
 * Apache's HttpPost.
 */
package com.lidroid.xutils.http.client.multipart;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class MultipartEntity implements HttpEntity {

	private static final char[] BOUNDARY_CHARS =
			"-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final MultipartEntityBuilder builder;

	public MultipartEntity() {
		// 分隔串固定下来：每次取实体都按当前所有部分重建，类型头与正文用同一个分隔串
		StringBuilder boundary = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < 30; i++) {
			boundary.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
		}
		builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.setCharset(Consts.UTF_8).setBoundary(boundary.toString());
	}

	public void addPart(String name, ContentBody contentBody) {
		builder.addPart(name, contentBody);
	}

	private HttpEntity entity() {
		return builder.build();
	}

	@Override
	public boolean isRepeatable() {
		return entity().isRepeatable();
	}

	@Override
	public boolean isChunked() {
		return entity().isChunked();
	}

	@Override
	public long getContentLength() {
		return entity().getContentLength();
	}

	@Override
	public Header getContentType() {
		return entity().getContentType();
	}

	@Override
	public Header getContentEncoding() {
		return entity().getContentEncoding();
	}

	@Override
	public InputStream getContent() throws IOException {
		return entity().getContent();
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		entity().writeTo(outstream);
	}

	@Override
	public boolean isStreaming() {
		return entity().isStreaming();
	}

	@Override
	@Deprecated
	public void consumeContent() throws IOException {
		entity().consumeContent();
	}
}
