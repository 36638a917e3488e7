/*
 * Lists the items in one group, whose id comes in the extra "id", and opens the one-time notice
 * for a tapped item. onCreate adds itself to ActivityUtil.activities and
 * CloseApplyActivity.closeApplyActivitys, shows the loading dialog and requests the group's items.
 * On success the JSON array feeds a new MyAdapter, which writes each row's fields into view tags.
 * The click handler reads those tags back from the tapped view, so the tags are the only link
 * between a row and its item. The department id does not come from the item but from
 * U.BUSINESSDEP.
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
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONArray;
import org.json.JSONObject;

/*省会申报更多选项 分组下的事项*/
public class ProvinceOnlineApplyMoreOtherActivity extends Activity {

	private ListView listView;
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province_online_apply_more_list);
		ActivityUtil.activities.add(this);
		CloseApplyActivity.closeApplyActivitys.add(this);
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("政府部门_网上申报_分组");

		listView = findViewById(R.id.province_online_apply_more_list);
		// 分组ID
		String id = getIntent().getStringExtra("id");

		// The dialog is closed in both callbacks; in onSuccess it is closed before the body is
		// examined.
		U.showLoadingDialog(this);
		/* 此接口是分组下的事项列表*/
		U.get(U.HOST + U.URL_ONLINE_APPLY_EVENT_PROVINCE_SEE_PROGRESS_GROUP + "?id=" + id, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				U.closeDialog();
				// An empty array "[]" or the text "null" only shows the toast and sets no adapter,
				// so the list stays blank.
				if (result.equals("[]") || result.equals("null")) {
					U.toast(ProvinceOnlineApplyMoreOtherActivity.this, "内容为空");
				} else {
					try {
						// A malformed body is printed and, again, no adapter is set.
						JSONArray jsonArray = new JSONArray(result);
						MyAdapter adapter = new MyAdapter(ProvinceOnlineApplyMoreOtherActivity.this, jsonArray);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				U.showNetErr(ProvinceOnlineApplyMoreOtherActivity.this);
				U.closeDialog();
			}
		});

		//点击跳转到一次性告知单
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtils.isFastDoubleClick())
					return;
				Intent intent = new Intent(ProvinceOnlineApplyMoreOtherActivity.this, OneTimeToldSingleActivity.class);
				// The tag keys are resource ids and must match those used in MyAdapter.getView:
				// tag_processKey, fxmc and sp_code.
				intent.putExtra("processKey", view.getTag(R.id.tag_processKey).toString());
				// 部门ID 由 ProvinceOnlineApplyActivity 记在 U.BUSINESSDEP
				intent.putExtra("department_id", U.BUSINESSDEP);
				intent.putExtra("processName", view.getTag(R.id.fxmc).toString());
				intent.putExtra("sp_code", view.getTag(R.id.sp_code).toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * 分组下的事项：每行的 processKey、sp_code、processName 记在行的标签上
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
			// The click handler reads row tags instead of getItem, so getItem and getItemId return
			// placeholders.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.province_online_apply_more_list_item, null);
			}
			TextView tv_event = convertView.findViewById(R.id.province_online_apply_list_item_tv_event);
			// Tags are rewritten on each bind because convertView is recycled. If a field is
			// missing, the tags set before the exception stay, e.g. without sp_code the row gets
			// its new processKey tag but keeps the sp_code and fxmc tags from its previous use.
			try {
				JSONObject object = jsonArray.getJSONObject(position);
				String processName = object.getString("processName");
				tv_event.setText(processName);
				convertView.setTag(R.id.tag_processKey, object.getString("processKey"));
				convertView.setTag(R.id.sp_code, object.getString("sp_code"));
				convertView.setTag(R.id.fxmc, processName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
