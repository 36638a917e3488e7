/*
 * Shows the list of attachment materials needed for the current flow instance and lets the user
 * view a sample, add files and go on to the next step. onCreate fetches the list as JSON from the
 * seeattach endpoint and hands it to MuLuAdapter. A tap on a row fetches that row's sample by menu
 * id, and a long press opens ShangChuanCLActivity for the row. The row's fj_delete view stores the
 * row index in the position field before opening the upload popup. Chosen files come back through
 * onActivityResult to uploadFiles, which posts them on a worker thread and, on success, broadcasts
 * ShangChuan_ACTION so UploadMaterialReceiver restarts this screen.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.briverex.ConstantString;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.helper.FIlePopWindowHelper;
import com.briverex.dxalzwt.helper.FileUtils;
import com.briverex.dxalzwt.helper.ToastUtil;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class StartApplyMaterialActivity extends Activity {
	public String fileName2;
	private ListView listView;
	private MuLuAdapter adapter;
	private List<Map<String, Object>> list;
	public static final String TAG = StartApplyMaterialActivity.class.getSimpleName();
	private TitleBar titleBar;
	private String runnumber;
	private String receviedTime;
	private String flow_ins_id;
	private MultipartEntity reqEntity = new MultipartEntity();
	private StringBody flowDefKeyBody;
	private StringBody menuIdBody;
	private StringBody ftpPathBody;
	private StringBody flowInsIdBody;
	private StringBody comment5;
	private TextView tv_tip;
	private String result;
	private String mFilePath;
	/**
	 * Reloads the whole list by starting a fresh instance with the same flag and finishing this
	 * one; the old instance's onDestroy then unregisters both receivers.
	 */
	public void refreshListView() {
		startActivity(new Intent(this, StartApplyMaterialActivity.class).putExtra("flag", flag));
		finish();
	}

	/**
	 * Chooses the next screen in next(): the value "bzxg" sends type "type_bzxg", any other value
	 * sends "tj". It is never null, because onCreate stores an empty string when the extra is
	 * missing.
	 */
	private String flag="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start_apply_fragment_material);
		ToastUtil.init(getApplicationContext());
		Intent intent = getIntent();
		try{
			if (intent.getStringExtra("flag") == null) {
				flag="";
			}else {
				flag = intent.getStringExtra("flag");
			}
		}catch(Exception e){

		}

		// The field is only assigned here and in the next line.
		mFilePath = Environment.getExternalStorageDirectory().getPath();
		mFilePath +="/temp.png";

		listView = findViewById(R.id.lv_material);
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("所需附件材料");
		tv_tip = findViewById(R.id.tip);
		ActivityUtil.activities.add(this);
		CloseApplyActivity.closeApplyActivitys.add(this);

		String text = "注:所需附件材料中*为必须上传材料" ;
		// The asterisk is coloured red by its index. In this text it sits after nine characters,
		// so start is 9 and end is 10, and only that one character gets the span.
		int start = text.indexOf("*");
		int end = start + "*".length();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(255, 0, 0));
		style.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_tip.setText(style);

		U.showLoadingDialog(this);
		// Sets the xUtils GET cache expiry to 1000 ms before the request, so that later GETs do
		// not reuse an older answer for long.
		U.httpUtils.configCurrentHttpCacheExpiry(1000 * 1);
		// The answer is expected to be a JSON array of objects with the keys name_cn,
		// isMustUploading, num, menu_id and ftp_path, which getView reads.
		U.get(U.HOST + "/mpc/seeattach?processkey="
				+ U.PROCESSKEY + "&flow_ins_id=" + U.FLOWINSID,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> t) {
						String result = t.result;
						System.out.println(result);

						try {
							ObjectMapper objectMapper = new ObjectMapper();
							list = objectMapper.readValue(result,
									new TypeReference<List<Map<String, Object>>>() {
									});
							// An adapter is created and set once for each entry, so the last one
							// wins. An empty array leaves the ListView without an adapter. A parse
							// error is only printed, and the dialog is still closed afterwards.
							for (int i = 0; i < list.size(); i++) {
								adapter = new MuLuAdapter(
										StartApplyMaterialActivity.this, list);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						U.closeDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the loading dialog opened above is not closed here, only the
						// network error is shown.
						U.showNetErr(StartApplyMaterialActivity.this);
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (CommonUtils.isFastDoubleClick())
					return;
				// getView stores the menu id on the row view under R.id.menu_id, so the tap reads
				// the id straight from the tapped view.
				final String menu = (String) view.getTag(R.id.menu_id);
				U.get(U.HOST + "/mpc/seeattachyb?processkey="
						+ U.PROCESSKEY + "&flow_ins_id="
						+ U.FLOWINSID + "&menu_id=" + menu,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> t) {
								String result = t.result;
								// The server sends the literal text "null" when the menu has no
								// sample; any other body is passed whole to YangBiaoActivity.
								if (result.equals("null")) {
									U.toast(
											StartApplyMaterialActivity.this,
											"没有信息");
								} else {
									Intent intent = new Intent(
											StartApplyMaterialActivity.this,
											YangBiaoActivity.class);
									intent.putExtra("result", result);
									startActivity(intent);
								}

							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								U
										.showNetErr(StartApplyMaterialActivity.this);
							}
						});
			}
		});
		// 长按条目：一次上传多个文档或照片
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				uploadfj(position);
				return true;
			}
		});


		// Both receivers are registered here and unregistered in onDestroy. Since refreshListView
		// starts a new instance, each instance owns its own registration.
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.wisdom.dxalzwt.action.ShangChuan_ACTION");
		registerReceiver(UploadMaterialReceiver, filter);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("net.wisdom.dxalzwt.action.Delete_ACTION");
		registerReceiver(receiver, filter2);

	}

	/**
	 * Receives the broadcast that uploadFiles sends after a successful upload and reloads the
	 * screen. The position extra in that broadcast is not read here.
	 */
	private BroadcastReceiver UploadMaterialReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("net.wisdom.dxalzwt.action.ShangChuan_ACTION")){
				refreshListView();//刷新
			}
		}

	};

	/**
	 * Replaces the list with the JSON array carried in the broadcast's "result" extra, in the same
	 * format as the seeattach answer. A parse failure keeps the current list and adapter.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("net.wisdom.dxalzwt.action.Delete_ACTION")){
				result = intent.getStringExtra("result");

				try {
					ObjectMapper objectMapper = new ObjectMapper();
					list=objectMapper.readValue(result, new TypeReference<List<Map<String, Object>>>() {
					});
					adapter = new MuLuAdapter(StartApplyMaterialActivity.this, list);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(UploadMaterialReceiver);
		unregisterReceiver(receiver);
	}

	/**
	 * The click handler for the next-step button. The network call runs on a new thread, and UI
	 * work goes back through titleBar.post. Fast double clicks are dropped by
	 * CommonUtils.isFastDoubleClick.
	 */
	public void next(View v) {
		if (CommonUtils.isFastDoubleClick())
			return;
		try {
			new Thread() {@Override
			public void run() {
				try {

					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(U.HOST+ "/mpt/ckeckattach");
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					NameValuePair pair = new BasicNameValuePair("flowkey", U.FLOWKEY);
					NameValuePair pair2 = new BasicNameValuePair("flowinsid", U.FLOWINSID);
					NameValuePair pair3= new BasicNameValuePair("userId", U.APPPERONID);
					NameValuePair pair5 = new BasicNameValuePair("processType", "新立");
					params.add(pair);
					params.add(pair2);
					params.add(pair3);
					params.add(pair5);
					// The four form fields are sent URL-encoded as UTF-8. processType is always
					// "新立".
					HttpEntity requestHttpEntity = new UrlEncodedFormEntity(params, "utf-8");

					httpPost.setEntity(requestHttpEntity);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int code = httpResponse.getStatusLine().getStatusCode();
					if (code == 200) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						// The body is decoded again by taking its ISO-8859-1 bytes as UTF-8, so
						// that Chinese server messages show correctly in the toast. The "ok" check
						// still uses the raw string.
						byte[] bytes = result.getBytes("ISO-8859-1");
						final String result2 = new String(bytes, "UTF-8");
						if (result.equals("ok")) {
							if(flag.equals("bzxg")){
								Intent intent = new Intent(StartApplyMaterialActivity.this,ResultGetMethodActivity.class);
								intent.putExtra("type","type_bzxg");
								startActivity(intent);
							}else {
								Intent intent = new Intent(StartApplyMaterialActivity.this,ResultGetMethodActivity.class);
								intent.putExtra("type","tj");
								startActivity(intent);
							}
						}else {
							titleBar.post(new Runnable() {
								@Override
								public void run() {
									U.toast(StartApplyMaterialActivity.this, result2);
								}
							});
						}
					}else {
						// Any status other than 200 shows the generic network error instead of the
						// body.
						titleBar.post(new Runnable() {
							@Override
							public void run() {
								U.showNetErr(StartApplyMaterialActivity.this);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Binds one row per map entry. Row views are reused through ViewHolder, and each row view
	 * carries its menu id and FTP path as tags for the click handlers.
	 */
	class MuLuAdapter extends BaseAdapter {
		class ViewHolder {
			TextView btn,tv_xing,tv_title;
		}

		private Context context;
		private List<Map<String, Object>> list;

		public MuLuAdapter(Context context, List<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.material_mulu_title,
						null);
				holder = new ViewHolder();
				holder.tv_title = convertView.findViewById(R.id.mulu_tv_title);
				holder.tv_xing = convertView.findViewById(R.id.tv_xing);
				holder.btn = convertView.findViewById(R.id.fj_delete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String nameString = (String) list.get(position).get("name_cn");
			// These casts expect JSON integers. A missing key or a non-integer value throws while
			// the row is bound.
			int must = (Integer) list.get(position).get("isMustUploading");
			int num = (Integer) list.get(position).get("num");
			String menuId = (String) list.get(position).get("menu_id");
			String ftpPath = (String) list.get(position).get("ftp_path");

			convertView.setTag(R.id.menu_id, menuId);
			convertView.setTag(R.id.ftp_path, ftpPath);

			// The title shows the count in brackets, for example name "A" with num 2 gives "A[2]".
			holder.tv_title.setText(nameString+"["+num+"]");

			String text;
			SpannableStringBuilder style;
			holder.btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// Only rows with isMustUploading equal to 1 get the red asterisk. Other rows get two
			// spaces, so the titles stay aligned and a reused view does not keep an old asterisk.
			if (must==1) {
				text = "*";
				int start = text.indexOf("*");
				int end = start + "*".length();
				style = new SpannableStringBuilder(text);
				ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(255, 0, 0));
				style.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.tv_xing.setText(style);
			}else {
				holder.tv_xing.setText("  ");
			}

			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtils.isFastDoubleClick())
						return;

					// Stores the row index in the activity's field, because uploadFiles later
					// reads the menu id and FTP path from that index when the picker result comes
					// back.
					StartApplyMaterialActivity.this.position = position;
					new FIlePopWindowHelper(context).showUploadPop(context);

				}
			});
			return convertView;
		}
	}

	/**
	 * Shared between the row button in MuLuAdapter, which writes it, and uploadFiles, which reads
	 * it. It must be set before any picker result is handled.
	 */
	private int position;

	/**
	 * Hands the row's menu id, FTP path and index, together with the process key and flow instance
	 * id, to ShangChuanCLActivity, which does the multi-file upload.
	 */
	public void uploadfj(final int position) {
		final String menuId = (String) list.get(position).get("menu_id");
		final String ftpPath = (String) list.get(position).get("ftp_path");

		Intent intent = new Intent(StartApplyMaterialActivity.this, ShangChuanCLActivity.class);
		intent.putExtra("flow_def_key",U.PROCESSKEY);
		intent.putExtra("flow_ins_id",U.FLOWINSID);
		intent.putExtra("menu_id",menuId);
		intent.putExtra("ftp_path",ftpPath);
		intent.putExtra("position",position);
		intent.putExtra("json",json);
		startActivity(intent);
	}

	String json;

	/**
	 * Builds a multipart request with the flow key, the menu id and FTP path of the row in
	 * position, the flow instance id, and the file. reqEntity is a field, so the worker thread
	 * reads the entity built by the latest call.
	 */
	private void uploadFiles(String filePath) {
		final String menuId = (String) list.get(position).get("menu_id");
		final String ftpPath = (String) list.get(position).get("ftp_path");
		// If a StringBody cannot be built, the exception is only printed, and the body fields keep
		// what they held before.
		try {
			flowDefKeyBody = new StringBody(U.PROCESSKEY);
			menuIdBody = new StringBody(menuId);
			ftpPathBody = new StringBody(ftpPath);
			flowInsIdBody = new StringBody(U.FLOWINSID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		File file = new File(filePath);
		FileBody fb = new FileBody(file);
		reqEntity = new MultipartEntity();
		reqEntity.addPart("flow_def_key", flowDefKeyBody);
		reqEntity.addPart("menu_id", menuIdBody);
		reqEntity.addPart("ftp_path", ftpPathBody);
		reqEntity.addPart("flow_ins_id", flowInsIdBody);
		reqEntity.addPart("file", fb);

		Log.i(TAG, "flow_def_key: " + U.PROCESSKEY
				+ "---menu_id" + menuId + "---ftp_path--"
				+ ftpPath + "---flow_ins_id--"
				+ U.FLOWINSID +"---filePath---"+filePath);
		new Thread() {@Override
		public void run() {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(U.HOST
					+ "/mpt/uplodeattach");
			System.out.println(httpPost.getURI());
			httpPost.setEntity(reqEntity);

			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				int responseCode = httpResponse.getStatusLine().getStatusCode();
				if (responseCode == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					Log.e(TAG, "上传返回" + result);
					U.closeDialog();
					// A non-empty body counts as success. The toast is posted to the main looper
					// because this code runs on the worker thread.
					if (!result.equals("")) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {


								ToastUtil.showToast("上传成功");
								U.closeDialog();
							}
						});

						// This broadcast reaches UploadMaterialReceiver, which restarts the screen
						// so the counts in the list are fetched again.
						Intent intent = new Intent();
						intent.setAction("net.wisdom.dxalzwt.action.ShangChuan_ACTION");
						intent.putExtra("position",position);
						sendBroadcast(intent);

					} else {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showToast("失败");
								U.closeDialog();
							}
						});
					}
				}else {
					// A non-200 status, an empty body or an exception all end with the same "失败"
					// toast and a closed dialog.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast("失败");
							U.closeDialog();
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast("失败");
						U.closeDialog();
					}
				});
			}
		}

		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// The camera case uploads only a photo taken (RESULT_OK) to ConstantString.PIC_LOCATE.
			case 101://拍照
				Log.i("123", "onActivityResult*******************mFilePath:" + ConstantString.PIC_LOCATE);
				if (resultCode == RESULT_OK && !ConstantString.PIC_LOCATE.equals("")) {
					uploadFiles(ConstantString.PIC_LOCATE);
				}
				break;
			// For a gallery pick, FileUtils.getPath turns the returned content URI into a file
			// path. A null path or null data means no upload. uri2 is only logged.
			case 102://相册
				if (resultCode == RESULT_OK) {
					if (data!=null) {
						Uri uri = data.getData();
						Uri uri2 = Uri.parse(Uri.encode(uri.toString()));
						Log.i(TAG, "uri: "+uri);
						Log.i(TAG, "uri2: "+uri2);
					String SD_PATH = FileUtils.getPath(this, uri);
					if (SD_PATH != null) {
						uploadFiles(SD_PATH);
						}
					}
				}
				break;
			// The same as the gallery case, but the path comes from FileUtils.getPathByUri4kitkat.
			case 103:
				if (resultCode == RESULT_OK) {
					if (data!=null) {
						Uri uri = data.getData();
						String SD_PATH = FileUtils.getPathByUri4kitkat(this, uri);
						Log.e(TAG, String.valueOf(SD_PATH));
					if (SD_PATH != null) {
						uploadFiles(SD_PATH);
						}
					}
				}
				break;
			// Does not upload anything. It opens a GET_CONTENT chooser for the returned URI with
			// any MIME type, and it does not check resultCode.
			case 275:
				if (data != null) {
					Uri uri1 = data.getData();
					String path2 = uri1.getPath();
					Log.i(TAG, "------->" + path2);
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setDataAndType(uri1, "*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivity(intent);
				}

				break;
			default:
				break;
		}
	}

}
