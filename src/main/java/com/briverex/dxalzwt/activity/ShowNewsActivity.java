/*
 * Shows a news item under a title bar set to 新闻; its HTML arrives as a string in the "content"
 * extra and is rendered in a WebView.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;

public class ShowNewsActivity extends Activity {
	private TitleBar titleBar;
	private WebView webView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		
		titleBar = findViewById(R.id.news_title_bar);
		titleBar.setTitle("新闻");	
		webView = findViewById(R.id.news_content);
		String content = getIntent().getStringExtra("content");
		
		// Height 0 with weight 1 lets the WebView take the space its LinearLayout parent has left
		// over.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,1);
		webView.setLayoutParams(params);
		
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		WebSettings settings = webView.getSettings();  
        // A wide viewport with overview mode scales the page to the screen width, and zoom is
        // enabled so the reader can enlarge it.
        settings.setUseWideViewPort(true);  
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);    
        settings.setSupportZoom(true);  
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The HTML is loaded straight from the string with UTF-8 declared, and the base URL is
        // empty.
        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
	}
}
