/*
 * Lets the user pick several images from external storage and hands their paths back to the
 * caller. onCreate wires the grid and its tap handler, then, if storage is mounted, a background
 * thread walks the storage tree with getPictures. The found paths are posted back to the UI
 * thread, appended to list, and the grid is refreshed. Taps toggle a path in list_checked, which
 * the adapter reads to set each checkbox. sure returns list_checked under the extra "path" with
 * RESULT_OK, while back finishes without setting a result.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.U;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择多张图片（ShangChuanCLActivity 的相册）：列出存储卡上的图片，点一张勾选或取消，
 * 点“确定”以 RESULT_OK 返回所选图片的路径（ArrayList<String> "path"）
 */
public class ChooseMorePicturesActivity extends Activity {
	private GridView gridView;
	private PictureAdapter adapter;
	// 存储卡上所有图片的路径
	private List<String> list = new ArrayList<String>();
	// 勾选的图片路径，按勾选的先后
	private ArrayList<String> list_checked = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_more_pictures);
		gridView = findViewById(R.id.choose_more_pictures_gridview);
		adapter = new PictureAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped grid position; it indexes list directly because the adapter
				// is backed by that same list.
				String path = list.get(arg2);
				// Tapping toggles the path: a checked path is removed, otherwise it is appended,
				// so list_checked keeps tap order and never holds a duplicate.
				if (list_checked.contains(path)) {
					list_checked.remove(path);
				} else {
					list_checked.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 在子线程中遍历存储卡，找完后回到主线程显示
			final File[] files = Environment.getExternalStorageDirectory().listFiles();
			new Thread() {
				@Override
				public void run() {
					// Results gather in a local list and are added to list only on the UI thread,
					// so the adapter's backing list never changes off that thread.
					final List<String> found = new ArrayList<String>();
					getPictures(files, found);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							list.addAll(found);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}.start();
		} else {
			U.toast(this, "内存卡不可用");
		}
	}

	// 递归查找目录下的图片文件
	private void getPictures(File[] files, List<String> found) {
		// listFiles returns null for a directory it cannot read, so such a branch is skipped
		// rather than failing the walk.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				getPictures(file.listFiles(), found);
			} else {
				// The name is lower-cased first, so the extension check ignores case, e.g.
				// IMG_01.JPG matches ".jpg".
				String name = file.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
						|| name.endsWith(".bmp") || name.endsWith(".gif")) {
					found.add(file.getAbsolutePath());
				}
			}
		}
	}

	// 确定：带回所选图片
	public void sure(View v) {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("path", list_checked);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void back(View v) {
		finish();
	}

	class PictureAdapter extends BaseAdapter {
		private Context context;

		public PictureAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.choose_more_pictures_item, null);
				holder = new ViewHolder();
				holder.iv = convertView.findViewById(R.id.choose_more_pictures_iv);
				holder.cb = convertView.findViewById(R.id.choose_more_pictures_cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = list.get(position);
			// 缩小后再取缩略图，省内存
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 8 decodes at one eighth of the width and height, e.g. a 4000x3000 photo
			// is decoded as 500x375 before being cropped to a 204x153 thumbnail.
			options.inSampleSize = 8;
			Bitmap bt = BitmapFactory.decodeFile(path, options);
			holder.iv.setImageBitmap(ThumbnailUtils.extractThumbnail(bt, 204, 153));
			// The checkbox state is set again on every bind because recycled rows keep the
			// previous row's state.
			holder.cb.setChecked(list_checked.contains(path));
			return convertView;
		}

		class ViewHolder {
			ImageView iv;
			CheckBox cb;
		}
	}
}
