/*
 * Lets the user pick a city. On start it downloads the city list as JSON and shows each entry's
 * department_name. When a row is tapped, that entry becomes the app's current server. Its name,
 * website and web_city_urL values go into the static fields U.CITY, U.HOST and U.DISHI and into
 * the config preferences. The activity then finishes, starts LoadingActivity and broadcasts a
 * city-change action, and the URLs built from U.HOST in this document go to the chosen entry's
 * website.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 
 * @类名 SelectCityActivity.java
 * @描述 选择地市
 */
public class SelectCityActivity extends Activity {
	private ListView listView;
	/**
	 * Starts empty and is replaced by the parsed response; the click listener indexes into it by
	 * row position, which matches the adapter built from the same list.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);

		listView = findViewById(R.id.select_city_listView);

		// 展示加载对话框
		U.showLoadingDialog(this);
		// The loading dialog opened just above is closed by U.closeDialog in the success and
		// failure callbacks.
		String url = U.HOST + U.URL_CHANG_CITY;
		U.get(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					ObjectMapper mapper = new ObjectMapper();
					// Jackson maps the JSON array of objects to a list of string maps; each map
					// needs department_name for display, and website and web_city_urL for
					// selection.
					list = mapper.readValue(result, new TypeReference<List<Map<String, String>>>() {
					});
					// An empty list means the loop body never runs, so the ListView gets no
					// adapter and shows no rows.
					for (int i = 0; i < list.size(); i++) {
						SelectCityAdapter adapter = new SelectCityAdapter(SelectCityActivity.this, list);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					// 关闭对话框
					U.closeDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(SelectCityActivity.this);
				U.closeDialog();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				// 获取到点击的item的department_host信息
				String departmentHost = list.get(position).get("website");
				String department_name = list.get(position).get("department_name");
				String departmentDishi = list.get(position).get("web_city_urL");

				// 将获取到的地市信息保存到U中
				U.CITY = department_name;
				// U.HOST becomes the chosen entry's website, so URLs built from it afterwards
				// target that host.
				U.HOST = departmentHost;
				U.DISHI = departmentDishi;

				SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				// city=true records that a choice has been made, and the other three keys keep the
				// selection across restarts in the private config file.
				edit.putBoolean("city", true);
				edit.putString("select_city", U.CITY);
				edit.putString("ip_address", U.HOST);
				edit.putString("dishi", U.DISHI);
				// commit writes synchronously, so the values are stored before LoadingActivity
				// starts.
				edit.commit();

				// 关闭当前页面
				finish();

				Intent intent = new Intent(SelectCityActivity.this, LoadingActivity.class);
				startActivity(intent);

				// 发送一个切换地市的广播
				Intent intent1 = new Intent();
				intent1.setAction("net.wisdom.dxalzwt.action.SELECT_CITY");
				sendBroadcast(intent1);

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity explicitly, and the event is still passed to the
		// default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 关闭
	public void close(View v) {
		finish();
	}

	// 列表适配器
	class SelectCityAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> list;

		public SelectCityAdapter(Context context, List<Map<String, String>> list) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			FirstViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.select_city_item, null);
				holder = new FirstViewHolder();

				holder.first_tv = convertView.findViewById(R.id.select_city_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (FirstViewHolder) convertView.getTag();
			}

			// Rows show only department_name; the other keys are used when a row is tapped.
			String department_name = list.get(position).get("department_name");

			holder.first_tv.setText(department_name);
			return convertView;
		}

		class FirstViewHolder {
			TextView first_tv;
		}

	}

}
