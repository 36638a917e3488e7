/*
 * Shows the delivery details of one instance, read from nine Intent extras, and offers a path to
 * XiuGaiGetMethodActivity to change them. onCreate binds the views and copies the extras into
 * fields. It then derives the content text from post_apply_content and colors part of the method
 * line red when gain_type is "post". xiugai forwards the same nine values unchanged and finishes
 * this screen; close only finishes it.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;

public class PostGetMethodActivity extends Activity {

	//顶栏
	private TitleBar titleBar;
	//邮寄地址
	private TextView tv_address;
	//申请内容
	private TextView tv_content;
	//获取方式
	private TextView tv_method;
	//固定电话
	private TextView tv_other_phone;
	//手机号码
	private TextView tv_phone;
	//邮政编码
	private TextView tv_post_code;
	//收件人
	private TextView tv_receiver;
	//实例ID
	private String insId;
	//流程key
	private String processKey;
	// 类型  post表示邮寄
	private String gain_type;
	// 收件人,手机号码 ，固定电话, 邮寄地址, 申请内容 ，邮政编码
	private String post_person, post_phone, post_fix_phone, post_address, post_apply_content,
			post_postcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_get_method);
		
		titleBar=findViewById(R.id.post_get_method_titlebar);
		titleBar.setTitle("获取方式");
		tv_address=findViewById(R.id.post_get_method_tv_address);
		tv_content=findViewById(R.id.post_get_method_tv_content);
		tv_method=findViewById(R.id.post_tv_get_method);
		tv_other_phone=findViewById(R.id.post_get_method_tv_other_phone);
		tv_phone=findViewById(R.id.post_get_method_tv_phone);
		tv_post_code=findViewById(R.id.post_get_method_tv_post_code);
		tv_receiver=findViewById(R.id.post_get_method_tv_receiver);
		
		Intent intent=getIntent();
		insId=intent.getStringExtra("insId");
		processKey=intent.getStringExtra("processKey");
		gain_type=intent.getStringExtra("gain_type");
		post_person=intent.getStringExtra("post_person");
		post_phone=intent.getStringExtra("post_phone");
		post_fix_phone=intent.getStringExtra("post_fix_phone");
		post_address=intent.getStringExtra("post_address");
		post_apply_content=intent.getStringExtra("post_apply_content");
		post_postcode=intent.getStringExtra("post_postcode");
	
        // 截取申请内容
        int postApplyContentLength = post_apply_content.length();
        // Splits post_apply_content at each comma into trimmed halves and drops a half equal to
        // "null": "a, null" shows "a", "null,null" shows nothing, "a,b" shows the whole text. With
        // no comma, tv_content keeps its layout text. With several commas, each pass overwrites
        // the last, so the final comma decides. The extra must be present, since length() is
        // called on it.
        for (int i = 0; i < post_apply_content.length(); i++) {
            String iString = post_apply_content.substring(i, i + 1);
            if (iString.equals(",")) {
                String s1 = post_apply_content.substring(0, i).trim();
                String s2 = post_apply_content.substring(i + 1,
                		postApplyContentLength).trim();
                if (s1.equals("null") && s2.equals("null")) {
                	tv_content.setText("");
                } else if (s1.equals("null")) {
                	tv_content.setText(s2);
                } else if (s2.equals("null")) {
                	tv_content.setText(s1);
                } else {
                	tv_content.setText(post_apply_content);
                }
            }
        }
		
		//收货地址
		tv_address.setText(post_address);
		//其他电话
		tv_other_phone.setText(post_fix_phone);
		//手机号码
		tv_phone.setText(post_phone);
		//邮政编码
		tv_post_code.setText(post_postcode);
		//收货人
		tv_receiver.setText(post_person);
		
		// gain_type must be non-null because equals is called on it; for any value other than
		// "post", tv_method keeps the text from the layout.
		if (gain_type.equals("post")) {// 邮寄方式标红
			String s = "尊敬的申请人，您选择的是邮寄方式获取审批结果。";
            // The first "邮" in this sentence starts the four characters "邮寄方式", so starti plus
            // length 4 marks exactly those characters red; with SPAN_EXCLUSIVE_INCLUSIVE, text
            // inserted at the span's end would also take the color.
            int starti = s.indexOf("邮");
            int endi = starti + "邮寄方式".length();
            SpannableStringBuilder style = new SpannableStringBuilder(s);
            style.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)),
                    starti, endi, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_method.setText(style);
		}
	}
	
	/**
	 * 修改获取方式
	 * @param view
	 */
	public void xiugai(View view){
		// 防止重复点击
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		//启动 修改获取方式 页面
		Intent intent =new Intent(this,XiuGaiGetMethodActivity.class);
		intent.putExtra("gain_type",gain_type );
		intent.putExtra("post_person", post_person);
		intent.putExtra("post_phone", post_phone);
		intent.putExtra("post_fix_phone", post_fix_phone);
		intent.putExtra("post_address", post_address);
		intent.putExtra("post_apply_content", post_apply_content);
		intent.putExtra("post_postcode", post_postcode);
		intent.putExtra("insId", insId);
		intent.putExtra("processKey", processKey);
		// The edit screen gets every value this screen received, so it can start from the current
		// details; finishing here means going back from it does not return to this screen.
		startActivity(intent);
		//关闭此页面
		finish();
	}
	
	/**
	 * 关闭页面
	 * @param view
	 */
	public void close(View view){
		finish();
	}
}
