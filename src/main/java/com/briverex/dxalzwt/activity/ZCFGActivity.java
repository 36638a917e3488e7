/*
 * Shows a paged list of policy and regulation entries fetched as JSON from U.HOST +
 * "/mpc/zcfglist", with pull-to-refresh and pull-up loading on a DragListView. The first load and
 * each refresh replace the shared jsonArray and bind a new ZCFGAdapter to it. Load-more appends
 * rows into that same array, so notifyDataSetChanged is enough to show them. Counters page and
 * param track the last page requested, and loadFinish compares param with the server's count to
 * turn loading off. Each row carries its id, i_wailian flag and c_address as view tags, which a
 * tap passes on to ZCFGDetailActivity.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.DragListView;
import com.briverex.dxalzwt.ui.DragListViewListener;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 政策法规模块
 */
public class ZCFGActivity extends Activity {

	private DragListView listView;
	private ZCFGAdapter adapter;

	/**
	 * Total number of entries from the server's "count" field; only loadFinish reads it, to decide
	 * when paging ends.
	 */
	private int count;
	/**
	 * Rows shown by the list; the current adapter holds this same array object, so load-more
	 * appends to it in place instead of building a new adapter.
	 */
	private JSONArray jsonArray;
	/**
	 * Last page requested; it starts at 1 because onCreate fetches page 1.
	 */
	private int page = 1;
	/**
	 * Page number of the latest load-more, kept for loadFinish; it stays 0 until the first
	 * load-more.
	 */
	private int param = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zcfg_list);
		U.showLoadingDialog(ZCFGActivity.this);
		listView = findViewById(R.id.zcfg_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		long time = System.currentTimeMillis();
		listView.setRefreshTime(U.refreshTime(time));

		U.get(U.HOST + "/mpc/zcfglist" + "?page=" + page, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String s = responseInfo.result;
				U.closeDialog();
				// A body of the literal text "null" means no data; only a toast is shown and no
				// adapter is set.
				if (s.equals("null")) {
					U.toast(ZCFGActivity.this, "结果为空");
				} else {
					try {
						JSONObject json = new JSONObject(s);

						// "sj" holds the rows and "count" the total; a missing key or a
						// non-numeric count throws and is caught below, so no adapter is set.
						jsonArray = new JSONArray(json.get("sj").toString());
						String c = json.get("count").toString();
						count = Integer.parseInt(c);

						adapter = new ZCFGAdapter(ZCFGActivity.this, jsonArray);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				U.showNetErr(ZCFGActivity.this);
				U.closeDialog();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {

				// A repeated tap reported by isFastDoubleClick is ignored, so one tap opens one
				// detail screen.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}

				Intent intent = new Intent(ZCFGActivity.this, ZCFGDetailActivity.class);
				// getView sets these tags each time it binds a row, so a recycled row carries the
				// data of the entry it last showed.
				intent.putExtra("id", view.getTag(R.id.zcfg_id).toString());
				intent.putExtra("i_wailian", view.getTag(R.id.i_wailian).toString());
				intent.putExtra("c_address", view.getTag(R.id.c_address).toString());
				startActivity(intent);
			}
		});

		listView.setDragListViewListener(new DragListViewListener() {
			@Override
			public void onRefresh() {
				U.showLoadingDialog(ZCFGActivity.this);
				// 下拉刷新第一页信息
				U.get(U.HOST + "/mpc/zcfglist" + "?page=1", new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String s = responseInfo.result;
						try {
							JSONObject json = new JSONObject(s);

							// A refresh replaces the array with page 1 only, dropping any pages
							// loaded before, and binds a new adapter to it.
							jsonArray = new JSONArray(json.get("sj").toString());
							String c = json.get("count").toString();
							count = Integer.parseInt(c);
							adapter = new ZCFGAdapter(ZCFGActivity.this, jsonArray);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// The list holds page 1 again, so the next load-more asks for page 2.
							page = 1;
							// Loading is turned back on because loadFinish may have disabled it
							// after the last page.
							listView.setPullLoadEnable(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// refreshFinish and closeDialog run after the try, so the pull header and
						// dialog clear even when parsing fails.
						refreshFinish();
						U.closeDialog();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						U.showNetErr(ZCFGActivity.this);
						refreshFinish();
						U.closeDialog();
					}
				});
			}

			public void onLoadMore() {
				U.showLoadingDialog(ZCFGActivity.this);
				// 上拉加载下一页信息
				param = ++page;
				U.get(U.HOST + "/mpc/zcfglist" + "?page=" + param, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String s = responseInfo.result;
						System.out.println("sjresult  " + s);
						try {
							JSONObject json = new JSONObject(s);

							JSONArray array = new JSONArray(json.get("sj").toString());
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								// The new rows appear only because the adapter reads this same
								// jsonArray.
								jsonArray.put(jsonObject);
							}
							adapter.notifyDataSetChanged();

						} catch (Exception e) {
							e.printStackTrace();
						}
						loadFinish();
						U.closeDialog();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						U.showNetErr(ZCFGActivity.this);
						// The page was not loaded, so the next load-more asks for it again.
						param = --page;
						loadFinish();
						U.closeDialog();
					}
				});
			}
		});

	}

	/**
	 * Stops the pull header and shows the current time as the last refresh time.
	 */
	public void refreshFinish() {
		listView.stopRefresh();
		long time = System.currentTimeMillis();
		listView.setRefreshTime(U.refreshTime(time));
	}

	public void loadFinish() {
		// Assumes 20 items per page, with count as the total from the server. For example, count
		// 45 stops loading once param reaches 3, and count 40 once it reaches 2. Count 15 gives c
		// = 0, so loading stops at once.
		listView.stopLoadMore();
		int c = count / 20;
		if (c < 1) {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}
		// param is the page just requested, or one less after a failed load, because onFailure
		// steps it back before calling here.
		if (param * 20 >= count) {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}
	}

	/**
	 * Adapter over a JSONArray of row objects; each row needs id, c_title, d_publishTime,
	 * i_wailian and c_address string fields.
	 */
	class ZCFGAdapter extends BaseAdapter {
		private Context context;

		private JSONArray jsonArray;

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		public ZCFGAdapter(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		public Object getItem(int position) {
			// If the index can't be read, the position itself, boxed as an Integer, is returned
			// instead of the row.
			Object c = position;
			try {
				c = jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return c;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, not the server ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.zcfg_list_item, null);
				holder = new ViewHolder();
				holder.tv_name = convertView.findViewById(R.id.zcfg_tv_name);
				holder.tv_time = convertView.findViewById(R.id.zcfg_tv_time);
				// The ViewHolder goes in the default tag while the row data use keyed tags, so
				// neither overwrites the other.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				JSONObject o = jsonArray.getJSONObject(position);
				String id = o.getString("id");
				String c_title = o.getString("c_title");
				String d_publishTime = o.getString("d_publishTime");
				String flag = o.getString("i_wailian");
				String address = o.getString("c_address");

				holder.tv_name.setText(c_title);
				holder.tv_time.setText(d_publishTime);
				convertView.setTag(R.id.zcfg_id, id);
				convertView.setTag(R.id.i_wailian,flag);
				convertView.setTag(R.id.c_address,address);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
			TextView tv_time;
		}
	}

	/**
	 * Opens the search screen; the public method taking a View is the form an XML onClick handler
	 * takes.
	 */
	public void search(View v) {
		Intent intent = new Intent(this, SearchZCFGResultActivity.class);
		startActivity(intent);
	}

	public void back(View v) {
		finish();
	}

}
