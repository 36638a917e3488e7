/*
 * Lets the user search records by event name, applicant name and application date, shows the
 * results in a pull-to-refresh list, and opens a detail screen for a tapped row. The search
 * button, refresh and load-more handlers all send the same GET query to U.HOST + "/mpc/wsgstj" and
 * differ only in the page number. All three read the criteria fields that the last search click
 * saved. Each reply's "sj" array feeds SearchSPGSAdapter, and its "count" is kept so loadFinish
 * can decide when paging ends. Each row carries insId and processKey tags, which the item click
 * handler sends to "/mpc/wsgsContent", and the raw reply is passed on to GongShiActivity.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.DragListView;
import com.briverex.dxalzwt.ui.DragListViewListener;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns all paging state; the inner adapter reads and writes the activity's jsonObject
 * field while binding rows.
 */
public class SearchSPGSActivity extends Activity {
	private EditText et_event;	// 事件名称
	private EditText et_appPersonName;	// 申请人姓名
	private EditText et_apply_time;	// 申请时间
	private Button search_btn;	// 查询按钮

	/**
	 * Scratch slot written by SearchSPGSAdapter.getView for the row being bound; the network
	 * callbacks use their own local of the same name.
	 */
	private JSONObject jsonObject;
	/**
	 * Backing array of the current results. The adapter is built with this same reference, so rows
	 * that onLoadMore appends here show up after notifyDataSetChanged.
	 */
	private JSONArray jsonArray;
	/**
	 * The criteria are captured only when the search button is clicked, so refresh and load-more
	 * repeat the last search even if the fields have been edited since.
	 */
	private String event;
	private String appPersonName;
	private String time;

	private TitleBar titleBar;
	private DragListView dragListView;
	private SearchSPGSAdapter adapter;
	/**
	 * Last page asked for; set back to 1 by a new search and by a successful refresh.
	 */
	private int page = 1;
	private int param;
	/**
	 * Server-reported total from the first page of a search or refresh; load-more does not update
	 * it.
	 */
	private int count;

