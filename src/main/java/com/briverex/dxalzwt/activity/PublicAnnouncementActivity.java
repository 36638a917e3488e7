/*
 * Shows announcements in a pull-to-refresh list that grows in pages of 20. The first load and each
 * refresh request /mpc/indexNewsMess with num=20 and replace the jsonArray field with the
 * response. Load-more raises num by 20, requests again, and appends only the rows past the earlier
 * count, since each response repeats the rows that came before. The click listener reads the same
 * jsonArray to pass ID, ADD_DATE, CONTENT and TITLE to PublicAnnouncementActivityDetail.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.DragListView;
import com.briverex.dxalzwt.ui.DragListViewListener;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicAnnouncementActivity extends Activity {
	private ImageView back;
    long time=System.currentTimeMillis();

	private DragListView publicAnnouncementList;
	private MyAdapter adapter;
	/**
	 * Shared by the request callbacks, the click listener and the load-more append, so any
	 * replacement here changes what all of them see.
	 */
	private JSONArray jsonArray;
	private TextView textNoneData;


	/**
	 * Number of rows requested: 20 at first, reset to 20 on refresh, and raised by 20 on each
	 * load-more.
	 */
	private int number=20;
	/**
	 * Copy of number taken when load-more starts; the callback reads it to find where the new rows
	 * begin.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_announcement);
		U.showLoadingDialog(this);
		textNoneData = findViewById(R.id.textNoneData);
		//back
		back = findViewById(R.id.iv_my_face);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		publicAnnouncementList=findViewById(R.id.public_announcementlist);

		// Turns on both gestures that fire the DragListViewListener set below.
		publicAnnouncementList.setPullLoadEnable(true);
		publicAnnouncementList.setPullRefreshEnable(true);

		long time=System.currentTimeMillis();
		publicAnnouncementList.setRefreshTime(U.refreshTime(time));

		Log.e("公告信息",U.HOST+"/mpc/indexNewsMess?num="+number);
		U.get(U.HOST+"/mpc/indexNewsMess?num="+number,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(PublicAnnouncementActivity.this);
				U.closeDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				U.closeDialog();
				String result = responseInfo.result;

				// The literal "null" body shows the empty-state text; any other body is parsed as
				// a JSON array.
				if(result.equals("null")){
					U.toast(PublicAnnouncementActivity.this,"暂无信息！");
					textNoneData.setVisibility(View.VISIBLE);
				}else {
					try {
						jsonArray=new JSONArray(result);

						// Calls getJSONObject on each element, so a non-object element throws
						// before the adapter is set.
						for(int i=0;i<jsonArray.length();i++){
							jsonArray.getJSONObject(i);
						};
						adapter=new MyAdapter(PublicAnnouncementActivity.this,jsonArray);
						publicAnnouncementList.setAdapter(adapter);
						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}


			}
		});


		publicAnnouncementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The list position is one ahead of the array index, e.g. position 1 reads
					// jsonArray index 0.
					JSONObject jo= (JSONObject) jsonArray.get(position-1);
					String newsId=jo.getString("ID");
					String ADD_DATE=jo.getString("ADD_DATE");
					String CONTENT=jo.getString("CONTENT");
					String TITLE=jo.getString("TITLE");

					// The row's fields are read before this check, but an intent is started only
					// when isFastDoubleClick returns false.
					if (CommonUtils.isFastDoubleClick()) {
						return;
					} else {
						Intent intent=new Intent(PublicAnnouncementActivity.this,PublicAnnouncementActivityDetail.class);
						intent.putExtra("idpb",newsId);
						intent.putExtra("adddate",ADD_DATE);
						intent.putExtra("content",CONTENT);
						intent.putExtra("title",TITLE);
						startActivity(intent);


					}

				} catch (JSONException e) {
					e.printStackTrace();
				}



			}
		});

		//监听下拉,加载更多
		publicAnnouncementList.setDragListViewListener(new DragListViewListener() {
			@Override
			public void onRefresh() {
				// Resets the page size so the next load-more asks for 40 rows again.
				number=20;
				U.showLoadingDialog(PublicAnnouncementActivity.this);
				U.get(U.HOST+"/mpc/indexNewsMess?num="+number,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(PublicAnnouncementActivity.this);
						refreshFinish();
						U.closeDialog();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						try {
							// Replaces the whole array, so the click listener and later appends
							// use the refreshed rows.
							jsonArray = new JSONArray(result);
							adapter=new MyAdapter(PublicAnnouncementActivity.this,jsonArray);
							publicAnnouncementList.setAdapter(adapter);
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Runs after both a good parse and a failed one, so the refresh indicator
						// always stops.
						refreshFinish();
						U.closeDialog();
					}
				});
			}

			@Override
			public void onLoadMore() {
				U.showLoadingDialog(PublicAnnouncementActivity.this);

				// Example: after the first 20 rows, number and count become 40, num becomes 20,
				// and response indices 20 up to its length are appended.
				number=number+20;
				count = number;
				U.get(U.HOST+"/mpc/indexNewsMess?num="+number,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result=responseInfo.result;
						try {
							// 新答复含前面已有的行，只把后面新的行追加到 jsonArray
							JSONArray responseArray = new JSONArray(result);
							int num=count-20;
							// If the response has no more rows than num, nothing is appended and
							// the list stays as it was.
							for (int i=num;i<responseArray.length();i++){
								jsonArray.put(responseArray.getJSONObject(i));
							}
							adapter=new MyAdapter(PublicAnnouncementActivity.this,jsonArray);
							publicAnnouncementList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Moves the view back near the old end, e.g. position 10 when num is
							// 20.
							publicAnnouncementList.setSelection(num-10);
						} catch (Exception e) {
							e.printStackTrace();
						}

						U.closeDialog();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						U.showNetErr(PublicAnnouncementActivity.this);
						U.closeDialog();
					}
				});
			}
		});
	}


	/**
	 * Stops the refresh indicator and sets the shown refresh time to the current moment.
	 */
	public void refreshFinish(){
		publicAnnouncementList.stopRefresh();
		long time=System.currentTimeMillis();
		publicAnnouncementList.setRefreshTime(U.refreshTime(time));
	}

	/**
	 * Binds each announcement's TITLE and ADD_DATE to a row; other fields stay in jsonArray for
	 * the click listener.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private JSONArray jsonArray;
		public MyAdapter(Context context, JSONArray jsonArray) {
			this.context=context;
			this.jsonArray=jsonArray;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView=View.inflate(context,R.layout.public_announcement_list_item,null);
				holder = new ViewHolder();
				//获得控件
				holder.publiAnnounceTextNname= convertView.findViewById(R.id.publiAnnounceTextNname);
				holder.publiAnnounceTextTime= convertView.findViewById(R.id.publiAnnounceTextTime);
				convertView.setTag(holder);
			}else{
				holder= (ViewHolder) convertView.getTag();
			}
			//获得数据
			try {
				JSONObject jo= jsonArray.getJSONObject(position);
				String name =jo.getString("TITLE" );
				String ADD_DATE = jo.getString("ADD_DATE");
				// ADD_DATE is read as epoch milliseconds and formatted in the device's default
				// time zone.
				long timestamp = Long.parseLong(ADD_DATE);
				String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));

				//设置控件内容
				holder.publiAnnounceTextNname.setText(""+name);
				holder.publiAnnounceTextTime.setText(""+date);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
		class ViewHolder {
			TextView publiAnnounceTextNname;
			TextView publiAnnounceTextTime;
		}
	}

}
