/*
 * Lets the user pick local documents and photos and upload them together as one multipart POST. On
 * create, a worker thread scans external storage for .doc and .txt files, and the handler then
 * fills a checkable list from the result. Photos come from the camera or a multi-select picker and
 * appear as thumbnails in a grid that ends with an add-photo tile. Checked document paths build up
 * in list_doc_path and photo paths in list_photo_path, and go() merges them, attaches them with
 * the flow fields and posts them. A response body that is not empty sends a broadcast with the
 * caller's position and closes the screen.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

//文件上传界面
public class ShangChuanCLActivity extends Activity {
	// 相机
	private static final int CAMERA_WITH_DATA = 0x000000;
	// 图库
	private static final int PHOTO_PICKED_WITH_DATA = 0x000001;
	/**
	 * Grid data as Bitmaps, with the add-photo placeholder kept as the last element; each branch
	 * that adds photos removes it first and appends it again, so the click handler can tell the
	 * add tile from a photo.
	 */
	private List<Object> list = new ArrayList<Object>();
	private MyAdapter adapter;
	private TextView tv_photo;
	private TextView tv_word;
	private View line;
	private GridView gridView;
	private LinearLayout ll_word;
	private LinearLayout ll_photo;
	private static final int START_CAMERA = 0x000011;
	private static final int START_GALLERY = 0x000022;
	private SharedPreferences sp;
	private List<String> list_picked;
	public String filePath;
	private File[] files;
	/**
	 * Paths of checked documents in the order they were checked; go() uploads these before the
	 * photos.
	 */
	private List<String> list_doc_path = new ArrayList<String>();
	// 创建一个存储 点击过的ListView条目的id的集合
	private Map<Integer, String> mapPath = new TreeMap<Integer, String>();
	private ListView listView;
	private Map<String, Object> map;
	/**
	 * One map per document found by getFileName, with keys "Name" and "path"; it is filled on the
	 * worker thread and read by UploadMaterialAdapter.
	 */
	private List<Map<String, Object>> list_word = new ArrayList<Map<String, Object>>();
	/**
	 * Paths of the chosen photos. Index i matches bitmap i in list, so a tap on grid item i
	 * previews list_photo_path.get(i).
	 */
	private List<String> list_photo_path = new ArrayList<String>();
	/**
	 * Rebuilt in go() on each upload, so parts from an earlier attempt are not sent again.
	 */
	private MultipartEntity reqEntity = new MultipartEntity();
	private StringBody flowDefKeyBody, menuIdBody, ftpPathBody, flowInsIdBody;
	private String flow_def_key, menu_id, ftp_path, flow_ins_id;
	private List<String> list_total = new ArrayList<String>();
	/**
	 * Caller's row position from the "position" extra, sent back in the success broadcast.
	 */
	private int position;
	/**
	 * Message code the scan thread sends; the handler acts only on 1 and then sets this to 2.
	 */
	private int threadfalg = 1;
	ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangchuancl);
		tv_photo = findViewById(R.id.shangchuancl_tv_photo);
		tv_word = findViewById(R.id.shangchuancl_tv_word);
		line = findViewById(R.id.shangchuancl_line);
		ll_photo = findViewById(R.id.ll_photo);
		ll_word = findViewById(R.id.ll_word);
		listView = findViewById(R.id.shangchuancl_listview);
		gridView = findViewById(R.id.shangchuancl_gridview);
		Intent intent = getIntent();
		flow_def_key = intent.getStringExtra("flow_def_key");
		menu_id = intent.getStringExtra("menu_id");
		ftp_path = intent.getStringExtra("ftp_path");
		flow_ins_id = intent.getStringExtra("flow_ins_id");
		position = intent.getIntExtra("position", 0);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 4 decodes at a quarter of the width and height, and the image is then
		// cropped and scaled to 204 by 153, the size used for every grid tile.
		options.inSampleSize = 4;
		Bitmap bt = ThumbnailUtils.extractThumbnail(BitmapFactory
				.decodeResource(this.getResources(), R.drawable.add_photo,
						options), 204, 153);
		list.add(bt);
		adapter = new MyAdapter(this, list);
		gridView.setAdapter(adapter);

		// Without mounted storage no scan runs, no dialog is shown and the document list stays
		// empty.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 得到sd卡的根目录
			files = Environment.getExternalStorageDirectory().listFiles();
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在加载.....");
			progressDialog.show();
			// Walking the whole storage tree can be slow, so it runs off the UI thread while the
			// dialog, which cannot be cancelled, blocks input.
			new Thread(new Runnable() {
				@Override
				public void run() {
					getFileName(files);
					Message m = Message.obtain();
					// The result is handed to the UI thread through the handler, because the
					// ListView may only be bound there.
					m.what = threadfalg;
					handler.sendMessage(m);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Builds a new adapter over list_word, which by now holds every scan result, and
			// dismisses the loading dialog.
			if (msg.what == 1) {
				threadfalg = 2;
				UploadMaterialAdapter adapter = new UploadMaterialAdapter(
						ShangChuanCLActivity.this, list_word);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		};
	};

	// 递归查找目录下的 .doc 和 .txt 文件
	private void getFileName(File[] files) {
		// listFiles returns null for a directory it cannot read, and this check skips that case.
		if (files != null) {// 先判断目录是否为空，否则会报空指针
			for (File file : files) {
				// 如果是目录，就递归遍历
				if (file.isDirectory()) {
					// Depth-first: each subdirectory is scanned completely before the next entry
					// at this level.
					getFileName(file.listFiles());
				} else {
					String fileName = file.getName();
					// The match is case-sensitive, so "NOTE.TXT" is not listed.
					if (fileName.endsWith(".doc") || fileName.endsWith(".txt")) {
						// 存储到Map里面
						map = new HashMap<String, Object>();
						// filePath is overwritten by each match, so after the scan it holds the
						// last file found.
						filePath = file.getAbsolutePath();
						// 截取完的文件名字
						String memberName = fileName.substring(0, fileName
								.lastIndexOf("."))
								+ "";
						// 把截取完的名字存到map里面
						map.put("Name", memberName);
						// Name above is cut at the last dot, so "report.v2.doc" is stored as
						// "report.v2"; path keeps the full absolute path for the upload.
						map.put("path", filePath);
						list_word.add(map);
					}
				}
			}
		}
	}
	
	public void word(View v) {
		ll_word.setVisibility(View.VISIBLE);
		ll_photo.setVisibility(View.GONE);
	}

	/**
	 * Besides switching panels, this loads the "config" preferences that the camera path uses and
	 * attaches the grid click listener, so grid taps do nothing until it has run once.
	 */
	public void photo(View v) {
		ll_photo.setVisibility(View.VISIBLE);
		ll_word.setVisibility(View.GONE);
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 如果点击的是最后一个item
				if (arg2 == list.size() - 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ShangChuanCLActivity.this);
					builder.setTitle("选择相片");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					String[] items = { "相机", "相册" };
					builder.setItems(items,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:				
										getPicFromCapture();
										break;
									case 1:
										getPicFromContent();
										break;
									}
								}

								private void getPicFromContent() {
									Intent intent = new Intent(
											ShangChuanCLActivity.this,
											ChooseMorePicturesActivity.class);
									// The picker must return its chosen paths as a string list
									// extra named "path", which onActivityResult reads.
									startActivityForResult(intent,
											START_GALLERY);
								}

								public void getPicFromCapture() {
									Intent intent = new Intent();
									intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
									DateFormat df = new DateFormat();
									// Names the photo from the current time using a 12-hour hour
									// field (hh); the directory is created below so the camera app
									// can write into it.
									String fileName = df.format("yyyyMMdd_hhmmss",
											Calendar.getInstance(Locale.CHINA))
											+ ".jpg";

									new File(Environment
											.getExternalStoragePublicDirectory("")
											+ "/wisdom/imgs").mkdirs();
									String path = Environment
											.getExternalStoragePublicDirectory("")
											+ "/wisdom/imgs/" + fileName;
									// The path is stored both in U.FILE_PATH and in the "config"
									// preferences, and onActivityResult reads it back from the
									// preferences because the camera result carries no path.
									SharedPreferences.Editor editor = sp.edit();
									U.FILE_PATH = path;
									editor.putString("file_path", path).commit();
									// EXTRA_OUTPUT makes the camera write the full image to this
									// file rather than return only a small thumbnail in the result
									// data.
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(path)));
									startActivityForResult(intent, START_CAMERA);
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				} else {
					Intent intent = new Intent(ShangChuanCLActivity.this,
							ShowBigPictureActivity.class);
					// Position arg2 indexes the path list because list_photo_path stays in step
					// with list up to the placeholder.
					intent.putExtra("path", list_photo_path.get(arg2));
					// 0x111 is the request code that the delete branch of onActivityResult checks.
					startActivityForResult(intent,0x111);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, including a plain back from the preview, leave the grid and the paths
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			
			if (requestCode == START_GALLERY) {
				// Removes the placeholder so the new thumbnails go before it; it is appended again
				// after the loop.
				list.remove(list.size() - 1);
				list_picked = data.getStringArrayListExtra("path");

				list_photo_path.addAll(list_picked);
				for (int i = 0; i < list_picked.size(); i++) {
					String path = list_picked.get(i);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;
					Bitmap bt = BitmapFactory.decodeFile(path, options);
					Bitmap tb = ThumbnailUtils.extractThumbnail(bt, 204, 153);
					
					list.add(tb);
					// A new adapter is set on each pass, but each one shares list, so the
					// placeholder appended after the loop is shown too.
					MyAdapter adapter = new MyAdapter(ShangChuanCLActivity.this,
							list);// 这里的list是装着bitmap的
					gridView.setAdapter(adapter);
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				Bitmap bt = ThumbnailUtils.extractThumbnail(BitmapFactory
						.decodeResource(this.getResources(),
								R.drawable.add_photo, options), 204, 153);
				list.add(bt);
			}
			
			if(requestCode==0x111){
				String path = data.getStringExtra("delete_path");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				// Decodes the deleted file again with the same sample size and crop as the grid,
				// so tbb can be matched against the stored thumbnail by pixels.
				Bitmap tb = BitmapFactory.decodeFile(path, options);
				Bitmap tbb = ThumbnailUtils.extractThumbnail(tb, 204, 153);
				int num1 = 0;
				int num2 = 0;
				List<String> lst = new ArrayList<String>();
				List<Bitmap> lst1 = new ArrayList<Bitmap>();
				for(int i=0;i<list_photo_path.size();i++){
					// num1 lets only the first path equal to delete_path be dropped; for example,
					// paths [a, b, a] with a deleted become [b, a].
					if(!path.equals(list_photo_path.get(i))||num1>0){
						lst.add(list_photo_path.get(i));
					}else{
						num1++;
					}
				}
				
				for(int i=0;i<list.size();i++){
					Bitmap b = (Bitmap) list.get(i);
					// sameAs compares size, config and pixels, and num2 stops after the first
					// match, so at most one thumbnail is removed.
					if(!tbb.sameAs(b)||num2>0){
						lst1.add(b);
					}else{
						num2++;
					}
				}
				// Both lists are refilled in place, and a new adapter is still set below to redraw
				// the grid.
				list_photo_path.clear();
				list_photo_path.addAll(lst);
				
				list.clear();
				list.addAll(lst1);
				MyAdapter adapter = new MyAdapter(ShangChuanCLActivity.this,
						list);// 这里的list是装着bitmap的
				gridView.setAdapter(adapter);
			}
			
			
			if (requestCode == START_CAMERA) {
				// 如果没有可用的SD card
				if (!(Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED))) {
					return;
				}

				// Reads the path saved by getPicFromCapture; if nothing was saved, the value is an
				// empty string.
				String path = getSharedPreferences("config", Context.MODE_PRIVATE).getString("file_path", "");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				Bitmap newBitmap = BitmapFactory.decodeFile(path, options);
				Bitmap thumb = ThumbnailUtils.extractThumbnail(newBitmap, 204,
						153);
				// The placeholder is removed before the photo is added and appended again after
				// it, so it stays last.
				list.remove(list.size() - 1);
				Bitmap bt = ThumbnailUtils.extractThumbnail(BitmapFactory
						.decodeResource(this.getResources(),
								R.drawable.add_photo, options), 204, 153);
				list_photo_path.add(path);
				list.add(thumb);
				list.add(bt);
				MyAdapter adapter = new MyAdapter(ShangChuanCLActivity.this,
						list);// 这里的list是装着bitmap的
				gridView.setAdapter(adapter);
			}
			
		}
	}
	/**
	 * Shows each element of the list it is given as one grid cell; every element must be a Bitmap
	 * because getView casts it.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Object> list_photo;

		public MyAdapter(Context context, List<Object> list_photo) {
			this.context = context;
			this.list_photo = list_photo;
		}

		@Override
		public int getCount() {
			return list_photo.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;
			// Inflates only new cells; a recycled cell reuses the ImageView cached in its tag.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.upload_material_photo_fragment_gridview_item,
						null);
				viewHold = new ViewHold();
				viewHold.iv = convertView.findViewById(R.id.iv1);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			viewHold.iv.setImageBitmap((Bitmap) list_photo.get(position));
			return convertView;
		}

		class ViewHold {
			ImageView iv;
		}
	}

	// 列表适配器
	class UploadMaterialAdapter extends BaseAdapter {
		private Context context;
		/**
		 * This is the activity's list_word, so every item is one of the scan result maps.
		 */
		private List<Map<String, Object>> list_word;
		// 记录每个item的选中状态
		public Map<Integer, Boolean> isSelected;

		// 构造器中对实体变量赋值、
		public UploadMaterialAdapter(Context context,
				List<Map<String, Object>> list_word) {
			this.context = context;
			this.list_word = list_word;
			init();
		}

		// 初始化 设置所有item为未选择
		@SuppressLint("UseSparseArrays")
		public void init() {
			// Keyed by row position; each new adapter starts every row unchecked.
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list_word.size(); i++) {
				isSelected.put(i, false);
			}
		}

		@Override
		public int getCount() {
			return list_word.size();
		}

		@Override
		public Object getItem(int position) {
			return list_word.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.upload_material_fragment_word_list_item, null);
				holder = new ViewHolder();
				holder.tv_name = convertView.findViewById(R.id.upload_material_word_tv_name);
				holder.cb = convertView.findViewById(R.id.upload_material_word_cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> map = list_word.get(position);
			String name = (String) map.get("Name");
			String path = (String) map.get("path");
			holder.tv_name.setText(name);
			// The checkbox carries the file path as its tag, so the click listener can read the
			// path without the row's map.
			holder.cb.setTag(path);

			// The listener is set on every bind because recycled rows serve other positions, and
			// it captures this call's position.
			holder.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					if (cb.isChecked()) {
						isSelected.put(position, true);
						// For example, checking row 3 stores its path under key 3 in mapPath and
						// appends it to list_doc_path; unchecking removes both.
						mapPath.put(position, cb.getTag().toString());
						list_doc_path.add(cb.getTag().toString());
					} else {
						isSelected.put(position, false);
						mapPath.remove(position);
						list_doc_path.remove(cb.getTag().toString());
					}
				}
			});
			// Restores this row's state after the listener is attached; setChecked does not fire
			// an OnClickListener, so the path lists are not changed here.
			holder.cb.setChecked(isSelected.get(position));

			return convertView;
		}

		class ViewHolder {
			CheckBox cb;
			TextView tv_name;
		}
	}

	/**
	 * Builds the upload list from list_doc_path (documents) first, then list_photo_path (photos).
	 */
	public void go(View v) {
		// Rebuilt on every tap with documents first, then photos; for example, two checked
		// documents and one photo give file0 and file1 for the documents and file2 for the photo.
		list_total.clear();
		if(!list_doc_path.isEmpty()){
			for(int i=0;i<list_doc_path.size();i++){
				list_total.add(list_doc_path.get(i));
			}
		}
		
		if(!list_photo_path.isEmpty()){
			for(int i=0;i<list_photo_path.size();i++){
				list_total.add(list_photo_path.get(i));
			}
		}
		
		// The double-click guard runs after list_total is rebuilt, so a skipped tap changes only
		// that list.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		if(list_total.isEmpty()){
			U.toast(this, "请选择上传材料");
		}else{
			U.showUploadDialog(ShangChuanCLActivity.this);
			reqEntity = new MultipartEntity();
			try {
				flowDefKeyBody = new StringBody(flow_def_key);
				menuIdBody = new StringBody(menu_id);
				ftpPathBody = new StringBody(ftp_path);
				// The flow_ins_id part takes its value from U.FLOWINSID, not from the extra read
				// in onCreate.
				flowInsIdBody = new StringBody(U.FLOWINSID);
				reqEntity.addPart("flow_def_key", flowDefKeyBody);
				reqEntity.addPart("menu_id", menuIdBody);
				reqEntity.addPart("ftp_path", ftpPathBody);
				reqEntity.addPart("flow_ins_id", flowInsIdBody);
			} catch (Exception e) {
				e.printStackTrace();
			}
			int index=0;
			for(String ph:list_total){
				File photoFile = new File(ph);
				FileBody fb = new FileBody(photoFile);
				reqEntity.addPart("file"+index,fb);
				index++;
			}
			// The POST runs off the UI thread, and every outcome is posted back through tv_photo
			// so that toasts and closing the dialog happen on the UI thread.
			new Thread() {
				public void run() {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(U.HOST + "/mpt/uplodeattach");
					System.out.println(httpPost.getURI());
					httpPost.setEntity(reqEntity);
					try {
						HttpResponse response = httpclient.execute(httpPost);
						// Only status 200 reads the body; any other status, or an exception,
						// closes the dialog and shows a failure toast.
						if (response.getStatusLine().getStatusCode() == 200) {
							final String result = EntityUtils.toString(response.getEntity());
							
							tv_photo.post(new Runnable() {
								@Override
								public void run() {
									U.closeDialog();
									// A body that is not empty counts as success: a broadcast
									// carrying position tells the caller, and the screen closes.
									if (!result.equals("")) {
										tv_photo.post(new Runnable() {
											@Override
											public void run() {
												U.toast(
														ShangChuanCLActivity.this,
														"上传成功");
												U.closeDialog();
											}
										});
										Intent intent = new Intent();
										intent.setAction("net.wisdom.dxalzwt.action.ShangChuan_ACTION");
										intent.putExtra("position", position);
										sendBroadcast(intent);
										ShangChuanCLActivity.this.finish();						
									} else {
										tv_photo.post(new Runnable() {
											@Override
											public void run() {
												U.toast(
														ShangChuanCLActivity.this,
														"失败");
												U.closeDialog();
											}
										});
									}
								}
							});
						} else {
							tv_photo.post(new Runnable() {
								@Override
								public void run() {
									U.toast(
											ShangChuanCLActivity.this, "失败");
									U.closeDialog();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						tv_photo.post(new Runnable() {
							@Override
							public void run() {
								U.toast(
										ShangChuanCLActivity.this, "失败");
								U.closeDialog();
							}
						});
					}
				};
			}.start();
		}
	}
	
	public void back(View v){
		ShangChuanCLActivity.this.finish();
	}
}
