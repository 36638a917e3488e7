/*
 * Shows the user's complaint records. onCreate reads a JSON array from the launching intent's
 * "result" extra and parses it with Jackson into a list of string maps. It then hands that list to
 * the inner adapter, whose getView fills one row per map. If parsing throws, the exception is only
 * printed and the list view gets no adapter.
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
 * @ClassName: MyTouSuActivity
 * @Description: 我的投诉
 */
public class MyTouSuActivity extends Activity {

	private TitleBar titleBar;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_tousu);
		
		titleBar = findViewById(R.id.my_tousu_title_bar);
		titleBar.setTitle("我的投诉");
		listView = findViewById(R.id.my_tousu_list);
		// Expected to be a JSON array of objects, one object per complaint row.
		String result = getIntent().getStringExtra("result");
		try {
			ObjectMapper om = new ObjectMapper();
			List<Map<String, String>> list = om.readValue(result, new TypeReference<List<Map<String, String>>>(){});
			// The adapter is set only inside this loop. An empty array therefore leaves the list
			// view with no adapter, and for a non-empty one each pass replaces the adapter with
			// another one over the same list.
			for (int i = 0; i < list.size(); i++) {
				MyTouSuAdapter adapter = new MyTouSuAdapter(MyTouSuActivity.this, list);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the parsed list onto rows of my_tousu_item, using the position directly as both list
	 * index and item id.
	 */
	class MyTouSuAdapter extends BaseAdapter {

		private Context context;
		private List<Map<String, String>> list;

		public MyTouSuAdapter(Context context, List<Map<String, String>> list) {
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
			// A null convertview means no row is being recycled, so the layout is inflated and its
			// six TextViews are cached in a ViewHolder on the view's tag. A recycled row reuses
			// that holder, which works only because every row comes from this same layout.
			ViewHolder viewHolder = null;
			if (convertview == null) {
				convertview = View.inflate(context, R.layout.my_tousu_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_content = convertview.findViewById(R.id.my_tousu_item_tv_content);
				viewHolder.tv_create_time = convertview.findViewById(R.id.my_tousu_item_tv_create_time);
				viewHolder.tv_dept = convertview.findViewById(R.id.my_tousu_item_tv_dept);
				viewHolder.tv_no = convertview.findViewById(R.id.my_tousu_item_tv_no);
				viewHolder.tv_title = convertview.findViewById(R.id.my_tousu_item_tv_title);
				viewHolder.tv_type = convertview.findViewById(R.id.my_tousu_item_tv_type);
				convertview.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertview.getTag();
			}
			// Map.get returns null for a key the row lacks. All six fields are set on every call,
			// so a recycled row never keeps text from its previous position.
			String title = list.get(position).get("apply_title");
			String content = list.get(position).get("apply_content");
			String createTime = list.get(position).get("apply_create_time");
			String type = list.get(position).get("aeaaName");
			String no = list.get(position).get("runnumber");
			String dept = list.get(position).get("department_name");
			viewHolder.tv_content.setText(content);
			viewHolder.tv_create_time.setText(createTime);
			viewHolder.tv_dept.setText(dept);
			viewHolder.tv_no.setText(no);
			viewHolder.tv_title.setText(title);
			viewHolder.tv_type.setText(type);
			return convertview;
		}

		/**
		 * 缓存View的类
		 */
		class ViewHolder {
			TextView tv_content;
			TextView tv_create_time;
			TextView tv_dept;
			TextView tv_no;
			TextView tv_title;
			TextView tv_type;
		}
	}
}
