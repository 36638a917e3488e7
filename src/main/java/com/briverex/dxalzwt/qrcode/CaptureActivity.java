package com.briverex.dxalzwt.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.briverex.dxalzwt.util.U;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：用系统相机拍下二维码，识别出其中的文字（申请编号），放在 extra "result" 中交还给调用者
 */
public class CaptureActivity extends Activity {

	private static final int REQUEST_CAMERA = 1;
	private File picture;// 相机照片的保存位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picture = new File(Environment.getExternalStorageDirectory() + "/DXALDownload/qrcode.jpg");
		if (savedInstanceState != null) {
			return;
		}
		// 清单里声明了相机权限，未授权时系统相机拒绝被调起，先申请
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			takePicture();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			takePicture();
		} else {
			U.toast(this, "没有相机权限，无法扫描");
			finish();
		}
	}

	/**
	 * 调起系统相机，照片写到 picture
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			picture.getParentFile().mkdirs();
			picture.delete();
			Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					? FileProvider.getUriForFile(this, "com.briverex.dxalzwt.myprovider", picture)
					: Uri.fromFile(picture);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} catch (Exception e) {
			// 存储不可用时只用相机返回的小图
			e.printStackTrace();
		}
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			U.toast(this, "没有可用的相机");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK) {
			finish();
			return;
		}
		// 优先用写到文件的原图，没有时用相机返回的小图
		Bitmap bitmap = picture.length() > 0 ? decodeFile(picture.getPath()) : null;
		if (bitmap == null && data != null && data.getExtras() != null) {
			bitmap = (Bitmap) data.getExtras().get("data");
		}
		String text = bitmap == null ? null : decode(bitmap);
		if (text == null) {
			U.toast(this, "未识别到二维码，请重新扫描");
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * 读取照片，缩到长边不超过 1600 像素
	 */
	private static Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > 1600) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 识别图中的二维码，识别不出时返回 null
	 */
	private static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
