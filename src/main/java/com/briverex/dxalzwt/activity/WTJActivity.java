/*
 * Shows the current user's applications that have not been submitted (state 未提交) as a list, where
 * each row has an edit button and a delete button. onCreate fetches the records and parses the
 * JSON reply into list, and the inner adapter binds that same list object to row views. Each
 * button stores its row position as a tag, and xiugaiInfo and deleteInfo use that position to
 * index list. Editing copies the row's keys into fields and, after confirmation, opens
 * ApplyFormActivity. Deleting sends a removal request, and on a "success" reply it drops the row,
 * rebuilds the adapter and sends a broadcast.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 未提交
 */
public class WTJActivity extends Activity {

	private ListView listView;
	private TitleBar titleBar;
	private WTJAdapter adapter;
	/**
	 * One map per application, parsed from the reply. The adapter keeps a reference to this same
	 * list, so a removal here also changes what the adapter reads.
	 */
	private List<Map<String, String>> list;
	
	/**
	 * Keys of the row chosen for editing, written by xiugaiInfo. The confirm handler reads these
	 * fields at the moment it fires, not the row itself.
	 */
	private String processkey;
	private String insId;
	private String businessdep;
	private String sonleveldep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		CloseApplyActivity.closeApplyActivitys.add(this);
		listView = findViewById(R.id.list);
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("未提交申请");
		ActivityUtil.activities.add(this);
		U.showLoadingDialog(this);
		U.httpUtils.configCurrentHttpCacheExpiry(1000);
		// Passes the query for user U.APPPERONID with insstate 未提交 to U.get. The reply is handled
		// by the callback below.
		U.get(U.HOST + "/mpt/insinfo?userid=" + U.APPPERONID + "&insstate=未提交",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String result = responseInfo.result;

						U.closeDialog();
						// The loading dialog is closed before this check. An empty JSON array "[]"
						// or the literal text "null" counts as no records and only shows a toast.
						if (result.equals("[]") || result.equals("null")) {
							U.toast(WTJActivity.this, "内容为空");
						} else {
							try {
								// Jackson turns the reply into string maps. For example,
								// [{"runnumber":"A1","insId":"7"}] gives one row with two keys. A
								// parse failure is only printed, and the list view is then left
								// without an adapter.
								ObjectMapper objectMapper = new ObjectMapper();
								list = objectMapper.readValue(result,
										new TypeReference<List<Map<String, String>>>() {
										});
								adapter = new WTJAdapter(getApplicationContext(), list);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(WTJActivity.this);
						U.closeDialog();
					}
				});
	}

	/**
	 * getItemId always returns 0, so rows are identified only by their position in list.
	 */
	public class WTJAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> list;

		public WTJAdapter(Context context, List<Map<String, String>> list) {
			super();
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when no recycled view is passed in. A new view stores
			// its holder in its tag so that reused views skip the findViewById lookups.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.wtj_list_item, null);
				holder = new ViewHolder();
				holder.tv_dept = convertView.findViewById(R.id.wtj_tv_dept);
				holder.tv_event = convertView.findViewById(R.id.wtj_tv_event);
				holder.tv_no = convertView.findViewById(R.id.wtj_tv_no);
				holder.tv_state = convertView.findViewById(R.id.wtj_tv_state);
				holder.tv_time = convertView.findViewById(R.id.wtj_tv_time);
				holder.btn_xiugai = convertView.findViewById(R.id.wtj_btn_xiugai);
				holder.btn_delete = convertView.findViewById(R.id.wtj_btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// A missing key yields null, and TextView.setText shows null as empty text.
				holder.tv_no.setText(list.get(position).get("runnumber"));
				holder.tv_event.setText(list.get(position).get("aeaaName"));
				holder.tv_dept.setText(list.get(position).get("department_name"));
				holder.tv_state.setText(list.get(position).get("insState"));
				holder.tv_time.setText(list.get(position).get("createtime"));
				// setFlags replaces every paint flag, leaving only the underline and anti-alias
				// flags on these text buttons.
				holder.btn_delete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.btn_xiugai.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				// The tags are rewritten on every bind because a recycled view can move to a
				// different position. The click handlers read the tag to find the current row.
				holder.btn_xiugai.setTag(position);
				holder.btn_delete.setTag(position);
				holder.btn_xiugai.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A click is ignored whenever CommonUtils.isFastDoubleClick returns true.
						if (CommonUtils.isFastDoubleClick()) {
							return;
						} else {
							int position = (Integer) v.getTag();
							xiugaiInfo(position);
						}
					}
				});

				holder.btn_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (CommonUtils.isFastDoubleClick()) {
							return;
						} else {
							int position = (Integer) v.getTag();
							deleteInfo(position);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Copies the row's name, department and run number into static fields of U, and its process
	 * key, instance id and departments into this activity's fields. It then shows a confirmation
	 * dialog, and only the confirm button starts ApplyFormActivity with flag "xg". Any exception,
	 * such as a bad position, is only printed.
	 */
	public void xiugaiInfo(final int position) {

		try {

			U.SP_NAME = list.get(position).get("aeaaName");
			U.DEPARTMENT_NAME = list.get(position).get("department_name");
			U.RUNNUMBER = list.get(position).get("runnumber");
			processkey = list.get(position).get("processKey");
			insId = list.get(position).get("insId");
			businessdep = list.get(position).get("businessDep");
			sonleveldep = list.get(position).get("sonleveldep");
			
			
			new AlertDialog.Builder(WTJActivity.this).setIcon(R.drawable.logo)
			.setTitle("提示信息").setMessage(
					"申请编号:" + list.get(position).get("runnumber") + "\n"
							+ "申请事项:" + list.get(position).get("aeaaName") + "\n"+ "您确认要修改此项申请么?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 修改
					Intent intent = new Intent(WTJActivity.this, ApplyFormActivity.class);
					intent.putExtra("processkey", processkey);
					intent.putExtra("insId", insId);
					intent.putExtra("businessdep", businessdep);
					intent.putExtra("sonleveldep", sonleveldep);
					intent.putExtra("flag", "xg");
					startActivity(intent);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the row's ids in static fields of U. The delete URL is built from those fields when
	 * the confirm button is pressed.
	 */
	public void deleteInfo(final int position) {
		try {
			U.INSID = list.get(position).get("insId");
			U.DELETE_PROCESSKEY = list.get(position).get("processKey");
			U.DELETE_BUSINESSDEP = list.get(position).get("businessDep");

			new AlertDialog.Builder(WTJActivity.this).setTitle("提示信息").setIcon(R.drawable.logo).setMessage("申请编号为:"
					+ list.get(position).get("runnumber") + "\n" + "您确认要删除此项申请么?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							U.get(U.HOST + "/mpt/mptdelflowins?insId=" + U.INSID + "&processKey="
									+ U.DELETE_PROCESSKEY + "&businessDep="+ U.DELETE_BUSINESSDEP, new RequestCallBack<String>() {

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											String result = responseInfo.result;

											// Only the exact reply "success" removes the row, and
											// any other reply does nothing visible. For example,
											// deleting position 1 of 4 shifts the rows after it
											// down by one, and the rebuilt adapter rebinds their
											// tags to the new positions.
											if (result.equals("success")) {
												U.toast(WTJActivity.this, "删除成功");
												list.remove(position);
												adapter = new WTJAdapter(WTJActivity.this, list);
												listView.setAdapter(adapter);
												adapter.notifyDataSetChanged();
												Intent intent = new Intent();
												// Announces the deletion to any receiver registered
												// for this action string.
												intent.setAction("net.wisdom.dxalzwt.action.BZCL_ACTION");
												sendBroadcast(intent);
											}

										}

										@Override
										public void onFailure(HttpException error, String msg) {
											U.showNetErr(WTJActivity.this);
										}
									});

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Caches the seven views of one row so that recycled rows can be refilled without looking them
	 * up again.
	 */
	public class ViewHolder {
		TextView tv_no, tv_event, tv_dept, tv_state, tv_time;
		TextView btn_xiugai, btn_delete;
	}
}
