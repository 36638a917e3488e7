/*
 * Tells the applicant how the approval result will be obtained, based on the "gain_type" extra,
 * and offers a change or a close action. onCreate keeps gain_type, insId and processKey from the
 * intent so that xiugai can forward all three to the change screen.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;

public class NormalGetMethodActivity extends Activity {

	private TitleBar titleBar;
	private TextView tv_get_method;
	private String gain_type;
	private String insId;
	private String processKey;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal_get_method);
		
		titleBar = findViewById(R.id.normal_get_method_titlebar);
		tv_get_method = findViewById(R.id.tv_get_method);
		titleBar.setTitle("审批结果获取方式");
		
		Intent intent = getIntent();
		gain_type = intent.getStringExtra("gain_type");
		insId = intent.getStringExtra("insId");
		processKey = intent.getStringExtra("processKey");
		
		// Only "print" and "get" set any text; any other value leaves tv_get_method as the layout
		// defines it.
		if(gain_type.equals("print")){
			String str="尊敬的申请人，您选择的是自行打印方式获取审批结果。";
			// The first 自 is at index 12, so endIndex is 12 + 6 = 18, and the red span covers
			// exactly the six characters naming the method.
			int index = str.indexOf("自");
			int endIndex = index + "自行打印方式".length();
			SpannableStringBuilder builder = new SpannableStringBuilder(str);
			ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(255,0,0));
			// With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end would also turn red,
			// but text inserted at its start would not.
			builder.setSpan(span, index, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			tv_get_method.setText(builder);
		}else if(gain_type.equals("get")){
			String str="尊敬的申请人，您选择的是现场自取方式获取审批结果。";
			// The first 现 is also at index 12, so again the span runs from 12 to 18.
			int index = str.indexOf("现");
			int endIndex = index + "现场自取方式".length();
			SpannableStringBuilder builder = new SpannableStringBuilder(str);
			ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(255,0,0));
			builder.setSpan(span, index, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			tv_get_method.setText(builder);
		}
	}
	
	/**
	 * 修改领取方式 
	 */
	public void xiugai(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		Intent intent = new Intent(NormalGetMethodActivity.this, XiuGaiGetMethodActivity.class);
		intent.putExtra("gain_type", gain_type);
		intent.putExtra("insId", insId);
		intent.putExtra("processKey", processKey);
		startActivity(intent);
		// Finishing after the start removes this screen from the back stack, so leaving the change
		// screen does not return here.
		finish();
	}
	
	/**
	 * 关闭按钮 
	 */
	public void close(View view) {
		finish();
	}
}