	/**
	 * Views must be found before the listeners below are attached, because each listener uses
	 * these fields.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_spgs_list);
		et_event = findViewById(R.id.spgs_ypz_search_tv_event);
		et_appPersonName = findViewById(R.id.spgs_ypz_search_tv_appPersonName);
		et_apply_time = findViewById(R.id.spgs_ypz_search_tv_apply_time);
		search_btn = findViewById(R.id.spgs_ypz_search_btn);
		dragListView = findViewById(R.id.search_spgs_listview);
		titleBar = findViewById(R.id.search_spgs_titlebar);
		titleBar.setTitle("查询结果");
		// Both pull gestures start enabled; loadFinish may later switch loading off, and a new
		// search or refresh turns it back on.
		dragListView.setPullLoadEnable(true);
		dragListView.setPullRefreshEnable(true);
		et_apply_time.setOnTouchListener(new View.OnTouchListener() {
			int touch_flag = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This counts touch events, not taps, so the date dialog opens on the second event
				// delivered to the field. The counter goes back to 0 when the dialog opens.
				touch_flag++;
				if (touch_flag == 2) {
					touch_flag = 0;
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, and DatePickerDialog takes the same zero-based
					// month, so it is passed as is.
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DATE);
					new DatePickerDialog(SearchSPGSActivity.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so March 5 arrives as 2 and 5 and is
							// written as year-3-5, with no zero padding.
							et_apply_time.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
							touch_flag = 0;
						}
					}, year, month, day).show();  
				}
				// Returning false leaves the touch to the EditText's own handling as well.
				return false;
			}
		});
		

		// 查询结果列表
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores a second click that comes too soon after the first, so one query is not
				// sent twice.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				event = et_event.getText().toString().trim();
				appPersonName = et_appPersonName.getText().toString().trim();
				time = et_apply_time.getText().toString().trim();
				// At least one criterion is required; when all three are empty, a toast is shown
				// and no request is made.
				if (TextUtils.isEmpty(event) && TextUtils.isEmpty(appPersonName) && TextUtils.isEmpty(time)) {
					U.toast(SearchSPGSActivity.this, "请至少填写一项进行查询");
				} else {
					page = 1;// 新的查询从第一页开始
					// Each criterion goes through Uri.encode so spaces and non-ASCII text stay
					// valid in the query; page and U.DISHI are appended unencoded.
					U.get(U.HOST + "/mpc/wsgstj?processName=" + Uri.encode(event) + "&appPersonName="
							+ Uri.encode(appPersonName) + "&receviedTime=" + Uri.encode(time) + "&page=" + page + "&vmcityout=" + U.DISHI,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									String result = arg0.result;
									// A body of the literal text "null" means no match; the list
									// is hidden, but its old adapter is not replaced.
									if (result.equals("null")) {
										U.toast(SearchSPGSActivity.this, "查询结果为空");
										dragListView.setVisibility(View.GONE);
										return;
									}
									try {
										JSONObject jsonObject = new JSONObject(result);
										// Read through toString before parsing so the count works
										// whether the server sends it as a number or as a string.
										String count_s = jsonObject.get("count").toString();
										count = Integer.parseInt(count_s);
										jsonArray = new JSONArray(jsonObject.get("sj").toString());
										// A new adapter replaces earlier results rather than
										// appending to them.
										adapter = new SearchSPGSAdapter(SearchSPGSActivity.this, jsonArray);
										dragListView.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										// Re-enables loading that loadFinish may have switched off
										// for a previous search.
										dragListView.setPullLoadEnable(true);
										dragListView.setVisibility(View.VISIBLE);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									U.showNetErr(SearchSPGSActivity.this);
								}
							});
				}
			}
		});

		dragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				// Both tags were attached to this row view by getView.
				String insId = view.getTag(R.id.spgs_insId).toString();
				String processKey = view.getTag(R.id.spgs_processKey).toString();
				// These ids are put into the query without encoding.
				U.get(U.HOST + "/mpc/wsgsContent?insId=" + insId + "&processKey=" + processKey,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								U.showNetErr(SearchSPGSActivity.this);
							}

							@Override
							public void onSuccess(ResponseInfo<String> res) {
								String result = res.result;
								Intent intent = new Intent(SearchSPGSActivity.this, GongShiActivity.class);
								// The detail screen gets the unparsed reply text.
								intent.putExtra("result", result);
								startActivity(intent);
							}
						});
			}
		});

		dragListView.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh always asks for page 1 with the criteria saved by the last search
				// click, rebuilds the adapter from the result and starts paging over from it.
				U.get(
						U.HOST + "/mpc/wsgstj?processName=" + Uri.encode(event) + "&appPersonName=" + Uri.encode(appPersonName)
								+ "&receviedTime=" + Uri.encode(time) + "&page=" + 1 + "&vmcityout=" + U.DISHI,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String result = arg0.result;
								try {
									JSONObject jsonObject = new JSONObject(result);
									String count_s = jsonObject.get("count").toString();
									count = Integer.parseInt(count_s);
									jsonArray = new JSONArray(jsonObject.get("sj").toString());
									adapter = new SearchSPGSAdapter(SearchSPGSActivity.this, jsonArray);
									dragListView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									// page is reset only after a successful parse, so a failed
									// refresh leaves paging where it was.
									page = 1;
									dragListView.setPullLoadEnable(true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Called after both a good and a failed parse, so the refresh
								// header is always closed.
								refreshFinish();
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								U.showNetErr(SearchSPGSActivity.this);
								// The refresh header is closed on network failure as well.
								refreshFinish();
							}
						});
			}

			@Override
			public void onLoadMore() {
				// The field is advanced before the request so that the next load asks for the
				// following page, and goes back if the page is not added; param keeps the last
				// page added, for loadFinish.
				page++;
				param = page;
				U.get(
						U.HOST + "/mpc/wsgstj?processName=" + Uri.encode(event) + "&appPersonName=" + Uri.encode(appPersonName)
								+ "&receviedTime=" + Uri.encode(time) + "&page=" + param + "&vmcityout=" + U.DISHI,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String result = arg0.result;
								try {
									JSONObject jsonObject = new JSONObject(result);
									// Rows of the new page are copied one by one into the shared
									// jsonArray, which the current adapter also holds.
									JSONArray array = new JSONArray(jsonObject.get("sj").toString());
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array.getJSONObject(i);
										jsonArray.put(object);
									}
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
									// A bad reply rolls both page and param back, so the next load
									// asks for the same page again.
									param = --page;
								}
								// Runs on every success path so the footer stops and the
								// stop-paging check is made.
								loadFinish();
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								U.showNetErr(SearchSPGSActivity.this);
								// Same rollback as a parse failure: the page counts as not loaded.
								param = --page;
								loadFinish();
							}
						});
			}
		});
	}

	/**
	 * Binds result rows from a JSONArray, using one of four row layouts chosen by each row's
	 * insState.
	 */
	class SearchSPGSAdapter extends BaseAdapter {
		private Context context;
		private JSONArray jsonArray;

