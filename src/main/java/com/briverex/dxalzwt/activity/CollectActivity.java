/*
 * Shows the user's favourite items and lets them open one, delete one or delete all. The list
 * arrives as a JSON array string in the extra "result", and showList parses it into list, which
 * MyAdapter renders. The same method reparses a fresh list whenever the receiver hears the
 * cancel-collect action; the receiver is registered in onCreate and unregistered in onDestroy.
 * Opening an item passes its processKey, department_id and processName as extras and stores
 * processKey, sp_object and isOutside in U's static fields before the start. Deletions change list
 * only after the response body is "true".
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.ui.ViewHolder;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：我的信息页取回的收藏列表（extra "result"），可打开、删除一条或全部删除；
 * 一次性告知单取消收藏后重新取列表
 */
public class CollectActivity extends Activity {

	private TitleBar titleBar;
	private ListView listView;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private MyAdapter adapter;

	// 一次性告知单取消收藏时发出的广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The cache expiry for this request is set to one second (1 * 1000 ms), so the refetch
			// right after a cancellation is not answered with the stale cached list.
			U.httpUtils.configCurrentHttpCacheExpiry(1 * 1000);
			U.get(U.HOST + U.URL_SCLB + "?user_id=" + U.USER_ID, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					showList(responseInfo.result);
				}

				@Override
				public void onFailure(HttpException e, String s) {
					U.showNetErr(CollectActivity.this);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_list);
		ActivityUtil.activities.add(this);
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("我的收藏");
		listView = findViewById(R.id.collect_list);
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		// The list handed over by the previous screen is shown first, without a request of its
		// own.
		showList(getIntent().getStringExtra("result"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				JSONObject obj = list.get(position);
				Intent intent = new Intent(CollectActivity.this, OneTimeToldSingleActivity.class);
				intent.putExtra("processKey", obj.optString("processKey"));
				intent.putExtra("department_id", obj.optString("department_id"));
				intent.putExtra("processName", obj.optString("processName"));
				// 一次性告知单据此判断申请人类型与是否显示申请按钮
				U.PROCESSKEY = obj.optString("processKey");
				U.SP_OBJECT = obj.optString("sp_object");
				U.ISOUTSIDE = obj.optString("isOutside");
				startActivity(intent);
			}
		});
		// The receiver is paired with unregisterReceiver in onDestroy. It stays active for the
		// whole life of the activity, even while another screen is in front.
		registerReceiver(receiver, new IntentFilter("net.wisdom.dxalzwt.action.CANCEL_COLLECT_ACTION"));
	}

	// 收藏列表："null" 为空
	private void showList(String result) {
		// Clearing first means a null, "null" or unparsable result leaves an empty list and shows
		// the empty toast, rather than keeping stale rows.
		list.clear();
		try {
			// The literal body "null" stands for no favourites, and a null extra is treated the
			// same way.
			if (result != null && !result.equals("null")) {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					// A parse error partway through keeps the objects read so far, e.g. if the
					// third element is not an object, the first two are still shown.
					list.add(array.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list.isEmpty()) {
			U.toast(this, "收藏列表为空");
		}
		adapter.notifyDataSetChanged();
	}

	// 删除一条收藏
	private void delete(final JSONObject obj) {
		U.get(U.HOST + U.URL_DELSC + "?user_id=" + U.USER_ID + "&processKey=" + obj.optString("processKey"), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only the exact body "true" counts as success. Any other body shows the failure
				// toast and leaves the row in place.
				if (responseInfo.result.equals("true")) {
					U.toast(CollectActivity.this, "删除成功");
					// remove matches the JSONObject by identity, so it relies on the same instance
					// captured in getView.
					list.remove(obj);
					adapter.notifyDataSetChanged();
				} else {
					U.toast(CollectActivity.this, "删除失败");
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				U.showNetErr(CollectActivity.this);
			}
		});
	}

	// 全部删除
	public void deleteAll(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		U.get(U.HOST + U.URL_DELSCALL + "?user_id=" + U.USER_ID, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result.equals("true")) {
					U.toast(CollectActivity.this, "删除成功");
					// The list is cleared locally without a refetch, so the empty-list toast from
					// showList does not appear here.
					list.clear();
					adapter.notifyDataSetChanged();
				} else {
					U.toast(CollectActivity.this, "删除失败");
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				U.showNetErr(CollectActivity.this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The delete listener is set again on every bind, so a recycled row always deletes the
			// obj of the position it currently shows.
			ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.collect_list_item, position);
			final JSONObject obj = list.get(position);
			holder.setText(R.id.collect_tv_event, obj.optString("processName"));//事项名称
			holder.setText(R.id.collect_tv_dept, obj.optString("department_name"));//部门
			holder.getView(R.id.collect_tv_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtils.isFastDoubleClick()) {
						return;
					}
					delete(obj);
				}
			});
			return holder.getConvertView();
		}
	}
}
