/*
 * Shows one policy entry chosen in ZCFGActivity, using the id, i_wailian and c_address extras that
 * screen passes. When i_wailian is "是", the WebView loads c_address directly and the title,
 * department and symbol views are hidden. Otherwise the entry is fetched by id from
 * "/mpc/zcfgContent", and its HTML body and header fields fill those views. The loading dialog
 * opened first is closed on each path.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.U;

import org.json.JSONObject;

/**
 * 政策法规详细信息
 */
public class ZCFGDetailActivity extends Activity {

	private TitleBar titleBar;
	private RelativeLayout rl_symbol ;
	private TextView tv_title;
	private TextView tv_dept;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zcfg_detail);
		U.showLoadingDialog(ZCFGDetailActivity.this);

		rl_symbol = findViewById(R.id.rl_symbol);
		titleBar = findViewById(R.id.zcfg_detail_title_bar);
		titleBar.setTitle("政策法规");

		tv_title = findViewById(R.id.zcfg_tv_title);
		tv_dept = findViewById(R.id.tv_post_dept_name);
		webView = findViewById(R.id.news_content);
		// 对网页进行适配
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				0, 1.0f);
		// Height 0 with weight 1 makes the WebView take the height left over in its LinearLayout
		// parent.
		webView.setLayoutParams(params);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		WebSettings settings = webView.getSettings();
		// A wide viewport with overview mode lays pages out at their own width and starts zoomed
		// out to fit the screen; the zoom settings let the user enlarge them.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);

		Intent intent = getIntent();
		String i_ID = intent.getStringExtra("id");
		String flag = intent.getStringExtra("i_wailian");
		String address = intent.getStringExtra("c_address");
		// Only an exact match on "是" loads the address; any other value takes the server-fetch
		// path.
		if(flag.equals("是")){
			// No request is made on this path, so the dialog is closed at once.
			U.closeDialog();
			rl_symbol.setVisibility(View.GONE);
			tv_dept.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
			webView.loadUrl(address);
		}else {
			rl_symbol.setVisibility(View.VISIBLE);
			tv_dept.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.VISIBLE);
			U.get(U.HOST + "/mpc/zcfgContent" + "?id="+i_ID, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String s = responseInfo.result;
					U.closeDialog();
					try {
						// 解析出内容
						JSONObject json = new JSONObject(s);

						// getString throws if any of these keys is missing, and then nothing after
						// it in the try is shown.
						String c_content = json.getString("c_content");
						String title =json.getString("c_title");
						String c_postDepName =json.getString("c_postDepName");
						String c_symbol =json.getString("c_symbol");
						String d_publishTime =json.getString("d_publishTime");
						String d_excuteTime =json.getString("d_excuteTime");
						webView.getSettings().setDefaultTextEncodingName("UTF-8");
						// 加载HTML内容
						webView.loadDataWithBaseURL("", c_content, "text/html", "UTF-8", "");
						tv_title.setText(title);
						// The four labelled fields share one TextView, separated by a tab and
						// carriage return.
						tv_dept.setText("发文单位：" + c_postDepName + "\t\r  文号：" + c_symbol + "\t\r  发布日期：" + d_publishTime
								+ "\t\r  执行日期：" + d_excuteTime);
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					// On failure only the error notice appears; the header views stay visible with
					// no fetched text.
					U.showNetErr(ZCFGDetailActivity.this);
					U.closeDialog();
				}
			});
		}

	}
}