		public SearchSPGSAdapter(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			// Read live on each call, so rows appended to the array are counted without a new
			// adapter.
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				return jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
				// On a JSON error the position itself, boxed as an Integer, stands in for the row.
				return position;
			}
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids are stable only while rows are appended, not
			// reordered.
			return position;
		}

		// One view type per row layout, so a recycled view always has the holder of its row's state.
		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			// optString yields an empty string for a missing state, which maps to type 0, the same
			// type as "批准". As an example, "公示中" gives type 2.
			String state = jsonArray.optJSONObject(position).optString("insState");
			return state.equals("不予批准") ? 1 : state.equals("公示中") ? 2 : state.equals("已撤销") ? 3 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// At most one of these holders is set on each call, matching the row's state.
			PZViewHolder pzViewHolder = null;
			GSZViewHolder gszViewHolder = null;
			BYPZViewHolder bypzViewHolder = null;
			YCXViewHolder ycxViewHolder = null;
			View view = convertView;
			try {
				// Writes the outer activity's field, not a local.
				jsonObject = jsonArray.getJSONObject(position);
				// insState picks one of four row layouts and holders. For a recycled view, the tag
				// is cast to the holder for the current row's state; getItemViewType makes the list
				// recycle only views of that state.
				String state = (String) jsonObject.get("insState");
				// Inflates and caches a holder only when there is no recycled view to reuse.
				if (view == null) {
					if (state.equals("批准")) {
						view = View.inflate(context, R.layout.search_spgs_pz_result_list_item, null);
						pzViewHolder = new PZViewHolder();
						pzViewHolder.pz_apply_time = view.findViewById(R.id.search_spgs_pz_tv_apply_time);
						pzViewHolder.pz_dept = view.findViewById(R.id.search_spgs_pz_tv_dept);
						pzViewHolder.pz_event = view.findViewById(R.id.search_spgs_pz_tv_event);
						pzViewHolder.pz_no = view.findViewById(R.id.search_spgs_pz_tv_no);
						pzViewHolder.pz_pz_time = view.findViewById(R.id.search_spgs_pz_tv_time);
						pzViewHolder.pz_username = view.findViewById(R.id.search_spgs_pz_tv_username);
						pzViewHolder.pz_state = view.findViewById(R.id.search_spgs_pz_tv_state);
						view.setTag(pzViewHolder);
					} else if (state.equals("不予批准")) {
						view = View.inflate(context, R.layout.search_spgs_bpz_result_list_item, null);
						bypzViewHolder = new BYPZViewHolder();
						bypzViewHolder.bypz_apply_time = view.findViewById(R.id.search_spgs_bypz_tv_apply_time);
						bypzViewHolder.bypz_dept = view.findViewById(R.id.search_spgs_bypz_tv_dept);
						bypzViewHolder.bypz_event = view.findViewById(R.id.search_spgs_bypz_tv_event);
						bypzViewHolder.bypz_no = view.findViewById(R.id.search_spgs_bypz_tv_no);
						bypzViewHolder.bypz_time = view.findViewById(R.id.search_spgs_bypz_tv_time);
						bypzViewHolder.bypz_state = view.findViewById(R.id.search_spgs_bypz_tv_state);
						bypzViewHolder.bypz_username = view.findViewById(R.id.search_spgs_bypz_tv_username);
						view.setTag(bypzViewHolder);
					} else if (state.equals("公示中")) {
						// This layout has no completion-time field.
						view = View.inflate(context, R.layout.search_spgs_gsz_result_list_item, null);
						gszViewHolder = new GSZViewHolder();
						gszViewHolder.gsz_apply_time = view.findViewById(R.id.search_spgs_gsz_tv_apply_time);
						gszViewHolder.gsz_dept = view.findViewById(R.id.search_spgs_gsz_tv_dept);
						gszViewHolder.gsz_event = view.findViewById(R.id.search_spgs_gsz_tv_event);
						gszViewHolder.gsz_no = view.findViewById(R.id.search_spgs_gsz_tv_no);
						gszViewHolder.gsz_state = view.findViewById(R.id.search_spgs_gsz_tv_state);
						gszViewHolder.gsz_username = view.findViewById(R.id.search_spgs_gsz_tv_username);
						view.setTag(gszViewHolder);
					} else if (state.equals("已撤销")) {
						view = View.inflate(context, R.layout.search_spgs_ycx_result_list_item, null);
						ycxViewHolder = new YCXViewHolder();
						ycxViewHolder.ycx_apply_time = view.findViewById(R.id.search_spgs_ycx_tv_apply_time);
						ycxViewHolder.ycx_dept = view.findViewById(R.id.search_spgs_ycx_tv_dept);
						ycxViewHolder.ycx_event = view.findViewById(R.id.search_spgs_ycx_tv_event);
						ycxViewHolder.ycx_no = view.findViewById(R.id.search_spgs_ycx_tv_no);
						ycxViewHolder.ycx_time = view.findViewById(R.id.search_spgs_ycx_tv_time);
						ycxViewHolder.ycx_username = view.findViewById(R.id.search_spgs_ycx_tv_username);
						ycxViewHolder.ycx_state = view.findViewById(R.id.search_spgs_ycx_tv_state);
						view.setTag(ycxViewHolder);
					}
				} else {
					if (state.equals("批准")) {
						pzViewHolder = (PZViewHolder) view.getTag();
					} else if (state.equals("不予批准")) {
						bypzViewHolder = (BYPZViewHolder) view.getTag();
					} else if (state.equals("公示中")) {
						gszViewHolder = (GSZViewHolder) view.getTag();
					} else if (state.equals("已撤销")) {
						ycxViewHolder = (YCXViewHolder) view.getTag();
					}
				}
				// Fill phase: every branch copies the row's JSON values into its holder and tags
				// the view for the item click handler.
				if (state.equals("批准")) {
					String processName = (String) jsonObject.get("processName");
					String runnumber = (String) jsonObject.get("runnumber");
					String receviedTime = (String) jsonObject.get("receviedTime");
					String completeTime = (String) jsonObject.get("completeTime");
					String department_name = (String) jsonObject.get("department_name");
					String appPersonName = (String) jsonObject.get("appPersonName");
					// getString turns a non-string value into text, while the casts above throw if
					// a value is not a string.
					String processKey = jsonObject.getString("processKey");
					String insId = jsonObject.getString("insId");
					pzViewHolder.pz_apply_time.setText(receviedTime);
					pzViewHolder.pz_pz_time.setText(completeTime);
					pzViewHolder.pz_no.setText(runnumber);
					pzViewHolder.pz_event.setText(processName);
					pzViewHolder.pz_dept.setText(department_name);
					pzViewHolder.pz_username.setText(appPersonName);
					pzViewHolder.pz_state.setText(state);
					// Tags keyed by resource id are kept apart from the untagged holder set by
					// setTag(Object), so both live on the same view.
					view.setTag(R.id.spgs_insId, insId);
					view.setTag(R.id.spgs_processKey, processKey);
				} else if (state.equals("不予批准")) {
					String processName = (String) jsonObject.get("processName");
					String runnumber = (String) jsonObject.get("runnumber");
					String receviedTime = (String) jsonObject.get("receviedTime");
					String completeTime = (String) jsonObject.get("completeTime");
					String department_name = (String) jsonObject.get("department_name");
					String appPersonName = (String) jsonObject.get("appPersonName");
					String processKey = jsonObject.getString("processKey");
					String insId = jsonObject.getString("insId");
					bypzViewHolder.bypz_apply_time.setText(receviedTime);
					bypzViewHolder.bypz_dept.setText(department_name);
					bypzViewHolder.bypz_event.setText(processName);
					bypzViewHolder.bypz_no.setText(runnumber);
					bypzViewHolder.bypz_time.setText(completeTime);
					bypzViewHolder.bypz_username.setText(appPersonName);
					bypzViewHolder.bypz_state.setText(state);
					view.setTag(R.id.spgs_insId, insId);
					view.setTag(R.id.spgs_processKey, processKey);
				} else if (state.equals("公示中")) {
					// No completeTime is read for this state, matching its layout.
					String processName = (String) jsonObject.get("processName");
					String runnumber = (String) jsonObject.get("runnumber");
					String receviedTime = (String) jsonObject.get("receviedTime");
					String department_name = (String) jsonObject.get("department_name");
					String appPersonName = (String) jsonObject.get("appPersonName");
					String processKey = jsonObject.getString("processKey");
					String insId = jsonObject.getString("insId");
					gszViewHolder.gsz_apply_time.setText(receviedTime);
					gszViewHolder.gsz_dept.setText(department_name);
					gszViewHolder.gsz_event.setText(processName);
					gszViewHolder.gsz_no.setText(runnumber);
					gszViewHolder.gsz_username.setText(appPersonName);
					gszViewHolder.gsz_state.setText(state);
					view.setTag(R.id.spgs_insId, insId);
					view.setTag(R.id.spgs_processKey, processKey);
				} else if (state.equals("已撤销")) {
					String processName = (String) jsonObject.get("processName");
					String runnumber = (String) jsonObject.get("runnumber");
					String receviedTime = (String) jsonObject.get("receviedTime");
					String completeTime = (String) jsonObject.get("completeTime");
					String department_name = (String) jsonObject.get("department_name");
					String appPersonName = (String) jsonObject.get("appPersonName");
					String processKey = jsonObject.getString("processKey");
					String insId = jsonObject.getString("insId");
					ycxViewHolder.ycx_apply_time.setText(receviedTime);
					ycxViewHolder.ycx_dept.setText(department_name);
					ycxViewHolder.ycx_event.setText(processName);
					ycxViewHolder.ycx_no.setText(runnumber);
					ycxViewHolder.ycx_time.setText(completeTime);
					ycxViewHolder.ycx_username.setText(appPersonName);
					ycxViewHolder.ycx_state.setText(state);
					view.setTag(R.id.spgs_insId, insId);
					view.setTag(R.id.spgs_processKey, processKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Caches the approved layout's text views so rebinding a recycled row skips findViewById.
		 */
		class PZViewHolder {
			TextView pz_event; // 事件名称
			TextView pz_no; // 事件编号
			TextView pz_pz_time; // 批准时间
			TextView pz_dept; // 所属部门
			TextView pz_username; // 申请人姓名
			TextView pz_state; // 状态
			TextView pz_apply_time; // 申请时间
		}

		/**
		 * Holder for the "公示中" layout, which has no time field besides the application time.
		 */
		class GSZViewHolder {
			TextView gsz_event; // 事件名称
			TextView gsz_no; // 事件编号
			TextView gsz_dept; // 所属部门
			TextView gsz_username; // 申请人姓名
			TextView gsz_state; // 状态
			TextView gsz_apply_time; // 申请时间
		}

		/**
		 * Holder for the "不予批准" layout.
		 */
		class BYPZViewHolder {
			TextView bypz_event; // 事件名称
			TextView bypz_no; // 事件编号
			TextView bypz_time; // 批准时间
			TextView bypz_dept; // 所属部门
			TextView bypz_username; // 申请人姓名
			TextView bypz_state; // 状态
			TextView bypz_apply_time; // 申请时间
		}

		/**
		 * Holder for the "已撤销" layout.
		 */
		class YCXViewHolder {
			TextView ycx_event; // 事件名称
			TextView ycx_no; // 事件编号
			TextView ycx_time; // 撤销时间
			TextView ycx_dept; // 所属部门
			TextView ycx_username; // 申请人姓名
			TextView ycx_state; // 状态
			TextView ycx_apply_time; // 申请时间
		}
	}

	/**
	 * Ends the pull-down animation and stamps the header with the current time, formatted by
	 * U.refreshTime.
	 */
	public void refreshFinish() {
		dragListView.stopRefresh();
		long time = System.currentTimeMillis();
		dragListView.setRefreshTime(U.refreshTime(time));
	}

	/**
	 * Ends a load-more pass and disables further loading once the last page has been added.
	 */
	public void loadFinish() {
		dragListView.stopLoadMore();
		// The local page shadows the field and holds the number of full 20-row pages in count.
		// With count 45, page is 2 and 45 % 20 is 5, so loading stops once param reaches 3; with
		// count 40 it stops once param reaches 2. With count below 20, page is 0 and loading is
		// switched off at once.
		int page = count / 20;
		// Fewer than 20 results fit on the first page, so there is nothing more to load.
		if (page < 1) {
			dragListView.stopLoadMore();
			dragListView.setPullLoadEnable(false);
		}
		// param is the last page onLoadMore added to the list.
		if (count % 20 != 0 && param >= page + 1 || count % 20 == 0 && param >= page) {
			dragListView.stopLoadMore();
			dragListView.setPullLoadEnable(false);
		}
	}
}
