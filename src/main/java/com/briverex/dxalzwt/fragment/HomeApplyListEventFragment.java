/*
 * Lists the item categories for the region U.DISHI in a pull-to-refresh list and opens a
 * category's item list on tap. loadCategory fetches the array and builds a new MyAdapter on each
 * success, both when the view is created and on every pull-down. Both callbacks then stop the
 * refresh indicator and stamp the current time. MyAdapter yields each row's selectoption, which
 * the click handler takes through getItemAtPosition and passes as the extra "selectoption" to
 * OnlineApplyTypeActivity.
 */
package com.briverex.dxalzwt.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.activity.OnlineApplyTypeActivity;
import com.briverex.dxalzwt.ui.DragListView;
import com.briverex.dxalzwt.ui.DragListViewListener;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 网上申报 按事项类别：列出本地区的事项类别，点击一个类别进入该类别下的事项列表
 */
public class HomeApplyListEventFragment extends Fragment {

	private DragListView listView;
	private JSONArray jsonArray;
	/**
	 * time is taken when the fragment is constructed and labels only the first refresh time.
	 */
	long time = System.currentTimeMillis();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.home_fragment_apply_list, container, false);
		listView = v.findViewById(R.id.draglist);
		// 类别一次取全，不分页
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime(U.refreshTime(time));
		// 与按部门页同时创建，不再弹加载框（共用的加载框只能关掉最后一个）
		loadCategory();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				Intent intent = new Intent(getActivity(), OnlineApplyTypeActivity.class);
				// The String cast relies on MyAdapter.getItem, which returns the selectoption text
				// or "" for a row without it.
				intent.putExtra("selectoption", (String) parent.getItemAtPosition(position));//传类别名称
				startActivity(intent);
			}
		});
		listView.setDragListViewListener(new DragListViewListener() {
			@Override
			public void onRefresh() {
				loadCategory();
			}

			@Override
			public void onLoadMore() {
				// 不分页
			}
		});
		return v;
	}

	// 取事项类别列表
	private void loadCategory() {
		U.get(U.HOST + U.URL_EVENT_TYPE_APPLY + "?vmcityout=" + U.DISHI, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					jsonArray = new JSONArray(responseInfo.result);//解析
					// Each load builds a fresh adapter over the new array instead of updating the
					// old one.
					MyAdapter adapter = new MyAdapter(getActivity(), jsonArray);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// refreshFinish also runs when parsing failed, so in both callbacks the pull-down
				// indicator stops.
				refreshFinish();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				U.showNetErr(getActivity());
				refreshFinish();
			}
		});
	}

	private void refreshFinish() {
		listView.stopRefresh();//刷新完毕
		listView.setRefreshTime(U.refreshTime(System.currentTimeMillis()));
	}

	/**
	 * 每行一个类别，显示 selectoption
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
			try {
				// A row without selectoption prints the exception and yields "", so it shows as
				// blank.
				return jsonArray.getJSONObject(position).getString("selectoption");
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.home_fragment_apply_list_item, null);
			}
			TextView tv_type = convertView.findViewById(R.id.tv_dept);//类别名称
			tv_type.setText((String) getItem(position));
			return convertView;
		}
	}
}
