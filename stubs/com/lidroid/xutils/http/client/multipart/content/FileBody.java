/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): FileBody, a file part (application/octet-stream, named
 * after the file), handed on to Apache httpmime.
 */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
