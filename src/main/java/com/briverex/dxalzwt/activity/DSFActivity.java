/*
 * Lists the current user's applications in the 收费 state, fetching them as a JSON array in onCreate
 * and binding each row through the inner DSFAdapter. The parsed array is kept in the activity's
 * jsonArray field, which gongshi later reads by row position to build a second request and pass
 * its raw body to GongShiActivity. shoufei needs no row data: it shows a dialog whose message
 * links to the fee page and whose confirm button opens that same address. Row buttons reach both
 * actions through click listeners that ignore rapid repeat taps.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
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
 * 待收费
 */
public class DSFActivity extends Activity {
	private ListView listView;
	private TitleBar titleBar;
	/**
	 * Set only after a non-empty response parses; gongshi indexes into it by the row position, so
	 * it must hold the same array the adapter shows.
	 */
	private JSONArray jsonArray;
	//设置超链接，收费网址
  private String url = "http://www.feepay.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		listView = findViewById(R.id.list);
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("待收费申请");
		ActivityUtil.activities.add(this);
		/*获取页面json数据*/
		U.showLoadingDialog(DSFActivity.this);
		U.httpUtils.configCurrentHttpCacheExpiry(1000);
		U.get(U.HOST + "/mpt/insinfo?userid=" + U.APPPERONID +"&insstate=收费" , new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				U.closeDialog();
				// The body counts as empty only when it is the literal text [] or null; anything
				// else goes to JSONArray, and a parse failure is only logged, leaving the list
				// without an adapter. U.closeDialog runs before this check, so both branches reach
				// it.
				if (result.equals("[]") || result.equals("null")) {
						U.toast(DSFActivity.this, "内容为空");
				} else {
					
					try {
						jsonArray=new JSONArray(result);
						// The adapter receives the same array instance as the activity field, so
						// gongshi and the rows index identical data.
						DSFAdapter dsfAdapter = new DSFAdapter(getApplicationContext(), jsonArray);
						listView.setAdapter(dsfAdapter);
						dsfAdapter.notifyDataSetChanged();
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(DSFActivity.this);
				U.closeDialog();
			}
		});


	}
	
	/*适配器*/
	 class  DSFAdapter extends BaseAdapter{
			private JSONArray jsonArray ;
			private Context context;
			public  DSFAdapter(Context context,JSONArray jsonArray){
				this.context=context;
				this.jsonArray=jsonArray;
			}
		@Override
		public int getCount() {
			// getItem and getItemId return fixed values, so row content comes only from getView
			// reading jsonArray by position.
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
			ViewHolder holder=null;
			// The first inflation looks up the seven views once and stores them in the tag; a
			// recycled row takes them back through getTag instead of searching again.
			if(convertView==null){
				convertView=View.inflate(context, R.layout.dsf_list_item, null);
				holder=new ViewHolder();
				holder.dsf_tv_no=convertView.findViewById(R.id.dsf_tv_no);
				holder.dsf_tv_event=convertView.findViewById(R.id.dsf_tv_event);
				holder.dsf_tv_dept=convertView.findViewById(R.id.dsh_tv_dept);
				holder.dsf_tv_state=convertView.findViewById(R.id.dsh_tv_state);
				holder.dsf_tv_time=convertView.findViewById(R.id.dsh_tv_time);
				holder.dsf_btn_gongshi=convertView.findViewById(R.id.dsf_btn_gongshi);
				holder.dsf_btn_shoufei = convertView.findViewById(R.id.dsf_btn_shoufei);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			try {
				// Each getString throws JSONException on a missing key, which is logged and leaves
				// the rest of this row unbound, including its click listeners.
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				String no = jsonObject.getString("runnumber");
				String event = jsonObject.getString("aeaaName");
				String dept = jsonObject.getString("department_name");
				String time = jsonObject.getString("createtime");
				String state = jsonObject.getString("insState");
				
				holder.dsf_tv_no.setText(no);
				holder.dsf_tv_event.setText(event);
				holder.dsf_tv_dept.setText(dept);
				holder.dsf_tv_time.setText(U.t2t(time));
				holder.dsf_tv_state.setText(state);
				// setFlags replaces the paint's flags with underline plus anti-alias, so both text
				// views are drawn like links.
				holder.dsf_btn_gongshi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.dsf_btn_shoufei.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				
				holder.dsf_btn_shoufei.setTag(position);
				holder.dsf_btn_gongshi.setTag(position);

				// Listeners are replaced on every bind and each captures the final position, so a
				// recycled view acts on the row it currently shows.
				holder.dsf_btn_gongshi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(CommonUtils.isFastDoubleClick()){
							return;
						}
						gongshi(position);
					}
				});
				holder.dsf_btn_shoufei.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(CommonUtils.isFastDoubleClick()){
							return;
						}
						shoufei(position);

					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		
		 class ViewHolder{
			TextView dsf_tv_no;
			TextView dsf_tv_event;
			TextView dsf_tv_dept;
			TextView dsf_tv_state;
			TextView dsf_tv_time;
			TextView dsf_btn_gongshi;
			TextView dsf_btn_shoufei;
		}
		
		
	}
	
	/**
	 * Reads insId, processKey and runnumber from the activity's jsonArray and sends them as query
	 * parameters; on success the body goes unparsed to GongShiActivity as the result extra. insId
	 * is cast to String, so a non-string value throws ClassCastException, caught with the JSON
	 * errors and only logged.
	 */
	public void gongshi(final int position) {
		try {
			String insId = (String) jsonArray.getJSONObject(position)
					.get("insId");
			String processKey = jsonArray.getJSONObject(position)
					.getString("processKey");
			String runnumber = jsonArray.getJSONObject(position)
					.getString("runnumber");
			U.get(U.HOST+"/mpt/mptpublicFile?insId="+insId+"&processKey="+processKey+"&runnumber="+runnumber, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					Intent intent = new Intent(DSFActivity.this, GongShiActivity.class);
					intent.putExtra("result", result);
					startActivity(intent);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					U.showNetErr(DSFActivity.this);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * The message embeds the fee address after a 16-character prompt and label, so the span
	 * offsets 16 to 41 cover exactly its 25 characters and attach a URLSpan built from the url
	 * field; editing either string means recounting these offsets.
	 */
	public void shoufei(final int position) {
			//设置提示信息显示格式代码
      SpannableString spannableString = new SpannableString("请您到下面的网站进行缴费\n网址:http://www.feepay.example");
      //设置超链接
      spannableString.setSpan(new URLSpan(url), 16, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
 			AlertDialog.Builder builder = new AlertDialog.Builder(DSFActivity.this);
 			builder.setIcon(R.drawable.logo);
 			builder.setTitle("提示信息");
       builder.setMessage(spannableString);
      //确定
 			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
 				@Override
 				public void onClick(DialogInterface alertDialog, int which) {
          //系统默认浏览器打开收费页面代码
          Intent intent = new Intent(Intent.ACTION_VIEW);
          // ACTION_VIEW with the same url lets the system's default handler open the page,
          // independent of the link span in the message.
          intent.setData(Uri.parse(url));
          startActivity(intent);
 				}
 			});
      //取消
 			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					// Cancel only dismisses; no request is made and no state changes.
 					dialog.dismiss();
 				}
 			});
 			
 			builder.create().show();
	}
}
