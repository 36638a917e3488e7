/*
 * Parses a JSON string passed in the launching intent into two lists of string maps, read from the
 * keys "yb" and "fj", and binds each list to its own ListView through an inner adapter. Download
 * links in the rows start a background thread that fetches the file with an HTTP GET built on
 * U.HOST and writes it under an "hz" folder beneath U.getSdcardPath(). Rows of the "fj" list also
 * offer deletion: after a confirmation dialog a delete request is sent, and a "true" reply removes
 * the row and triggers a refetch whose result is broadcast. The adapters hold the same list
 * objects as list_yb and list_fj, so the row positions they pass to the download and delete
 * methods index those fields directly. Work on the worker threads reaches the UI thread by posting
 * Runnables through titleBar.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 附件/样表界面
 *
 */
public class YangBiaoActivity extends Activity{
	/**
	 * Besides showing the title, this view is used as the target for post() so worker threads can
	 * run UI code on the main thread.
	 */
	private TitleBar titleBar;
	private ListView listView_yb;
	private ListView listView_fj;
	/**
	 * The same list object is handed to YangBiaoAdapter, so a clicked row position is a valid
	 * index here.
	 */
	private List<Map<String, String>> list_yb;
	/**
	 * Shared with FuJianAdapter; delete_fj removes entries from it, which changes the positions of
	 * every later row.
	 */
	private List<Map<String, String>> list_fj;
	/**
	 * Kept as a field so the delete callback can call notifyDataSetChanged after removing a row;
	 * it is only set when list_fj has at least one entry.
	 */
	private FuJianAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yangbiao);
		listView_yb = findViewById(R.id.yangbiao_listView);
		listView_fj = findViewById(R.id.fj_listView);
		titleBar = findViewById(R.id.yangbiao_title_bar);
		titleBar.setTitle("附件");

		// If the extra is absent or is not a JSON object, readValue throws and the catch below
		// swallows the error, leaving both lists unbound.
		String result = getIntent().getStringExtra("result");

		try {

			ObjectMapper mapper = new ObjectMapper();
			// 获取值
			Map<String, Object> map = mapper.readValue(result,
					new TypeReference<Map<String, Object>>() {
					});

			// Appending "" turns each nested value into text, and the second parse reads that text
			// again. For this to work, "fj" and "yb" are expected to carry JSON array text rather
			// than already-parsed arrays.
			String fj = map.get("fj") + "";
			String yb = map.get("yb") + "";

			list_fj = mapper.readValue(fj,
					new TypeReference<List<Map<String, String>>>() {
					});
			list_yb = mapper.readValue(yb,
					new TypeReference<List<Map<String, String>>>() {
					});


			if (!list_yb.equals("[]")) {			
				// The adapter wraps list_yb itself. With an empty list the loop body never runs,
				// so no adapter is set, yet the view is still made visible.
				for (int i = 0; i < list_yb.size(); i++) {
					YangBiaoAdapter adapter1 = new YangBiaoAdapter(this, list_yb);
					listView_yb.setAdapter(adapter1);
					adapter1.notifyDataSetChanged();

				}
				listView_yb.setVisibility(View.VISIBLE);
			}
			if (!list_fj.equals("[]")) {
				for (int i = 0; i < list_fj.size(); i++) {
					 // This is the only place the adapter field gets its value. For an empty
					 // list_fj it stays null.
					 adapter = new FuJianAdapter(this, list_fj);
					listView_fj.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				}
				listView_fj.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// A failure here is only printed. The activity stays open with whatever adapters were
			// set before the exception.
			e.printStackTrace();
		}
		
	}
	
	/*
	 * 只取文件名部分，不含目录
	 */
	private static String fileNameOnly(String name)
	{
		// Keeps only the last path segment so the saved file lands directly in the hz folder; for
		// example, "a/b/report.doc" becomes "report.doc". Null passes through as null.
		return name == null ? null : new File(name).getName();
	}

	/*
	 * 下载样表文件
	 */
	private void down_yangbiao(final int position)
	{
		U.showDialog(this);
		// The row's fields are read on the calling thread before the worker starts, and the thread
		// only uses these final copies.
		final String ftp_path = list_yb.get(position).get("ftp_path");
		final String server_ip = list_yb.get(position).get("server_ip");
		final String server_out_ip = list_yb.get(position).get("server_out_ip");
		final String file_name = list_yb.get(position).get("file_name");
		final String file_real_name = fileNameOnly(list_yb.get(position).get("file_real_name"));

		new Thread() {
			@Override
			public void run() {

				try {

					// The query string joins four of the row's fields as they are.
					URL url = new URL(U.HOST 
							+ "/mpt/mtdownloadFile?ftp_path="
							+ ftp_path + "&server_out_ip=" + server_out_ip
							+ "&server_ip=" + server_ip + "&file_name="
							+ file_name);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10000);
					// Only status 200 leads to writing a file. Any other code posts the "网络请求失败"
					// toast instead.
					if (conn.getResponseCode() == 200) {
						InputStream is = conn.getInputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						String fileName = file_real_name;
						if (is != null) {

							// If external storage is not mounted, nothing is written.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// 创建文件
								File file1 = new File(U.getSdcardPath()
										+ "/hz");
								if (!file1.exists()) {
									file1.mkdirs();
								}
								// An example result is U.getSdcardPath() + "/hz/report.doc".
								final String filepath = file1 + "/" + fileName;
								File file = new File(filepath);

								/**
								 * 直接生成所要的文件
								 */

								if (!file.exists()) {

									FileOutputStream fos = new FileOutputStream(
											file);

									// 边读边写
									while ((len = is.read(buffer)) != -1) {
										fos.write(buffer, 0, len);

									}
									fos.flush();
									fos.close();

								}

								// Posted through titleBar so the toast runs on the UI thread.
								titleBar.post(new Runnable() {
									public void run() {
										U.closeDialog();
										U.toast(YangBiaoActivity.this, "下载完成"
												+ filepath);

									}
								});
								// Names ending in .doc or .txt are opened with an ACTION_VIEW
								// intent of type "application/wps". All other files only get a
								// toast showing their path.
								if (filepath.endsWith(".doc") || filepath.endsWith(".txt")) {
									
									U.closeDialog();
									Intent intent = new Intent();
									// The intent carries FLAG_ACTIVITY_NEW_TASK.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);  
									intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/wps");  
									startActivity(intent);

								}else{
								
								titleBar.post(new Runnable() {
									public void run() {
										U.toast(YangBiaoActivity.this, "文件路径："
												+ filepath);
									}
								});
								
								}
								

							} else {
								U.toast(YangBiaoActivity.this, "内存卡不可用");
							}

						}

					}

					else {
						titleBar.post(new Runnable() {
							public void run() {
								U.closeDialog();
								U.toast(YangBiaoActivity.this, "网络请求失败");
							}
						});
					}

				} catch (IOException e) {
					e.printStackTrace();
					titleBar.post(new Runnable() {
						public void run() {
							U.closeDialog();
							U.toast(YangBiaoActivity.this, "网络请求失败");
						}
					});
				} catch (Exception e) {
					// Other exceptions are only printed, so U.closeDialog is not called on this
					// path.
					e.printStackTrace();

				}

			}
		}.start();
	}
	
	/*
	 * 删除附件
	 */
	public void delete_fj(final int position)
	{
		
		// The row's values are captured before the dialog opens. The callbacks therefore use the
		// row as it was at click time, even if list_fj changes meanwhile.
		final String deletePath = list_fj.get(position).get("deletePath");
		final String server_ip = list_fj.get(position).get("server_ip");
		final String ftp_user_name = list_fj.get(position).get("ftp_user_name");
		final String file_name = list_fj.get(position).get("file_name");
		final String ftp_user_password = list_fj.get(position).get("ftp_user_password");
		final String ftp_port = list_fj.get(position).get("ftp_port");

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);					
		dialog.setIcon(R.drawable.logo);
		dialog.setTitle("提示信息");
		dialog.setMessage("您确认要删除么?");
		// The positive button carries the "取消" label and only dismisses the dialog. The negative
		// button, labelled "删除", runs the deletion.
		dialog.setPositiveButton("取消", 
                new DialogInterface.OnClickListener() 
				{
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
		
		dialog.setNegativeButton("删除", 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                    	
                    	U.showDeleteDialog(YangBiaoActivity.this);
                    	
                    	String file_url = U.HOST  + "/mpt/deletefile?operate=delete&deletePath="
                				+ deletePath
                				+ "&file_name="
                				+ file_name
                				+ "&ftp_user_name="
                				+ ftp_user_name
                				+ "&ftp_user_password="
                				+ ftp_user_password
                				+ "&server_ip="
                				+ server_ip
                				+ "&ftp_port="
                				+ ftp_port 
                				+ "&attachId=" 
                				+ file_name ;
                    	// attachId is filled with the same file_name value as file_name.
                    	String url = U.HOST  + "/mpt/deletefile?operate=delete&deletePath="
                				+ deletePath
                				+ "&file_name="
                				+ file_name
                				+ "&ftp_user_name="
                				+ ftp_user_name
                				+ "&ftp_user_password="
                				+ ftp_user_password
                				+ "&server_ip="
                				+ server_ip
                				+ "&ftp_port="
                				+ ftp_port 
                				+ "&attachId=" 
                				+ file_name ;
                    	U.get(url, new RequestCallBack<String>() 
						{

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) 
							{
								U.closeDialog();
								
								String result = responseInfo.result;
								// Only the exact body "true" counts as success. Any other reply
								// leaves the list unchanged and shows "删除失败".
								if (result.equals("true")) 
								{
									U.toast(YangBiaoActivity.this, "删除成功");
									// The saved position is removed from list_fj, which is the
									// adapter's own list, so notifyDataSetChanged shows the
									// shorter list.
									list_fj.remove(position);
									adapter.notifyDataSetChanged();
									
									// Sets the xUtils HTTP cache expiry to 1000 ms before the
									// refetch, so the seeattach request is not answered by a
									// cached reply older than one second.
									U.httpUtils.configCurrentHttpCacheExpiry(1000); 
									
									// The refetch is keyed by U.PROCESSKEY and U.FLOWINSID, not by
									// the deleted row.
									String		url=U.HOST + "/mpc/seeattach?processkey="+U.PROCESSKEY+"&flow_ins_id="+U.FLOWINSID;
									U.get(url, new RequestCallBack<String>() 
									{

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) 
										{
											String result = responseInfo.result;
											
											//发广播，传出数据
											try {
												
												// The raw response text is broadcast under the
												// "result" extra, the same extra name onCreate
												// reads. It is not parsed here.
												Intent intent = new Intent();
												intent.setAction("net.wisdom.dxalzwt.action.Delete_ACTION");
												intent.putExtra("result",result);
												sendBroadcast(intent);

											} catch (Exception e) {
												e.printStackTrace();
											}

										}

										@Override
										public void onFailure(HttpException error,
												String msg) {

											U.showNetErr(YangBiaoActivity.this);
										}
										
									});
								} 
								else 
								{
									U.toast(YangBiaoActivity.this, "删除失败");
								}
								

							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// A failed delete request leaves list_fj and the adapter
								// untouched.
								U.showNetErr(YangBiaoActivity.this);
								U.closeDialog();
							}
						});
                        
                    }
                });
		
		AlertDialog alertDialog1 = dialog.create();
        alertDialog1.show();
		
		
	}

	
	/*
	 * 下载附件文件
	 */
	private void down_fj(final int position)
	{
		// Follows the same steps as down_yangbiao, but reads its fields from list_fj.
		U.showDialog(this);
		final String ftp_path = list_fj.get(position).get("ftp_path");
		final String server_ip = list_fj.get(position).get("server_ip");
		final String server_out_ip = list_fj.get(position).get("server_out_ip");
		final String file_name = list_fj.get(position).get("file_name");
		final String file_real_name = fileNameOnly(list_fj.get(position).get("file_real_name"));

		new Thread() {
			@Override
			public void run() {

				try {

					URL url = new URL(U.HOST
							+ "/mpt/mtdownloadFile?ftp_path="
							+ ftp_path + "&server_out_ip=" + server_out_ip
							+ "&server_ip=" + server_ip + "&file_name="
							+ file_name);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10000);
					if (conn.getResponseCode() == 200) {
						InputStream is = conn.getInputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						String fileName = file_real_name;
						if (is != null) {

							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// 创建文件
								File file1 = new File(U.getSdcardPath()
										+ "/hz");
								if (!file1.exists()) {
									file1.mkdirs();
								}
								final String filepath = file1 + "/" + fileName;
								File file = new File(filepath);

								/**
								 * 直接生成所要的文件
								 */

								if (!file.exists()) {

									FileOutputStream fos = new FileOutputStream(
											file);

									// 边读边写
									while ((len = is.read(buffer)) != -1) {
										fos.write(buffer, 0, len);

									}
									fos.flush();
									fos.close();

								}

								titleBar.post(new Runnable() {
									public void run() {
										U.closeDialog();
										U.toast(YangBiaoActivity.this, "下载完成"
												+ filepath);

									}
								});
								// Same .doc/.txt test as in down_yangbiao. In this branch the path
								// toast is also posted after the viewer is launched.
								if (filepath != null && filepath.endsWith(".doc") || filepath != null && filepath.endsWith(".txt")) {
									
									U.closeDialog();
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);  
									intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/wps");  
									startActivity(intent);
									
									
									titleBar.post(new Runnable() {
										public void run() {
											U.toast(YangBiaoActivity.this, "文件路径："
													+ filepath);
										}
									});
									

								}else{
								
								titleBar.post(new Runnable() {
									public void run() {
										U.toast(YangBiaoActivity.this, "文件路径："
												+ filepath);
									}
								});
								
								}
								

							} else {
								U.toast(YangBiaoActivity.this, "内存卡不可用");
							}

						}

					}

					else {
						titleBar.post(new Runnable() {
							public void run() {
								U.closeDialog();
								U.toast(YangBiaoActivity.this, "网络请求失败");
							}
						});
					}

				} catch (IOException e) {
					e.printStackTrace();
					titleBar.post(new Runnable() {
						public void run() {
							U.closeDialog();
							U.toast(YangBiaoActivity.this, "网络请求失败");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		}.start();
	}
	
	/**
	 * Adapter for list_yb. Each row shows file_real_name and a download link that calls
	 * down_yangbiao with the row's position.
	 */
	class YangBiaoAdapter extends BaseAdapter{
		private Context context;
		private List<Map<String, String>> list;

		/*
		 * 构造函数
		 */
		public YangBiaoAdapter(Context context, List<Map<String, String>> list) {
			super();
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
			
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when no recycled view is given. Its ViewHolder is
			// stored as the untagged tag so later binds skip the findViewById calls.
			if(convertView==null){
				 convertView = View.inflate(context, R.layout.yangbiao_item, null);
				 holder =new ViewHolder();
				 holder.tv_title = convertView.findViewById(R.id.yangbiao_tv_title);
				 holder.tv_download = convertView.findViewById(R.id.yangbiao_btn_download);
				 convertView.setTag(holder);
			}else{
				holder =  (ViewHolder) convertView.getTag();
			}
			
			String file_real_name = list.get(position).get("file_real_name");
			String ftp_path = list.get(position).get("ftp_path");
			String server_out_ip = list.get(position).get("server_out_ip");
			String server_ip = list.get(position).get("server_ip");
			String file_name = list.get(position).get("file_name");

			holder.tv_title.setText(file_real_name);
			// The row's fields are also stored as keyed tags on the row view, using resource ids
			// as keys.
			convertView.setTag(R.id.ftp_path, ftp_path);
			convertView.setTag(R.id.server_ip, server_ip);
			convertView.setTag(R.id.server_out_ip, server_out_ip);
			convertView.setTag(R.id.file_name, file_name);
			convertView.setTag(R.id.file_real_name, file_real_name);
			
			// setFlags replaces the paint's flags outright, leaving just underline and
			// anti-aliasing.
			holder.tv_download.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			
			holder.tv_download.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) {
					// A click is ignored when CommonUtils.isFastDoubleClick returns true.
					if (CommonUtils.isFastDoubleClick()) 
					{
						return;
					}
					else
					{
					// A fresh listener is set on every bind, so a recycled view always calls back
					// with the position it currently shows.
					down_yangbiao(position);  //下载样表文件
				
					}
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			TextView tv_title;
			TextView tv_download;
			
		}

	}
	
	
	/**
	 * Adapter for list_fj. Each row has a name, a download link that calls down_fj, and a delete
	 * link that calls delete_fj, all with the row's position.
	 */
	class FuJianAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> list;

		/*
		 * 构造函数
		 */
		public FuJianAdapter(Context context,
				List<Map<String, String>> list) {
			super();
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
				convertView = View.inflate(context, R.layout.fujian_item, null);
				holder = new ViewHolder();
				holder.tv_title = convertView.findViewById(R.id.fj_name);
				holder.tv_download = convertView.findViewById(R.id.fj_down);
				holder.tv_delete = convertView.findViewById(R.id.fj_delete);

				convertView.setTag(holder);
				
			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			String file_real_name = list.get(position).get("file_real_name");
			String ftp_path = list.get(position).get("ftp_path");
			String server_out_ip = list.get(position).get("server_out_ip");
			String server_ip = list.get(position).get("server_ip");
			String file_name = list.get(position).get("file_name");

			holder.tv_title.setText(file_real_name);
			
			convertView.setTag(R.id.ftp_path, ftp_path);
			convertView.setTag(R.id.server_ip, server_ip);
			convertView.setTag(R.id.server_out_ip, server_out_ip);
			convertView.setTag(R.id.file_name, file_name);
			convertView.setTag(R.id.file_real_name, file_real_name);

			// Both link texts get only underline and anti-aliasing, replacing any earlier paint
			// flags.
			holder.tv_download.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.tv_delete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.tv_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					if (CommonUtils.isFastDoubleClick()) {
						return;
					}
					else
					{
						down_fj(position);
						
					}
				}
			});


			// The delete link uses the same fast-click check as the download link before calling
			// delete_fj.
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					if (CommonUtils.isFastDoubleClick()) {
						return;
					}
					else
					{
						// The position is the one bound at the last getView call. After a
						// successful delete, notifyDataSetChanged rebinds the rows so later rows
						// get their shifted positions.
						delete_fj(position);
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_download;
			TextView tv_delete;
			

		}

	}

}
