/*
 * Displays the page whose address arrives in the "url" Intent extra, using a WebView with
 * JavaScript, DOM storage and zoom enabled. The hardware back key and the header back image both
 * step back through the WebView history. They finish the activity only when there is no earlier
 * page. The dialog opened by U.showLoadingDialog before loading is closed through
 * U.closeLoadingDialog in onPageFinished.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.U;

/**
 * webview
 */
public class WebviewActivity extends Activity {

	private WebView webview;
	private ImageView headIvBack;
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		String webURl = getIntent().getStringExtra("url");
		// This must run after setContentView because it looks up views in that layout.
		initView(webURl);
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed in both of its branches: it either returns to the previous page
		// or finishes the activity. Every other key goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		finish();
		return true;
	}
	

	/**
	 * 布局
	 */
	private void initView(String url) {
		Log.i("url---", url);
		webview = findViewById(R.id.webview);
		headIvBack = findViewById(R.id.head_back_iv);
		headIvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webview != null && webview.canGoBack()){
					webview.goBack();
				}else{
					WebviewActivity.this.finish();
				}
			}
		});
		
		U.showLoadingDialog(this);
		WebSettings set = webview.getSettings();
		set.setDomStorageEnabled(true);// 启用或禁用DOM缓存
		set.setSupportZoom(true);// 支持放大缩小
		set.setBuiltInZoomControls(true);// 设置缩放按钮
		set.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		set.setAppCacheEnabled(true);// 启用或禁用缓存网络资源
		// A wide viewport combined with overview mode scales the page so that its full width fits
		// the screen.
		set.setUseWideViewPort(true);// 为了支持缩放设置true
		set.setLoadWithOverviewMode(true);
		set.setCacheMode(WebSettings.LOAD_DEFAULT);// 从缓存加载，若没有则加载网络资源
		set.setJavaScriptEnabled(true);// 启用支持 JavaScript
		set.setJavaScriptCanOpenWindowsAutomatically(true);// 允许 JavaScript 自动打开窗口
		webview.loadUrl(url);
		// onPageFinished runs for each page that finishes loading, including pages reached through
		// links, so the close call can repeat.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				U.closeLoadingDialog();
			}

		});
	}

}
