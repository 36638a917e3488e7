/*
 * Displays the usage agreement by sizing and configuring a WebView, fetching one article by a
 * fixed id from the server, and rendering the HTML from the reply's CONTENT field. A failed
 * request only shows the network error notice and leaves the page blank.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.U;

import org.json.JSONObject;

/**
 * 使用协议
 */
public class AgreeRegisterActivity extends Activity {
	
	private TitleBar titleBar;
	private WebView  webView;
	/**
	 * Fixed article id sent as the query parameter of the agreement request.
	 */
	private String article_id = "304333";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agree_register);
		
		
		titleBar = findViewById(R.id.titlebar);
		webView = findViewById(R.id.agree_register_webview);
		titleBar.setTitle("使用协议");
		
		// Height 0 with weight 1 makes the WebView take all vertical space the title bar leaves in
		// the LinearLayout parent.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,1.0f);
		webView.setLayoutParams(param);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		WebSettings settings = webView.getSettings();
		// Wide viewport plus overview mode scales the page to fit the screen width, and the zoom
		// settings let the user enlarge it.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		
		
		Log.e("使用协议", U.HOST + "/mpc/indexNewsMess?article_id=" + article_id);
		U.get(U.HOST
				+ "/mpc/indexNewsMess?article_id=" + article_id,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						try {
							JSONObject object = new JSONObject(result);
						
								String content = object.getString("CONTENT");
								webView.getSettings().setDefaultTextEncodingName("UTF-8") ;
							    // An empty base URL is passed, so the HTML is rendered as given
							    // and decoded as UTF-8.
							    webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
								
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						U.showNetErr(AgreeRegisterActivity.this);

					}
				});
		
	}
}
