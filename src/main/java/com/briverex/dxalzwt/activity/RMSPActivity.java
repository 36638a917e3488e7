/*
 * Shows the hot approval items passed as a JSON array string in the extra "result" and opens the
 * one-time notice for a tapped item. The array is parsed once in onCreate and shared by MyAdapter
 * and the click handler, both of which index it by list position. A tap passes processKey,
 * department_id and processName as extras and sets U.PROCESSKEY, U.SP_OBJECT and U.ISOUTSIDE
 * before starting the activity.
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
import android.widget.ListView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.ui.ViewHolder;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门审批：首页取回的热门事项（extra "result"），点击进入一次性告知单
 */
public class RMSPActivity extends Activity {

	private TitleBar titleBar;
	private ListView listView;
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rmsp_list);
		ActivityUtil.activities.add(this);
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("热门审批");
		listView = findViewById(R.id.rmsp_list);
		try {
			// A null or non-array extra throws here, so the adapter is never set, only the toast
			// shows and jsonArray stays null.
			jsonArray = new JSONArray(getIntent().getStringExtra("result"));
			listView.setAdapter(new MyAdapter(this));
		} catch (Exception e) {
			e.printStackTrace();
			U.toast(this, "结果为空");
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				JSONObject obj = jsonArray.optJSONObject(position);
				Intent intent = new Intent(RMSPActivity.this, OneTimeToldSingleActivity.class);
				// optString gives "" for a missing key, so a missing field becomes an empty extra
				// rather than an absent one.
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
	}

	class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return jsonArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row reuses the search-result layout and fills its name, department and category
			// fields from processName, department_name and sp_type.
			ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.search_event_result_item, position);
			JSONObject obj = jsonArray.optJSONObject(position);
			holder.setText(R.id.search_event_result_tv_event, obj.optString("processName"));//事项名称
			holder.setText(R.id.search_event_result_tv_dept, obj.optString("department_name"));//部门
			holder.setText(R.id.search_event_result_tv_type, obj.optString("sp_type"));//事项分类
			return holder.getConvertView();
		}
	}
}
