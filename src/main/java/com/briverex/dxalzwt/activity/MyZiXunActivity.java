/*
 * Shows the user's consultation records. onCreate parses the JSON array in the intent's "result"
 * extra into a list of string maps with Jackson and gives it to the inner adapter, which renders
 * one row per map. A parse failure is only printed, leaving the list view without an adapter.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * @ClassName: MyZiXunActivity
 * @Description: 我的咨询
 */
public class MyZiXunActivity extends Activity	{

	private TitleBar titleBar;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_zixun);
		
		titleBar = findViewById(R.id.my_zixun_title_bar);
		titleBar.setTitle("我的咨询");
		listView = findViewById(R.id.my_zixun_list);
		String result = getIntent().getStringExtra("result");
		try {
			ObjectMapper om = new ObjectMapper();
			// Each array element becomes one map, so the array's order is the row order.
			List<Map<String, String>> list = om.readValue(result, new TypeReference<List<Map<String, String>>>(){});
			// The adapter is attached only inside this loop. An empty array leaves the list
			// without an adapter, and otherwise each pass swaps in an equivalent adapter over the
			// same list.
			for (int i = 0; i < list.size(); i++) {
				MyZiXunAdapter adapter = new MyZiXunAdapter(MyZiXunActivity.this, list);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the parsed list to my_zixun_item rows, with the position serving as both index and
	 * item id.
	 */
	class MyZiXunAdapter extends BaseAdapter {

		private Context context;
		private List<Map<String, String>> list;

		public MyZiXunAdapter(Context context, List<Map<String, String>> list) {
			this.context = context;
			this.list = list;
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
		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Without a recycled row the layout is inflated and its five TextViews are stored in a
			// ViewHolder tag. With one, the cached holder is reused, which assumes the row came
			// from this same layout.
			if (convertview == null) {
				convertview = View.inflate(context, R.layout.my_zixun_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_content = convertview.findViewById(R.id.my_zixun_item_tv_content);
				viewHolder.tv_create_time = convertview.findViewById(R.id.my_zixun_item_tv_create_time);
				viewHolder.tv_dept = convertview.findViewById(R.id.my_zixun_item_tv_dept);
				viewHolder.tv_event = convertview.findViewById(R.id.my_zixun_item_tv_event);
				viewHolder.tv_title = convertview.findViewById(R.id.my_zixun_item_tv_title);
				convertview.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertview.getTag();
			}
			// Every field is rewritten on each call, so recycled rows show only the current map's
			// values. A missing key gives null from get.
			String title = list.get(position).get("apply_title");
			String content = list.get(position).get("apply_content");
			String createTime = list.get(position).get("apply_create_time");
			String dept = list.get(position).get("department_name");
			// The event text comes from the "apply_processName" key.
			String event = list.get(position).get("apply_processName");
			viewHolder.tv_content.setText(content);
			viewHolder.tv_create_time.setText(createTime);
			viewHolder.tv_dept.setText(dept);
			viewHolder.tv_title.setText(title);
			viewHolder.tv_event.setText(event);
			return convertview;
		}

		/**
		 * 缓存View的类
		 */
		class ViewHolder {
			TextView tv_content;
			TextView tv_create_time;
			TextView tv_dept;
			TextView tv_event;
			TextView tv_title;
		}
	}
}
