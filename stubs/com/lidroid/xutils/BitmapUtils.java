/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): BitmapUtils, loads a picture (http URL or file path) on a
 * worker thread into an ImageView, showing the default loading image meanwhile. No cache.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class BitmapUtils {

	private int loadingImage;

	/**
	 * The context goes unused and nothing is cached, unlike xUtils, whose BitmapUtils keeps
	 * bitmaps in memory and disk caches; here each display fetches the picture again.
	 */
	public BitmapUtils(Context context) {
	}

	/** 加载中显示的图片（资源 id） */
	public void configDefaultLoadingImage(int resId) {
		this.loadingImage = resId;
	}

	public void display(final ImageView container, final String uri) {
		if (loadingImage != 0) {
			container.setImageResource(loadingImage);
		}
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in;
					if (uri.startsWith("http://") || uri.startsWith("https://")) {
						HttpURLConnection conn = (HttpURLConnection) new URL(new URI(uri).toASCIIString()).openConnection();
						conn.setConnectTimeout(15 * 1000);
						conn.setReadTimeout(15 * 1000);
						in = conn.getInputStream();
					} else {
						in = new FileInputStream(uri);
					}
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								container.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					// 取不到图片时保留加载中的图片
					e.printStackTrace();
				}
			}
		}.start();
	}
}
