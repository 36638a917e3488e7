/*
 * Lists the current user's applications in state 批准 and offers three per-row actions: pingyi,
 * tousu and gongshi. onCreate fetches /mpt/insinfo, keeps the parsed rows in jsonArray and binds
 * them through YPZAdapter. Each row button calls pingyi, tousu or gongshi with its position; that
 * method reads the row from the same array, makes a follow-up request and opens PYActivity,
 * TouSuActivity or GongShiActivity. A receiver registered in onCreate and removed in onDestroy
 * reopens this screen on the PINGYI action, so the list is fetched again.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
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
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已批准
 */
@SuppressLint("ResourceAsColor")
public class YPZActivity extends Activity {
	private ListView listView;
	private TitleBar titleBar;
	/**
	 * Holds the loaded rows and stays null until onSuccess parses the response; the adapter and
	 * the three action methods all index this same array by list position.
	 */
	private JSONArray jsonArray;
	private String callbackActivityPackageName;
	private String callbackActivityClassName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		listView = findViewById(R.id.list);
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("已批准申请");
		ActivityUtil.activities.add(this);
		// The loading dialog opened here is closed in both onSuccess and onFailure, so it never
		// outlives the request.
		U.showLoadingDialog(this);
		
		U.httpUtils.configCurrentHttpCacheExpiry(1000*1);
		U.get(U.HOST + "/mpt/insinfo?userid="
				+ U.APPPERONID + "&insstate=批准",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						U.closeDialog();
						// The server reports no rows either as [] or as the text null; both show a
						// toast and leave the list without an adapter.
						if (result.equals("[]") || result.equals("null")) {
							U.toast(YPZActivity.this, "内容为空");
						} else {
							try {
								jsonArray = new JSONArray(result);
								// The adapter receives the same JSONArray instance that the click
								// handlers read, so a row position means the same record in both
								// places.
								YPZAdapter adapter = new YPZAdapter(YPZActivity.this.getApplicationContext(), jsonArray);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(HttpException e, String msg) {
						U.showNetErr(YPZActivity.this);
						U.closeDialog();
					}
				});
		
		// Registered here and unregistered in onDestroy; keep the two together, because
		// unregisterReceiver throws for a receiver that was never registered.
		IntentFilter intentFilter =  new IntentFilter();
		intentFilter.addAction("net.wisdom.dxalzwt.action.PINGYI_ACTION");
		registerReceiver(receiver, intentFilter);
	}
	
	
	/**
	 * Rows are addressed only by position: getItem returns null and getItemId returns 0, and each
	 * row's buttons capture their position directly.
	 */
	public class YPZAdapter extends BaseAdapter{
		private Context context;
		private JSONArray jsonArray;
		
