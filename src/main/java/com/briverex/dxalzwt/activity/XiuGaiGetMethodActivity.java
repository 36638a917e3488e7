/*
 * Lets the user change how an application's result is obtained and sends that choice to the
 * server. onCreate reads the current gain type, insId, processKey and the mail details from the
 * Intent extras. It checks the matching radio button, shows that button's panel and, for mail,
 * fills the fields and checkboxes. The RadioGroup listener keeps one panel visible as the
 * selection changes. Submit is called with the tapped submit button as v; it takes the gain type
 * from the checked radio button's tag, sends it to /mpt/mptselgain and closes the screen when the
 * server answers true.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;


public class XiuGaiGetMethodActivity extends Activity{
	private LinearLayout rl_live;
	private LinearLayout ll_post;
	private LinearLayout rl_print;
	// 按钮
	private RadioButton rb_live;//现场
	private RadioButton rb_post;//邮寄
	private RadioButton rb_print;//打印
	//单选组
	private RadioGroup xiugai_rg;
	// 邮寄单子数据存储传递
	private String post_address;
	/**
	 * The post_* fields only prefill the mail form from the Intent; Submit reads fresh text from
	 * the EditTexts into locals of the same names.
	 */
	private String post_phone;
	private String post_fix_phone;
	private String post_person;//收件人
	private String post_postcode;//收件邮编
	private String post_apply_content;
	//文本
	private EditText tv_address;
	private EditText tv_phone;
	private EditText tv_other_phone;
	private EditText tv_receiver;//收件人
	private EditText tv_post_code;//邮编
	//checkBox
	private CheckBox cb_sbclzfhyj;
	private CheckBox cb_xzxkws;
	//数据采集
	private String gain_type;
	private TitleBar titleBar;
	/**
	 * insId and processKey come from the Intent and identify the application in every mptselgain
	 * request this screen sends.
	 */
	private String insId;
	private String processKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiugai_get_method);
		titleBar = findViewById(R.id.xiugai_tv_titltbar);
		titleBar.setTitle("修改获取方式");
		// 获取控件
		tv_address = findViewById(R.id.xiugai_et_receive_address);
		tv_other_phone = findViewById(R.id.xiugai_et_other_phone);
		tv_phone = findViewById(R.id.xiugai_et_phone);
		tv_post_code = findViewById(R.id.xiugai_et_postcode);
		tv_receiver = findViewById(R.id.xiugai_et_receiver);
		xiugai_rg = findViewById(R.id.xiugai_rg);
		rb_live = findViewById(R.id.xiugai_rb_live);
		rb_print = findViewById(R.id.xiugai_rb_print);
		rb_post = findViewById(R.id.xiugai_rb_post);
		rl_print = findViewById(R.id.rl_print);
		rl_live = findViewById(R.id.rl_live);
		ll_post = findViewById(R.id.ll_post);
		cb_sbclzfhyj = findViewById(R.id.xiugai_cb_sbclzfhyj);
		cb_xzxkws = findViewById(R.id.xiugai_cb_xzxkws);
		
		Intent in = getIntent();
		gain_type = in.getStringExtra("gain_type");
		post_person = in.getStringExtra("post_person");//收件人
		post_phone = in.getStringExtra("post_phone");//电话
		post_fix_phone = in.getStringExtra("post_fix_phone");//固定电话
		post_address = in.getStringExtra("post_address");
		post_apply_content = in.getStringExtra("post_apply_content");
		post_postcode = in.getStringExtra("post_postcode");
		insId = in.getStringExtra("insId");
		processKey = in.getStringExtra("processKey");
		// Intent values map to panels as print to the print panel, get to the on-site panel and
		// post to the mail panel; the listener is attached only further down, so these setChecked
		// calls do not trigger it and visibility is set here directly.
		if (gain_type.equals("print")) {
			rb_print.setChecked(true);
			rl_print.setVisibility(View.VISIBLE);
		} else if (gain_type.equals("get")) {
			rb_live.setChecked(true);
			rl_live.setVisibility(View.VISIBLE);
		} else if (gain_type.equals("post")) {
			// post_apply_content holds checkbox labels joined by commas, the same format Submit
			// builds, so splitting it restores which boxes were ticked.
			String[] applys = post_apply_content.split(",");
			rb_post.setChecked(true);
			ll_post.setVisibility(View.VISIBLE);
			tv_address.setText(post_address);
			tv_other_phone.setText(post_fix_phone);
			tv_phone.setText(post_phone);
			tv_post_code.setText(post_postcode);
			tv_receiver.setText(post_person);
			// Each entry is compared with both checkbox labels; for content "X,Y" where X equals
			// cb_sbclzfhyj's text and Y matches neither label, only cb_sbclzfhyj is ticked.
			for (int i = 0; i < applys.length; i++) {
				if (cb_sbclzfhyj.getText().equals(applys[i])) {
					cb_sbclzfhyj.setChecked(true);
				}
				if (cb_xzxkws.getText().equals(applys[i])) {
					cb_xzxkws.setChecked(true);
				}
			}
		}
		

		// Shows only the panel for the newly checked button and hides the other two, so the
		// visible panel and the selected button stay in step.
		xiugai_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.xiugai_rb_live:
					rb_live.setChecked(true);
					rl_live.setVisibility(View.VISIBLE);
					rl_print.setVisibility(View.GONE);
					ll_post.setVisibility(View.GONE);
					break;
				case R.id.xiugai_rb_print:
					rb_print.setChecked(true);
					rl_print.setVisibility(View.VISIBLE);
					rl_live.setVisibility(View.GONE);
					ll_post.setVisibility(View.GONE);
					break;
				case R.id.xiugai_rb_post:
					rb_post.setChecked(true);
					ll_post.setVisibility(View.VISIBLE);
					rl_live.setVisibility(View.GONE);
					rl_print.setVisibility(View.GONE);
					break;
				}
			}
		});

		cb_sbclzfhyj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (cb_sbclzfhyj.isChecked()) {
					String content_1 = (String) cb_sbclzfhyj.getText();

				}

			}
		});
		cb_xzxkws.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (cb_xzxkws.isChecked()) {
					String content_2 = (String) cb_xzxkws.getText();

				}

			}
		});

		
	}
	
	/**
	 * v's id picks the branch, but the gain_type sent is the tag of whichever radio button is
	 * checked now, not the Intent extra, so it reflects the user's latest choice.
	 */
	public void Submit(View v){

		// Drops the tap when CommonUtils.isFastDoubleClick reports a quick repeat, so one burst of
		// taps sends one request.
		if(CommonUtils.isFastDoubleClick()){
			return;
		}
		int id = xiugai_rg.getCheckedRadioButtonId();
		RadioButton rb = findViewById(id);
		String gain_type = (String) rb.getTag();
		switch (v.getId()) {
		case R.id.btn_live_submit:
			// Sets the xUtils cache expiry to 1000 ms before the GET, so a cached answer for the
			// same URL is reused for at most about a second.
			U.httpUtils.configCurrentHttpCacheExpiry(1000*1);
			U.get(U.HOST+"/mpt/mptselgain?insId="+insId+"&processKey="+processKey+"&opt=add&gain_type="+gain_type, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					String result = info.result;
					// Only the literal body true counts as success; any other body leaves the
					// screen open with no message.
					if (result.equals("true")) {
						U.toast(XiuGaiGetMethodActivity.this,"修改成功");
						XiuGaiGetMethodActivity.this.finish();
					}
				}
				
				@Override
				public void onFailure(HttpException e, String msg) {
					U.showNetErr(XiuGaiGetMethodActivity.this);
				}
			});
			
			break;
		// Same request as the on-site branch; only the button differs, and gain_type still comes
		// from the checked radio button.
		case R.id.btn_print_submit:
			U.httpUtils.configCurrentHttpCacheExpiry(1000*1);
			U.get(U.HOST+"/mpt/mptselgain?insId="+insId+"&processKey="+processKey+"&opt=add&gain_type="+gain_type, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					String result = info.result;
					if (result.equals("true")) {
						U.toast(XiuGaiGetMethodActivity.this,"修改成功");
						XiuGaiGetMethodActivity.this.finish();
					}
				}
				
				@Override
				public void onFailure(HttpException e, String msg) {
					U.showNetErr(XiuGaiGetMethodActivity.this);
				}
			});
			
			break;
		case R.id.btn_post_submit:
			String post_person = tv_receiver.getText().toString().trim();
			String post_phone = tv_phone.getText().toString().trim();
			String post_fix_phone = tv_other_phone.getText().toString().trim();
			String post_address = tv_address.getText().toString().trim();
			String post_postcode = tv_post_code.getText().toString().trim();
			// Fields are checked in the order postcode, mobile, other phone, address, receiver;
			// the first empty one shows its toast and break skips the request, so one message
			// appears per tap.
			if(TextUtils.isEmpty(post_postcode)){
				U.toast(this, "邮政编码不能为空");
				break;
			}if(TextUtils.isEmpty(post_phone)){
				U.toast(this, "手机号码不能为空");
				break;
			}if(TextUtils.isEmpty(post_fix_phone)){
				U.toast(this, "其他手机号码不能为空");
				break;
			}if(TextUtils.isEmpty(post_address)){
				U.toast(this, "收件地址不能为空");
				break;
			}if(TextUtils.isEmpty(post_person)){
				U.toast(this, "收件人不能为空");
				break;
			}
			// The two checkbox labels are joined with a comma into the same format that onCreate
			// splits to restore the ticks.
			String content_1 = null;
			String content_2 = null;
			if(cb_sbclzfhyj.isChecked()){
				content_1 = (String) cb_sbclzfhyj.getText();
			}
			if(cb_xzxkws.isChecked()){
				content_2 = (String) cb_xzxkws.getText();
			}
			String post_apply_content = content_1+","+content_2;
			U.httpUtils.configCurrentHttpCacheExpiry(1000*1);
			// User-typed values are percent-encoded by Uri.encode so spaces, & or Chinese text
			// stay inside their own parameter; insId and processKey are appended as received.
			U.get(U.HOST+"/mpt/mptselgain?insId="+insId+"&processKey="+processKey+"&opt=add&gain_type="+gain_type+"&post_person="+Uri.encode(post_person)+"&post_phone="+Uri.encode(post_phone)+"&post_fix_phone="+Uri.encode(post_fix_phone)+"&post_address="+Uri.encode(post_address)+"&post_postcode="+Uri.encode(post_postcode)+"&post_apply_content="+Uri.encode(post_apply_content), new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					String result = info.result;
					if (result.equals("true")) {
						U.toast(XiuGaiGetMethodActivity.this,"修改成功");
						XiuGaiGetMethodActivity.this.finish();
					}
				}
				
				@Override
				public void onFailure(HttpException e, String msg) {
					U.showNetErr(XiuGaiGetMethodActivity.this);
				}
			});
			break;

		}
	}
	
}
