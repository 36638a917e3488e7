/*
 * Shows the service items of one department, whose id comes from the "department_id" intent extra,
 * in a pull-to-refresh list fed by U.get requests to the seesp endpoint. The first load and a
 * refresh parse the body as a JSON array and bind a fresh MyAdapter; load-more asks for the next
 * page and appends its rows to that same array. MyAdapter.getView copies each row's JSON fields
 * into keyed tags on the row view. The click handler reads those tags back in begin, which fills
 * an intent for ProvinceOnlineApplyActivity and sets several static fields of U.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineApplyProvinceActivity extends Activity{

	private TitleBar titleBar;
	private DragListView listView;
	private JSONArray jsonArray;
	/**
	 * Last page number asked for. The first load and refresh send no page parameter; load-more
	 * increments this before sending, and nothing lowers it on failure.
	 */
	private int page = 1;
	private String department_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_apply_event_province_list);
		ActivityUtil.activities.add(this);
		CloseApplyActivity.closeApplyActivitys.add(this);
		
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("政府部门_网上申报");
		
		listView = findViewById(R.id.online_apply_event_list);
		Intent intent = getIntent();
		department_id = intent.getStringExtra("department_id");

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		U.showLoadingDialog(this);
		Log.e("事项类别部门", U.HOST + "/mpt/seesp?department_id=" + department_id);
		U.get((U.HOST + "/mpt/seesp?department_id=" + department_id),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						U.closeDialog();
						String jsonStr = responseInfo.result;
						// A body of the literal text "null" means no items: a toast is shown and
						// no adapter is set. Any other body that is not a JSON array throws inside
						// the try and is only printed.
						if (jsonStr.equals("null")) {
							U.toast(OnlineApplyProvinceActivity.this, "内容为空");
						}else {
							try {
								// Kept in the field so load-more can append to it; the adapter
								// built next holds the same instance.
								jsonArray = new JSONArray(jsonStr);

								MyAdapter adapter = new MyAdapter(OnlineApplyProvinceActivity.this, jsonArray);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						U.closeDialog();
						U.showNetErr(OnlineApplyProvinceActivity.this);
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			
				// A tap that CommonUtils reports as a fast double click is dropped, so begin
				// cannot start the next screen twice.
				if(CommonUtils.isFastDoubleClick()){
					return;
				}else{
					// The sp_object tag is written by getView for this row; it goes into a static
					// field rather than the intent.
					U.SP_OBJECT = view.getTag(R.id.sp_object).toString();
					begin(view);
				}
				
			}

		});
		listView.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				U.showLoadingDialog(OnlineApplyProvinceActivity.this);
				// Same request as the first load, with no page parameter. page returns to 1 only
				// when a response arrives, and a "null" body gets no toast here; it just fails to
				// parse.
				U.get((U.HOST + "/mpt/seesp?department_id=" + department_id),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								page = 1;
								String jsonStr = responseInfo.result;
								try {
									jsonArray = new JSONArray(jsonStr);

									MyAdapter adapter = new MyAdapter(OnlineApplyProvinceActivity.this, jsonArray);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Runs whether or not parsing worked, so the refresh header always
								// collapses and is stamped with the current time.
								refreshFinish();
								U.closeDialog();
							}

							private void refreshFinish() {
								listView.stopRefresh();
								long currentTime = System.currentTimeMillis();
								listView.setRefreshTime(U.refreshTime(currentTime));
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
						U.showLoadingDialog(OnlineApplyProvinceActivity.this);
						// Pre-increment: with page 1 the request asks for page 2, and page stays 2
						// even if the request fails.
						final int param = ++page;
						U.get((U.HOST + "/mpt/seesp?department_id=" + department_id
								+ "&page=" + param), new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String jsonStr = responseInfo.result;
								try {
									// The fetched page is added after the rows of earlier pages.
									JSONArray array = new JSONArray(jsonStr);
									for (int i = 0; i < array.length(); i++) {
										// If the first load never produced an array, jsonArray is
										// null here; the exception is caught below and the list
										// stays as it was.
										jsonArray.put(array.get(i));
									}

									MyAdapter adapter = new MyAdapter(OnlineApplyProvinceActivity.this, jsonArray);
									listView.setAdapter(adapter);

									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}

								loadFinish();
								U.closeDialog();
							}

							private void loadFinish() {
								listView.stopLoadMore();
								// Load-more is switched off after every attempt, success or
								// failure, and nothing in this class turns it back on, so at most
								// one extra page is fetched.
								listView.setPullLoadEnable(false);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								loadFinish();
								U.closeDialog();
							}
						});

					}
				});

	}
	
	// 在线申办
	public void begin(View view) {
		// The tap was checked by onItemClick. Copies the row's tags into the intent and into U's
		// static fields, then opens ProvinceOnlineApplyActivity.
		Intent intent = new Intent(OnlineApplyProvinceActivity.this, ProvinceOnlineApplyActivity.class);
		intent.putExtra("pc", view.getTag(R.id.tag_pc).toString());
		intent.putExtra("sp_code", view.getTag(R.id.tag_sp_code).toString());
		intent.putExtra("department_id", view.getTag(R.id.department_id).toString());
		intent.putExtra("processKey", view.getTag(R.id.tag_processKey).toString());
		intent.putExtra("department_name", view.getTag(R.id.tag_department_name).toString());
		intent.putExtra("sp_name", view.getTag(R.id.tag_sp_name).toString());
		// These static fields outlive this activity, and each tap overwrites them with the tapped
		// row's values.
		U.DEPARTMENT_NAME = view.getTag(R.id.tag_department_name).toString();
		U.SP_NAME = view.getTag(R.id.tag_sp_name).toString();
		U.PROCESSKEY = view.getTag(R.id.tag_processKey).toString();
		U.ISOUTSIDE = view.getTag(R.id.isOutside).toString();
		startActivity(intent);
	}

	/**
	 * getItem and getItemId return placeholders, so click handling depends on the tags getView
	 * puts on each row view, not on the position.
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
			// A recycled view keeps its ViewHolder as the plain tag; the keyed tags set below sit
			// beside it without replacing it.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.online_apply_event_province_list_item, null);
				holder = new ViewHolder();
				holder.tv_dept = convertView.findViewById(R.id.apply_event_list_item_tv_dept);
				holder.tv_event = convertView.findViewById(R.id.apply_event_list_item_tv_event);
				holder.tv_type = convertView.findViewById(R.id.apply_event_list_item_tv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// getString throws when a key is missing, which skips the rest of the try: tags
				// already set hold this row's values, while later text and tags keep what the
				// recycled view held.
				JSONObject jsonObj = jsonArray.getJSONObject(position);
				String sp_type = jsonObj.getString("sp_type");
				String sp_name = jsonObj.getString("sp_name");
				String department_name = jsonObj.getString("department_name");
				String pc = jsonObj.getString("pc");
				String sp_code = jsonObj.getString("sp_code");
				String processKey = jsonObj.getString("processKey");
				String department_id = jsonObj.getString("department_id");
				String isOutside = jsonObj.getString("isOutside");
				// begin reads back exactly these key ids: department_id, tag_processKey,
				// tag_sp_code, tag_pc, tag_sp_name, tag_department_name and isOutside, plus
				// sp_object in the click handler.
				convertView.setTag(R.id.department_id, department_id);
				convertView.setTag(R.id.tag_processKey, processKey);
				convertView.setTag(R.id.tag_sp_code, sp_code);
				convertView.setTag(R.id.tag_pc, pc);
				holder.tv_dept.setText(department_name);
				holder.tv_event.setText(sp_name);
				holder.tv_type.setText(sp_type);
				convertView.setTag(R.id.tag_sp_name, sp_name);
				convertView.setTag(R.id.tag_department_name, department_name);
				convertView.setTag(R.id.sp_object, jsonObj.getString("sp_object"));
				convertView.setTag(R.id.isOutside, isOutside);
			} catch (JSONException e) {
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
