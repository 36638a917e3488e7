/*
 * Previews one photo, whose path arrives in the "path" extra, and lets the user remove it.
 * delete() returns that same path as "delete_path" with RESULT_OK, and the photo grid uses it to
 * drop the photo. back() finishes without setting a result, so the caller sees a cancel and keeps
 * the photo.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.ActivityUtil;

public class ShowBigPictureActivity extends Activity {
	private ImageView imageView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_picture);
		// 存储启动的activity,以便一次性关闭
		ActivityUtil.activities.add(this);
		imageView = findViewById(R.id.big_pic);
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half the width and height, then crops to the same 204 by 153 size as the grid
		// thumbnails.
		options.inSampleSize = 2;
		Bitmap bt = BitmapFactory.decodeFile(path, options);
		Bitmap tb = ThumbnailUtils.extractThumbnail(bt, 204, 153);
		imageView.setImageBitmap(tb);
	}
	
	public void back(View v){
		ShowBigPictureActivity.this.finish();
	}
	
	public void delete(View v){
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		Intent intent2 = new Intent();
		intent2.putExtra("delete_path", path);
		setResult(Activity.RESULT_OK,intent2);
		ShowBigPictureActivity.this.finish();
	}
}
