/*
 * Lists the cities fetched from U.HOST + U.URL_CHANG_CITY and returns the tapped one to the
 * caller. Jackson parses the reply into a list of string maps; each map's "department_name" is
 * shown, and a tap copies its "website", "department_name" and "web_city_urL" values into U.HOST,
 * U.CITY and U.DISHI. Those values and a "city" flag are committed to the "config" preferences
 * before finishing with RESULT_OK and a "select_city" extra, which LoginActivity reads under
 * request code 17.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 登陆页面选择城市的界面
 * 
 */
public class LoginSelectCityActivity extends Activity {

	private ListView listView;
	/**
	 * Stays null until the reply is parsed; the item listener indexes into it by list position.
	 */
	private List<Map<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_index_select_city);
		listView = findViewById(R.id.login_select_city_listView);
		U.showLoadingDialog(this);
		final String url = U.HOST + U.URL_CHANG_CITY;
		U.get(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				final String result = info.result;
				System.out.println(result);
				try {
					ObjectMapper mapper = new ObjectMapper();
					// The TypeReference keeps the generic type, so Jackson builds List<Map<String,
					// String>> rather than untyped collections.
					list = mapper.readValue(result,
							new TypeReference<List<Map<String, String>>>() {
							});
					for (int i = 0; i < list.size(); i++) {
						SelectCityAdapter madapter = new SelectCityAdapter(
								LoginSelectCityActivity.this, list);
						listView.setAdapter(madapter);
						madapter.notifyDataSetChanged();
					}
					U.closeDialog();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(LoginSelectCityActivity.this);
				U.closeDialog();
			}
		});

		/**
		 * 每个城市条目的点击事件
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				String ip_address = list.get(position).get("website");
				String select_city = list.get(position).get(
						"department_name");
				String dishi = list.get(position).get("web_city_urL");
				U.CITY = select_city;
				// U.HOST is replaced by the chosen city's "website", so later requests, including
				// LoginActivity's login URL, go to that city's server.
				U.HOST = ip_address;
				U.DISHI = dishi;

				Intent intent = new Intent();
				// 把数据保存在shardprefrence中
				SharedPreferences loginSp = getSharedPreferences("config",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = loginSp.edit();
				editor.putBoolean("city", true);
				editor.putString("select_city", U.CITY);
				editor.putString("ip_address", U.HOST);
				editor.putString("dishi", U.DISHI);
				editor.commit();
				intent.putExtra("select_city", U.CITY);
				// LoginActivity reads "select_city" only when the result is RESULT_OK and the
				// request code was 17.
				LoginSelectCityActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	/**
	 * 返回按钮的点击事件
	 * 
	 * @param view
	 */
	public void close(View view) {
		finish();
	}

	/**
	 * Renders each map's "department_name" into select_city_item rows from the list reference
	 * passed to its constructor.
	 */
	class SelectCityAdapter extends BaseAdapter {

		private List<Map<String, String>> list;
		private Context context;

		public SelectCityAdapter(Context context,
				List<Map<String, String>> list) {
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
			// Inflates a row only when no recycled view is given; recycled rows reuse the holder
			// stored as their tag, avoiding a findViewById on each bind.
			if (convertView == null) {
				View contentView = View.inflate(context,
						R.layout.select_city_item, null);
				holder = new FirstViewHolder();
				holder.first_tv = contentView
						.findViewById(R.id.select_city_item_tv);
				contentView.setTag(holder);
				convertView = contentView;
			} else {
				holder = (FirstViewHolder) convertView.getTag();
			}
			String select_city = list.get(position).get("department_name");
			holder.first_tv.setText(select_city);

			return convertView;
		}

		class FirstViewHolder {
			TextView first_tv;
		}

	}

}
