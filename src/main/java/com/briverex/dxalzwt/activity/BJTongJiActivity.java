/*
 * Fetches case statistics for the city held in U.DISHI and shows six values: accepted and
 * completed counts for this month and in total, plus two percentages. An empty value is shown as
 * "0" for counts or "0.0%" for percentages. A literal "null" body or a failed request sets all six
 * views to these defaults.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.U;

import org.json.JSONObject;

/**
 * 办件统计
 */
public class BJTongJiActivity extends Activity {
	
	private TitleBar titleBar;
	private TextView tv_bysl;//本月受理
	private TextView tv_bybj;//本月办结
	private TextView tv_ljbj;//累计办结
	private TextView tv_ljsl;//累计受理
	private TextView tv_gzsjwsbbl;
	private TextView tv_ydsbbl;//移动设备占比
	/**
	 * Starting values that are replaced when the reply is parsed; the views are filled from the
	 * parsed strings, not from these initial values.
	 */
	private String system_month_banjie = "0";
	private String system_month_shouli = "0";
	private String system_all_banjie = "0";
	private String system_all_shouli = "0";
	private String ipNum = "0.0%";
	private String timeNum = "0.0%";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banjian_tongji);
		
		
		titleBar = findViewById(R.id.banjian_tongji_title_bar);
		titleBar.setTitle("办件统计");
		tv_bysl = findViewById(R.id.tv_bysl);
		tv_bybj = findViewById(R.id.tv_bybj);
		tv_ljbj = findViewById(R.id.tv_ljbj);
		tv_ljsl = findViewById(R.id.tv_ljsl);
		tv_gzsjwsbbl = findViewById(R.id.tv_gzsjwsbbl);
		tv_ydsbbl = findViewById(R.id.tv_ydsbbl);
		
		
		U.showLoadingDialog(BJTongJiActivity.this);
		U.get(U.HOST + "/mpc/bjtjlist?vmcityout=" + U.DISHI,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						U.closeDialog();
						// The server can answer with the bare text null instead of a JSON object,
						// which JSONObject would reject, so that case is handled first.
						if(result.equals("null")){
							tv_bybj.setText("0");
							tv_bysl.setText("0");
							tv_ljbj.setText("0");
							tv_ljsl.setText("0");
							tv_gzsjwsbbl.setText("0.0%");
							tv_ydsbbl.setText("0.0%");
						}else{
							try {
								JSONObject object = new JSONObject(result);
								// All six values are read before any view is set, so a single
								// missing key throws into the catch and leaves every view with its
								// layout text.
								system_month_banjie = object.getString("system_month_banjie");
						 			system_month_shouli = object.getString("system_month_shouli");
									system_all_banjie = object.getString("system_all_banjie");
									system_all_shouli = object.getString("system_all_shouli");
									ipNum = object.getString("ipNum");
									timeNum = object.getString("timeNum");
									if(system_month_banjie.equals("")){
										tv_bybj.setText("0");
									}else{
										tv_bybj.setText(system_month_banjie);
									}
									if(system_month_shouli.equals("")){
										tv_bysl.setText("0");
									}else{
										tv_bysl.setText(system_month_shouli);
									}
									if(system_all_banjie.equals("")){
										tv_ljbj.setText("0");
									}else{
										tv_ljbj.setText(system_all_banjie);
									}
									if(system_all_shouli.equals("")){
										tv_ljsl.setText("0");
									}else{
										tv_ljsl.setText(system_all_shouli);
									}
									// The percentages also treat the text null as missing, which
									// the counts do not.
									if(timeNum.equals("") || timeNum.equals("null")){
										tv_gzsjwsbbl.setText("0.0%");
									}else{
										tv_gzsjwsbbl.setText(timeNum);
									}
									if(ipNum.equals("") || ipNum.equals("null")){
										tv_ydsbbl.setText("0.0%");
									}else{
										tv_ydsbbl.setText(ipNum);
									}
							} catch (Exception e) {
								e.printStackTrace();
							}
						
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						U.showNetErr(BJTongJiActivity.this);
						U.closeDialog();
						// On network failure the views show the same defaults as a null reply.
						tv_bybj.setText("0");
						tv_bysl.setText("0");
						tv_ljbj.setText("0");
						tv_ljsl.setText("0");
						tv_gzsjwsbbl.setText("0.0%");
						tv_ydsbbl.setText("0.0%");
					}
				});
	}

}