		public YPZAdapter(Context context,JSONArray jsonArray){
			this.context = context;
			this.jsonArray = jsonArray;
		}
		
		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as its tag, so findViewById runs only
			// once for each inflated row.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.ypz_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ypz_tv_no=convertView.findViewById(R.id.ypz_tv_no);
				viewHolder.ypz_tv_event=convertView.findViewById(R.id.ypz_tv_event);
				viewHolder.ypz_tv_dept=convertView.findViewById(R.id.ypz_tv_dept);
				viewHolder.ypz_tv_state=convertView.findViewById(R.id.ypz_tv_state);
				viewHolder.ypz_tv_time=convertView.findViewById(R.id.ypz_tv_time);
				viewHolder.ypz_btn_tousu=convertView.findViewById(R.id.ypz_btn_tousu);
				viewHolder.ypz_btn_pingyi=convertView.findViewById(R.id.ypz_btn_pingyi);
				viewHolder.ypz_btn_gongshi=convertView.findViewById(R.id.ypz_btn_gongshi);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				viewHolder.ypz_tv_no.setText((String)jsonArray.getJSONObject(position).get("runnumber"));
				viewHolder.ypz_tv_event.setText((String)jsonArray.getJSONObject(position).get("aeaaName"));
				viewHolder.ypz_tv_dept.setText((String)jsonArray.getJSONObject(position).get("department_name"));
				viewHolder.ypz_tv_state.setText((String)jsonArray.getJSONObject(position).get("insState"));
				viewHolder.ypz_tv_time.setText((String)jsonArray.getJSONObject(position).get("createtime"));
				// A pyNum of 1 shows the button as 已评议, disabled and grey; a pyNum of 0 shows 评议,
				// enabled and blue.
				int num = (Integer)jsonArray.getJSONObject(position).get("pyNum");
				if (num == 1) {
					viewHolder.ypz_btn_pingyi.setText("已评议");
					viewHolder.ypz_btn_pingyi.setClickable(false);
					viewHolder.ypz_btn_pingyi.setEnabled(false);
					viewHolder.ypz_btn_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					viewHolder.ypz_btn_pingyi.setTextColor(Color.parseColor("#999999"));
				}else {
					if(num == 0){
					viewHolder.ypz_btn_pingyi.setText("评议");
					viewHolder.ypz_btn_pingyi.setClickable(true);
					viewHolder.ypz_btn_pingyi.setEnabled(true);
					viewHolder.ypz_btn_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					viewHolder.ypz_btn_pingyi.setTextColor(Color.parseColor("#2196f3"));
					}
				}
				// setFlags replaces the paint flags rather than adding to them, so each button
				// ends with exactly underline plus anti-alias and is drawn like a link.
				viewHolder.ypz_btn_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				viewHolder.ypz_btn_gongshi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				viewHolder.ypz_btn_tousu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				viewHolder.ypz_btn_pingyi.setTag(position);
				viewHolder.ypz_btn_tousu.setTag(position);
				viewHolder.ypz_btn_gongshi.setTag(position);
				// Listeners are replaced on every bind because each one captures the final
				// position; a recycled row therefore acts on the record it now shows.
				viewHolder.ypz_btn_gongshi.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(CommonUtils.isFastDoubleClick()){
							return;
						}
						gongshi(position);
					}
				});
				viewHolder.ypz_btn_pingyi.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(CommonUtils.isFastDoubleClick()){
							return;
						}
						pingyi(position);
						
					}
				});
				viewHolder.ypz_btn_tousu.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(CommonUtils.isFastDoubleClick()){
							return;
						}
						tousu(position);
						
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
		
		class ViewHolder{
			TextView ypz_tv_no;
			TextView ypz_tv_event;
			TextView ypz_tv_dept;
			TextView ypz_tv_state;
			TextView ypz_tv_time;
			TextView ypz_btn_pingyi;
			TextView ypz_btn_tousu;
			TextView ypz_btn_gongshi;
		}
	}
	/**
	 * On the PINGYI action, starts a fresh YPZActivity and finishes this one, which re-runs the
	 * list request so pyNum and the button state are reloaded.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("net.wisdom.dxalzwt.action.PINGYI_ACTION")) {
				Intent pingyiIntent = new Intent(YPZActivity.this,YPZActivity.class);
				startActivity(pingyiIntent);
				finish();
			}
		}
	};
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}


	/**
	 * Reads six fields of the row and asks /mpt/mptcouncilcx about this application and user;
	 * PYActivity opens with those fields only when the response is not the text null.
	 */
	private void pingyi(int position){
		try {
			final String runnumber = (String)jsonArray.getJSONObject(position).get("runnumber");
			final String createtime = (String)jsonArray.getJSONObject(position).get("createtime");
			final String department_name = (String)jsonArray.getJSONObject(position).get("department_name");
			final String aeaaName = (String)jsonArray.getJSONObject(position).get("aeaaName");
			final String insState = (String)jsonArray.getJSONObject(position).get("insState");
			final String insId = (String)jsonArray.getJSONObject(position).get("insId");
			U.get(U.HOST+"/mpt/mptcouncilcx?insid="+insId+"&userid="+U.APPPERONID,new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					
					final String result = info.result;
					if (!result.equals("null")) {
						Intent pingyiIntent = new Intent(YPZActivity.this,PYActivity.class);
						pingyiIntent.putExtra("runnumber", runnumber);
						pingyiIntent.putExtra("createtime", createtime);
						pingyiIntent.putExtra("department_name", department_name);
						pingyiIntent.putExtra("aeaaName", aeaaName);
						pingyiIntent.putExtra("insState", insState);
						pingyiIntent.putExtra("insId", insId);
						startActivity(pingyiIntent);
					}
				}
				
				@Override
				public void onFailure(HttpException e, String msg) {
					U.showNetErr(YPZActivity.this);
				}
			});
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches /mpt/mptcreate for the row's processKey and takes department_id from the returned
	 * JSON object; it passes that with runnumber, businessDep and aeaaName to TouSuActivity, and a
	 * parse failure is only logged.
	 */
	public void tousu(int position){

		try {
			final String runnumber = (String)jsonArray.getJSONObject(position).get("runnumber");
			final String businessDep = (String)jsonArray.getJSONObject(position).get("businessDep");
			final String aeaaName = (String)jsonArray.getJSONObject(position).get("aeaaName");
			final String processkey = (String)jsonArray.getJSONObject(position).get("processKey");
			U.httpUtils.configCurrentHttpCacheExpiry(1000*1);
			U.get(U.HOST+"/mpt/mptcreate?isIndex=N&processkey="+processkey, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					String result = info.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						String department_id = jsonObject.getString("department_id");
						Intent tousuIntent = new Intent(YPZActivity.this,TouSuActivity.class);
						tousuIntent.putExtra("runnumber", runnumber);
						tousuIntent.putExtra("businessDep", businessDep);
						tousuIntent.putExtra("department_id", department_id);
						tousuIntent.putExtra("aeaaName", aeaaName);
						startActivity(tousuIntent);		
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException e, String msg) {
					U.showNetErr(YPZActivity.this);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	
	}
	
/**
 * Requests /mpt/mptpublicFile for the row and hands the raw response string to GongShiActivity as
 * the result extra without parsing it; the same URL is logged first under the tag 已批准.
 */
public void gongshi(int position){
		
		try {
			String insId = (String) jsonArray.getJSONObject(position).get("insId");
			// getString converts any value to text, while insId above is cast from get() and so
			// must be a JSON string or the catch below runs.
			String processKey = jsonArray.getJSONObject(position).getString("processKey");
			String runnumber = jsonArray.getJSONObject(position).getString("runnumber");
			Log.i("已批准",U.HOST+"/mpt/mptpublicFile?insId="
					+ insId + "&processKey="
					+ processKey + "&runnumber="
					+ runnumber);
			
			U.get(U.HOST+"/mpt/mptpublicFile?insId="
					+ insId + "&processKey="
					+ processKey + "&runnumber="
					+ runnumber, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					final String result = info.result;
					Intent mIntent = new Intent(YPZActivity.this,GongShiActivity.class);
					mIntent.putExtra("result", result);
					startActivity(mIntent);
				}
				
				@Override
				public void onFailure(HttpException e, String msg) {
					U.showNetErr(YPZActivity.this);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
