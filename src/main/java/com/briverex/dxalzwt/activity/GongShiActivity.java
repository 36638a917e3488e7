/*
 * Shows the details of one application record and, when allowed, a list of its attachments that
 * can each be downloaded to external storage. onCreate parses the JSON passed in the "result"
 * extra and fills the fixed header views bound by initView. It then builds one block of views per
 * attachment inside ll_gongshi. Each block's download link starts a background thread that fetches
 * the file over HTTP and writes it under the "hz" folder on the sdcard path, with isInsideFolder
 * checking the target path first. Results reach the user through dialogs and toasts posted back to
 * the UI thread via titleBar.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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

@SuppressLint("ResourceAsColor")
public class GongShiActivity extends Activity {

	private TitleBar titleBar;
	private LinearLayout ll_gongshi;
	/**
	 * Header fields filled from the "ins" object; tv is a caption that is shown or hidden together
	 * with ll_gongshi.
	 */
	private TextView tv_sqbh, tv_cljs, tv_spsx, tv_sqf, tv_ywsl, tv, tv_ywpz,
			tv_dqyw;
	/**
	 * Mode taken from the "type" extra; the value "gsfj" hides the attachment list.
	 */
	private String type = "";
	/**
	 * Attachment records parsed from the "file" array, one map per file with keys such as
	 * file_name, ftp_path and server_ip.
	 */
	private List<Map<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongshifujian);
		// initView must run first, because every view field used below stays null until it is
		// bound.
		initView();
		// setFlags replaces all paint flags, so anti-aliasing is set again alongside the
		// underline.
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		try {
			Intent intent = getIntent();
			String result = intent.getStringExtra("result");
			type = intent.getStringExtra("type");
			ObjectMapper objectMapper = new ObjectMapper();
			// The extra holds a JSON object whose "ins" and "file" values are themselves JSON
			// strings, so each is parsed a second time below, into a map and into a list of maps.
			Map<String, String> map = objectMapper.readValue(result,
					new TypeReference<Map<String, String>>() {
					});
			Map<String, String> map1 = objectMapper.readValue(map.get("ins"),
					new TypeReference<Map<String, String>>() {
					});
			list = objectMapper.readValue(map.get("file"),
					new TypeReference<List<Map<String, String>>>() {
					});
			tv_sqbh.setText(map1.get("runnumber"));
			tv_cljs.setText(map1.get("receviedTime"));
			tv_spsx.setText(map1.get("processName"));
			tv_sqf.setText(map1.get("appPersonName"));
			tv_ywsl.setText(map1.get("startTime"));
			tv_ywpz.setText(map1.get("completeTime"));
			tv_dqyw.setText(map1.get("insState"));
			// The attachment area is hidden in "gsfj" mode, or when the raw "file" string is
			// exactly the empty JSON array "[]"; otherwise one block is appended for each entry in
			// list.
			if ("gsfj".equals(type)) {
				ll_gongshi.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
			} else {
				if (map.get("file").equals("[]")) {
					ll_gongshi.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
				} else {
					ll_gongshi.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
					for (int i = 0; i < list.size(); i++) {
						// Values are copied into final locals so that the click listener and its
						// thread can still read this entry's fields after the loop moves on.
						final String file_name = list.get(i).get("file_name");
						final String file_real_name = list.get(i).get(
								"file_real_name");
						final String ftp_path = list.get(i).get("ftp_path");
						final String server_ip = list.get(i).get("server_ip");
						final String server_out_ip = list.get(i).get(
								"server_out_ip");
						final String name_cn = list.get(i).get("name_cn");
						LinearLayout ll_1 = new LinearLayout(this);
						ll_1.setOrientation(LinearLayout.HORIZONTAL);
						ll_1.setPadding(0, 5, 0, 5);
						TextView tv_mlmc = new TextView(this);
						tv_mlmc.setPadding(15, 15, 0, 5);
						tv_mlmc.setText("目录名称：");
						tv_mlmc.setTextSize(16);
						tv_mlmc.setTextColor(Color.parseColor("#999999"));
						TextView tv_mulname = new TextView(this);
						tv_mulname.setTextSize(16);
						tv_mulname.setTextColor(Color.parseColor("#4d4d4d"));
						tv_mulname.setText(name_cn);
						ll_1.addView(tv_mlmc);
						ll_1.addView(tv_mulname);
						LinearLayout ll_2 = new LinearLayout(this);
						ll_2.setOrientation(LinearLayout.HORIZONTAL);
						// A view that is 1 pixel high and MATCH_PARENT wide, with 10-pixel side
						// margins, serves as a grey divider line between rows.
						View view_1 = new View(this);
						view_1.setBackgroundColor(Color.parseColor("#cccccc"));
						view_1.setPadding(0, 10, 0, 10);
						LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 1);
						params0.leftMargin = 10;
						params0.rightMargin = 10;
						view_1.setLayoutParams(params0);
						ll_2.addView(view_1);

						LinearLayout ll_3 = new LinearLayout(this);
						ll_3.setPadding(0, 5, 0, 5);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						ll_3.setGravity(Gravity.CENTER_VERTICAL);
						ll_3.setLayoutParams(params);
						ll_3.setOrientation(LinearLayout.HORIZONTAL);
						TextView tv_fjmc = new TextView(this);
						tv_fjmc.setPadding(15, 15, 0, 5);
						tv_fjmc.setTextSize(16);
						tv_fjmc.setTextColor(Color.parseColor("#999999"));
						tv_fjmc.setText("附件名称：");
						final TextView tv_fjname = new TextView(this);
						tv_fjname.setTextSize(16);
						tv_fjname.setLayoutParams(params);
						tv_fjname.setTextColor(Color.parseColor("#4d4d4d"));
						// Long file names are shortened in the middle, so both the start and the
						// extension stay visible.
						tv_fjname.setEllipsize(TextUtils.TruncateAt.MIDDLE);
						tv_fjname.setText(file_real_name);
						ll_3.addView(tv_fjmc);
						ll_3.addView(tv_fjname);

						LinearLayout ll_4 = new LinearLayout(this);
						ll_4.setOrientation(LinearLayout.HORIZONTAL);
						View view_2 = new View(this);
						view_2.setBackgroundColor(Color.parseColor("#cccccc"));
						view_2.setPadding(0, 10, 0, 10);
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 1);
						params1.leftMargin = 10;
						params1.rightMargin = 10;
						view_2.setLayoutParams(params1);
						ll_4.addView(view_2);

						LinearLayout ll_5 = new LinearLayout(this);
						ll_5.setOrientation(LinearLayout.HORIZONTAL);
						ll_5.setPadding(0, 5, 0, 5);
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params2.leftMargin = 10;
						params2.rightMargin = 10;
						ll_5.setGravity(Gravity.RIGHT);
						TextView tv_download = new TextView(this);
						tv_download.setText("下载");
						ll_5.setLayoutParams(params2);
						tv_download.setClickable(true);
						tv_download.setTextColor(Color.parseColor("#2196f3"));
						tv_download.setTextSize(16);
						tv_download.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						ll_5.addView(tv_download);

						View view_3 = new View(this);
						view_3.setBackgroundColor(R.color.view_color);
						view_3.setPadding(0, 10, 0, 10);
						LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 1);
						params3.leftMargin = 10;
						params3.rightMargin = 10;
						view_3.setLayoutParams(params3);

						// The order of these additions sets the on-screen order: name row,
						// divider, file name row, divider, download link, closing line.
						ll_gongshi.addView(ll_1);
						ll_gongshi.addView(ll_2);
						ll_gongshi.addView(ll_3);
						ll_gongshi.addView(ll_4);
						ll_gongshi.addView(ll_5);
						ll_gongshi.addView(view_3);
						tv_download.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								U.showDialog(GongShiActivity.this);
								// Network I/O runs on a new thread because HttpURLConnection may
								// not be used on the main thread.
								new Thread() {
									@Override
									public void run() {
										// When isFastDoubleClick reports a repeated tap, the
										// thread returns at once and makes no request.
										if (CommonUtils.isFastDoubleClick()) {
											return;
										} else {
											try {
												HttpURLConnection connection = null;
												// The four attachment fields go into the query
												// string exactly as they are, with no URL encoding
												// applied.
												URL url = new URL(
														U.HOST
																+ "/mpt/mtdownloadFile?ftp_path="
																+ ftp_path
																+ "&server_out_ip="
																+ server_out_ip
																+ "&server_ip="
																+ server_ip
																+ "&file_name="
																+ file_name);
												connection = (HttpURLConnection) url
														.openConnection();
												connection.setRequestMethod("GET");
												// The 10-second limit applies only to connecting; no
												// read timeout is set.
												connection
														.setConnectTimeout(10000);

												// Only HTTP 200 leads to a download; any other
												// status posts a failure toast.
												if (connection
														.getResponseCode() == HttpURLConnection.HTTP_OK) {
													U.closeDialog();
													InputStream inputStream = connection
															.getInputStream();
													// The body is copied in 1024-byte chunks until read
													// returns -1.
													byte[] bytes = new byte[1024];
													int len = 0;
													FileOutputStream fos = null;
													// The local file takes the display name
													// file_real_name, not the server-side file_name.
													String filePath = file_real_name;
													if (inputStream != null) {
														// Nothing is written unless external storage is
														// mounted.
														if (Environment
																.getExternalStorageState()
																.equals(Environment.MEDIA_MOUNTED)) {
															File file1 = new File(
																	U
																			.getSdcardPath()
																			+ "/hz");

															if (!file1
																	.exists()) {
																file1.mkdirs();
															}
															String path = file1
																	+ "/"
																	+ filePath;

															File file = new File(
																	path);
															// If the resolved target falls outside the hz
															// folder, for example with a name like ../x.txt, the
															// stream is closed and the thread ends without
															// writing anything or showing a toast.
															if (!isInsideFolder(
																	file1,
																	file)) {
																inputStream
																		.close();
																return;
															}
															// an existing file is kept and not downloaded again
															if (!file.exists()) {
																fos = new FileOutputStream(
																		file);
																while ((len = inputStream
																		.read(bytes)) != -1) {
																	fos.write(
																			bytes,
																			0,
																			len);
																}

																fos.flush();
																fos.close();
															}

															// UI calls must run on the main thread, so the
															// completion toast, which shows the full saved path,
															// is posted through titleBar. It is posted whether
															// the file was written just now or already existed.
															titleBar.post(new Runnable() {

																@Override
																public void run() {
																	U
																			.closeDialog();
																	U
																			.toast(GongShiActivity.this,
																					"下载完成"
																							+ path);
																}
															});

														}
													}
												} else {
													titleBar.post(new Runnable() {

														@Override
														public void run() {
															U
																	.closeDialog();
															U
																	.toast(GongShiActivity.this,
																			"网络请求失败");
														}
													});
												}
											}

											catch (Exception e) {
												// Any exception during the request or the file
												// writing ends in the same failure toast as a
												// non-200 response.
												e.printStackTrace();
												titleBar.post(new Runnable() {

													@Override
													public void run() {
														U
																.closeDialog();
														U
																.toast(GongShiActivity.this,
																		"网络请求失败");
													}
												});
											}
										}
									}

								}.start();
							}
						});
					}

				}
			}

		}

		catch (Exception e) {
		}

	}

	/**
	 * Canonical paths resolve ".", ".." and symbolic links before the comparison. The separator is
	 * appended so that a sibling such as /sdcard/hz2/a does not count as inside /sdcard/hz, and
	 * the folder itself does not count either. Throws IOException if a canonical path cannot be
	 * computed.
	 */
	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(folderPath + File.separator);
	}

	/**
	 * Binds every view field from the gongshifujian layout and sets the title bar text; onCreate
	 * reads these fields right after this call.
	 */
	private void initView() {
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("公示附件");
		tv_cljs = findViewById(R.id.gs_tv_cljs);
		tv_dqyw = findViewById(R.id.gs_tv_dqyw);
		tv_spsx = findViewById(R.id.gs_tv_spsx);
		tv_sqbh = findViewById(R.id.gs_tv_sqbh);
		tv_sqf = findViewById(R.id.gs_tv_sqf);
		tv_ywpz = findViewById(R.id.gs_tv_ywpz);
		tv_ywsl = findViewById(R.id.gs_tv_ywsl);
		ll_gongshi = findViewById(R.id.ll_gongshi);
		tv = findViewById(R.id.tv);
	}

}
