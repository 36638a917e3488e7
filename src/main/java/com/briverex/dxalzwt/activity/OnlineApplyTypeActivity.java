/*
 * Lists the service items of one type, named by the "selectoption" intent extra and filtered by
 * U.DISHI, in a pull-to-refresh list fed by U.get requests to the seeprocesstype endpoint. Each
 * response is an object whose "sj" array holds the rows and whose "count" gives the total. The
 * first load stores that total, refresh replaces the rows, and load-more appends the next page to
 * the array the adapter already holds. loadFinish compares requestedPage with count to switch
 * load-more off after the last page of 20. Tapping a row passes the tags getView stored on it
 * through begin to OneTimeToldSingleActivity.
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
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineApplyTypeActivity extends Activity {

	private TitleBar titleBar;
	private DragListView listView;

	private JSONArray jsonArray;
	/**
	 * Total number of rows, set only by the first load; refresh leaves it unchanged, and
	 * loadFinish derives the last page from it.
	 */
	int count;
	int tempRowNumber;

	private int page = 1;
	/**
	 * Page of the latest load-more request, which loadFinish compares with the page total;
	 * onFailure moves it back together with page.
	 */
	private int requestedPage = 0;
	/**
	 * Kept so load-more can notify the adapter in place; it is null until a first load or refresh
	 * binds one.
	 */
	private MyAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_apply_event_type_list);

		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("事项类别_网上申报");
		ActivityUtil.activities.add(this);
		CloseApplyActivity.closeApplyActivitys.add(this);

		listView = findViewById(R.id.online_apply_event_type_draglist);

		Intent intent = getIntent();
		// Declared final because the anonymous listeners below capture it for their URLs.
		final String selectoption = intent.getStringExtra("selectoption");

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		long currentTime = System.currentTimeMillis();
		// Stamps the refresh time before any refresh has happened.
		listView.setRefreshTime(U.refreshTime(currentTime));

		U.showLoadingDialog(OnlineApplyTypeActivity.this);
		U.get((U.HOST + "/mpt/seeprocesstype?typename=" + selectoption + "&page=" + page
				+ "&vmcityout=" + U.DISHI), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				U.closeDialog();
				// A literal "null" or empty body gets a toast and no adapter, and count stays 0.
				if (jsonStr.equals("null") || jsonStr.equals("")) {
					U.toast(OnlineApplyTypeActivity.this, "内容为空");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						// The "sj" value is turned back into text and parsed again as an array. If
						// count then fails to parse, jsonArray is already set but no adapter is
						// bound.
						jsonArray = new JSONArray(jsonObj.get("sj").toString());
						String countStr = jsonObj.get("count").toString();
						count = Integer.parseInt(countStr);
						

						// A zero count gets a toast and no adapter, even if sj held rows.
						if (count == 0) {
							U.toast(OnlineApplyTypeActivity.this, "内容为空");
						} else {
							adapter = new MyAdapter(OnlineApplyTypeActivity.this, jsonArray);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(OnlineApplyTypeActivity.this);
				U.closeDialog();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(CommonUtils.isFastDoubleClick()){
					return;
				}else{
					U.SP_OBJECT = view.getTag(R.id.sp_object).toString();
					begin(view);
				}
				
			
			}

		});
		listView.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				// 刷新重新从第一页开始
				page = 1;
				U.showLoadingDialog(OnlineApplyTypeActivity.this);
				// The URL is built after page is reset, so it always asks for page 1; count is not
				// read, and an empty sj array just binds an empty adapter.
				U.get((U.HOST + "/mpt/seeprocesstype?typename=" + selectoption + "&page=" + page + "&vmcityout=" + U.DISHI),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String jsonStr = responseInfo.result;
								try {
									JSONObject jsonObj = new JSONObject(jsonStr);
									jsonArray = new JSONArray(jsonObj.get("sj").toString());
									// Refresh swaps in a new array and adapter together, keeping
									// the rule load-more depends on: the activity's jsonArray and
									// the adapter's jsonArray are the same object.
									adapter = new MyAdapter(OnlineApplyTypeActivity.this, jsonArray);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Runs after failures too, so the header always collapses; refresh
								// does not re-enable load-more once loadFinish has turned it off.
								refreshFinish();
								U.closeDialog();
							}

							private void refreshFinish() {
								long currentTime = System.currentTimeMillis();
								listView.setRefreshTime(U.refreshTime(currentTime));
								listView.stopRefresh();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								refreshFinish();
								U.closeDialog();
							}
						});

			}

			@Override
			public void onLoadMore() {
				U.showLoadingDialog(OnlineApplyTypeActivity.this);
				// page advances before the request and goes back when the request fails.
				requestedPage = ++page;
				U.get((U.HOST + "/mpt/seeprocesstype?typename=" + selectoption + "&page=" + requestedPage + "&vmcityout=" + U.DISHI),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String jsonStr = responseInfo.result;
								try {
									JSONObject jsonObj = new JSONObject(jsonStr);
									// If jsonArray or adapter is still null because the first load
									// bound nothing, the exception is caught below and only
									// loadFinish runs.
									JSONArray jsonObjArr = new JSONArray(jsonObj.get("sj").toString());
									for (int i = 0; i < jsonObjArr.length(); i++) {
										JSONObject o = jsonObjArr.getJSONObject(i);
										// Appending to the shared array grows getCount, so
										// notifying the existing adapter is enough to show the new
										// rows.
										jsonArray.put(o);
									}
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}

								loadFinish();
								U.closeDialog();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// Example: a load-more from page 2 asks for page 3; on failure
								// both page and requestedPage return to 2, so the next pull asks
								// for 3 again.
								requestedPage = --page;
								loadFinish();
								U.closeDialog();
							}
						});

			}

		});

	}
	
	/**
	 * Resets the footer, and turns off load-more once the last page has been loaded; it is called
	 * after failures too. For count 45, sycount is 2 with remainder 5, so loading stops when
	 * requestedPage reaches 3. For count 40, it stops when requestedPage reaches 2. For count 19,
	 * sycount is 0, so loading stops at once.
	 */
	public void loadFinish() {
		listView.stopLoadMore();
		int sycount = count / 20;
		// Fewer than 20 rows means a single page holds them all.
		if(sycount < 1) {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}
		// The bracket is count divided by 20 rounded up, the number of pages. For count 20 it is
		// 1, so the first load-more, with requestedPage 2, switches loading off.
		if(requestedPage >= (count % 20 != 0 ? sycount+1 : sycount)) {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}
	}

	// 在线审批
	public void begin(View view) {
		// The tap was checked by onItemClick. The "processName" extra is put twice, and the later
		// put replaces the first. getView stores the same text under tag_process_name and fxmc.
		Intent intent = new Intent(OnlineApplyTypeActivity.this, OneTimeToldSingleActivity.class);
		intent.putExtra("processName", view.getTag(R.id.tag_process_name).toString());
		intent.putExtra("department_name", view.getTag(R.id.tag_department_name).toString());
		intent.putExtra("department_id", view.getTag(R.id.department_id).toString());
		intent.putExtra("processKey", view.getTag(R.id.tag_processKey).toString());
		intent.putExtra("sp_code", view.getTag(R.id.sp_code).toString());
		// These static fields of U are overwritten on every tap and stay set after this activity
		// ends.
		U.ISOUTSIDE = view.getTag(R.id.isOutside).toString();
		U.DEPARTMENT_NAME = view.getTag(R.id.tag_department_name).toString();
		U.SP_NAME = view.getTag(R.id.tag_process_name).toString();
		U.PROCESSKEY = view.getTag(R.id.tag_processKey).toString();
		intent.putExtra("processName", view.getTag(R.id.fxmc).toString());
		startActivity(intent);
	}

	/**
	 * Same shape as the province list's adapter: placeholder getItem and getItemId, with row data
	 * carried in view tags for begin.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private JSONArray jsonArray;

		public MyAdapter(Context context, JSONArray jsonArray) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.online_apply_event_type_list_item, null);
				holder = new ViewHolder();
				holder.tv_dept = convertView.findViewById(R.id.online_apply_event_type_tv_dept);
				holder.tv_event = convertView.findViewById(R.id.online_apply_event_type_tv_event);
				holder.tv_type = convertView.findViewById(R.id.online_apply_event_type_tv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Each getString throws if its key is missing, and the catch takes any exception:
				// tags already set hold this row's values, while the rest keep the recycled
				// view's.
				JSONObject jsonObj = jsonArray.getJSONObject(position);
				String sp_code = jsonObj.getString("sp_code");
				String sp_type = jsonObj.getString("sp_type");
				String processName = jsonObj.getString("processName");
				String department_name = jsonObj.getString("department_name");
				String processKey = jsonObj.getString("processKey");
				String department_id = jsonObj.getString("department_id");
				convertView.setTag(R.id.tag_processKey, processKey);
				convertView.setTag(R.id.department_id, department_id);
				holder.tv_dept.setText(department_name);
				holder.tv_event.setText(processName);
				holder.tv_type.setText(sp_type);
				convertView.setTag(R.id.tag_department_name, department_name);
				convertView.setTag(R.id.tag_process_name, processName);
				convertView.setTag(R.id.sp_object, jsonObj.getString("sp_object"));
				// Stored under sp_code, the key id begin reads; the province list uses tag_sp_code
				// for the same field.
				convertView.setTag(R.id.sp_code, sp_code);
				convertView.setTag(R.id.fxmc, processName);
				convertView.setTag(R.id.isOutside, jsonObj.getString("isOutside"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_dept;
			TextView tv_event;
			TextView tv_type;
			TextView tv_online;
		}
	}
}
