/*
 * Fetches the current user's applications in the "补正" state from the server and lists them through
 * the inner adapter. Each row's buttons call back into the activity's methods with the row
 * position. Those methods read the row's map from the shared `list` field, send a further GET
 * through U, and on success start another activity with extras taken from the row and the
 * response. Submitting a correction reloads the list and sends a broadcast. The `list` field is
 * assigned only in GetData, and the buttons exist only after that assignment, so every handler
 * indexes rows from the latest successful load.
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
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BZCLActivity extends Activity {
	private ListView listView;
	private TitleBar titleBar;
	/**
	 * Rows parsed from the last insinfo response, each a map of string fields such as insId,
	 * processKey, runnumber and insState; every position passed to the handlers is an index into
	 * this list.
	 */
	private List<Map<String,String>> list;
	private BZCLAdapter adapter;
	/**
	 * These five fields are filled from the tapped row in buZhengXiuGai, and its success callback
	 * reads them back when building the intent.
	 */
	private String processkey;
	private String insId;
	private String businessdep;
	private String sonleveldep;
	private String runnumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);



		// Adds this instance to the static activity lists held in CloseApplyActivity and
		// ActivityUtil, where other screens can reach it.
		CloseApplyActivity.closeApplyActivitys.add(this);

		listView = findViewById(R.id.list);
		titleBar = findViewById(R.id.titlebar);
		
		titleBar.setTitle("补正材料申请");
		ActivityUtil.activities.add(this);
		GetData();
	}
	
	/**
	 * Shows the loading dialog, requests the list and closes the dialog in both callbacks. A body
	 * of "null" clears the list view; anything else is parsed into `list` and bound through a new
	 * adapter.
	 */
	private void GetData(){
		U.showLoadingDialog(this);
		// Sets the xUtils GET cache expiry to 1000 ms, so a reload of the same URL more than a
		// second later goes to the server instead of the cache.
		U.httpUtils.configCurrentHttpCacheExpiry(1000L);
		// Asks for the instances of user U.APPPERONID whose state is "补正".
		String url = U.HOST+"/mpt/insinfo?userid="+U.APPPERONID+"&insstate=补正";
		U.get(url, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				U.closeDialog();
				// The check is on the raw body text, so an empty result has to arrive as the
				// literal string "null".
				if(result.equals("null")){
					U.toast(BZCLActivity.this, "内容为空");
					listView.setAdapter(null);//补正提交后重新载入为空：不再列出已提交的
				}else{
					try {
						ObjectMapper objectMapper = new ObjectMapper();
						// Every JSON value must map to a String. If parsing fails, readValue
						// throws before `list` is assigned, the error is only printed, and the
						// view keeps its previous adapter.
						list = objectMapper.readValue(result, new TypeReference<List<Map<String, String>>>(){});
						// The adapter holds the same list reference that the activity's handlers
						// index into.
						adapter = new BZCLAdapter(getApplicationContext(), list);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(BZCLActivity.this);
				U.closeDialog();
			}
		});
	}
	
	/**
	 * 领证方式
	 * @param position
	 */
	public void getMethod(int position){
		// Reads the row's insId and processKey and asks mptselgain with opt=get for the stored
		// delivery method. A gain_type of "post" opens PostGetMethodActivity with the postal
		// details; any other value opens NormalGetMethodActivity with only the type and the two
		// ids.
		try {
			final String insId = list.get(position).get("insId");
			final String processKey = list.get(position).get("processKey");
			U.httpUtils.configCurrentHttpCacheExpiry(1000L);
			String url = U.HOST+"/mpt/mptselgain"+"?insId="+insId+"&processKey="+processKey+"&opt=get";
			U.get(url, new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A "null" body means the instance has no recorded delivery method, so
						// only a toast is shown.
						if(result.equals("null")){
							U.toast(BZCLActivity.this, "历史数据无审批结果获取方式");
						}else{
							try {
								JSONObject jsonObject = new JSONObject(result);
								// getString throws JSONException when any of these seven keys is
								// absent, even the postal ones for a non-post type, so navigation
								// is skipped and the error is only printed.
								String gain_type = jsonObject.getString("gain_type");
								String post_person = jsonObject.getString("post_person");
								String post_phone = jsonObject.getString("post_phone");
								String post_address = jsonObject.getString("post_address");
								String post_postcode = jsonObject.getString("post_postcode");
								String post_fix_phone = jsonObject.getString("post_fix_phone");
								String post_apply_content = jsonObject.getString("post_apply_content");
								
								if(gain_type.equals("post")){
									Intent intent = new Intent(BZCLActivity.this,PostGetMethodActivity.class);
									intent.putExtra("gain_type", gain_type);
									intent.putExtra("post_person", post_person);
									intent.putExtra("post_phone", post_phone);
									intent.putExtra("post_fix_phone", post_fix_phone);
									intent.putExtra("post_address", post_address);
									intent.putExtra("post_apply_content", post_apply_content);
									intent.putExtra("post_postcode", post_postcode);
									intent.putExtra("insId", insId);
									intent.putExtra("processKey", processKey);
									startActivity(intent);
								}else{
									Intent intent = new Intent(BZCLActivity.this,NormalGetMethodActivity.class);
									intent.putExtra("gain_type", gain_type);
									intent.putExtra("insId", insId);
									intent.putExtra("processKey", processKey);
									startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};

					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(BZCLActivity.this);
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 在线咨询
     */
    public void zixun(int position){
    	// Shows a notice dialog first; the request is sent only when the "下一步" button is pressed.
    	// processkey and dept are captured as finals for use in the nested callbacks.
    	try {
			final String processkey = list.get(position).get("processKey");
			final String dept = list.get(position).get("department_name");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("咨询提示");
			builder.setMessage("您好！本栏目受理企业和个人在网上审批方面的有关问题。由于咨询数量较多，回复需要一定的时间。为节省您的宝贵时间，如咨询审批事项方面的问题，建议您在网站首页的“按市直单位申报”中选择相关审批部门，进入您要咨询的审批事项，详细阅读“一次性告知单”，或拨打“一次性告知单”中的“业务咨询电话”进行咨询。如咨询网上审批技术方面的问题，您可以拨打客服电话0000-12345678、12345678进行咨询。");
			builder.setPositiveButton("下一步", new DialogInterface.OnClickListener() {

				@SuppressWarnings("unchecked")
				public void onClick(DialogInterface dialog, int which) {
					// isIndex=N is sent as a fixed flag along with the row's process key.
					U.get(U.HOST+"/mpt/mtpOnlineQuestionApply?processkey="+processkey+"&isIndex=N", new RequestCallBack<String>() {

						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								ObjectMapper objectMapper = new ObjectMapper();
								// The values are cast to String, so a non-string processname or
								// department_id throws ClassCastException, which the catch below
								// prints.
								Map<String,Object> map = objectMapper.readValue(result, new TypeReference<Map<String, Object>>(){});
								String processname = (String) map.get("processname");
								String department_id = (String) map.get("department_id");
								Intent intent = new Intent(BZCLActivity.this,ZiXunActivity.class);
								intent.putExtra("processname", processname);
								// The department name passed on comes from the list row, not from
								// this response.
								intent.putExtra("dept", dept);
								intent.putExtra("processkey", processkey);
								intent.putExtra("department_id", department_id);
								startActivity(intent);
							
							} catch (Exception e) {
								e.printStackTrace();
							}
						};

						@Override
						public void onFailure(HttpException error, String msg) {
							U.showNetErr(BZCLActivity.this);
						}
					});
				}
			});
			builder.create().show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * 补正修改
	 * @param position
	 */
	public void buZhengXiuGai(int position){
		// Copies the row's aeaaName, department_name and runnumber into static U fields for other
		// screens, and its ids into instance fields. It then fetches the correction reason and
		// node name from mptcxsupply and opens ApplyFormActivity with all of them.
		try {
			U.SP_NAME = list.get(position).get("aeaaName");
			U.DEPARTMENT_NAME = list.get(position).get("department_name");
			U.RUNNUMBER = list.get(position).get("runnumber");
			processkey = list.get(position).get("processKey");
			insId = list.get(position).get("insId");
			businessdep = list.get(position).get("businessDep");
			sonleveldep = list.get(position).get("sonleveldep");
			runnumber = list.get(position).get("runnumber");
			// Uses the instance field insId, which was just set from the row.
			U.get(U.HOST +"/mpt/mptcxsupply?insid="+insId, new RequestCallBack<String>() {

				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						String reason = jsonObject.getString("reason");
						String nodeName = jsonObject.getString("nodeName");
						Intent intent = new Intent(BZCLActivity.this,ApplyFormActivity.class);
						intent.putExtra("processkey", processkey);
						intent.putExtra("insId", insId);
						intent.putExtra("runnumber", runnumber);
						intent.putExtra("businessdep", businessdep);
						intent.putExtra("sonleveldep", sonleveldep);
						intent.putExtra("reason", reason);
						// Marks this launch with the flag value "bzxg" alongside the row data.
						intent.putExtra("flag", "bzxg");
						intent.putExtra("nodeName", nodeName);
	                    startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};

				@Override
				public void onFailure(HttpException error, String msg) {
					U.showNetErr(BZCLActivity.this);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 补正提交
	 * @param position
	 */
	private void buZhengTiJiao(int position){
		// Asks for confirmation, then sends the row's snodeName, insId and processKey to
		// mptsupplytj. Only an exact body of "true" triggers a reload and the broadcast; any other
		// body is ignored.
		try {
			final String snodeName = list.get(position).get("snodeName");
			final String flowinsid = list.get(position).get("insId");
			final String flowkey = list.get(position).get("processKey");
			new AlertDialog.Builder(BZCLActivity.this).setIcon(R.drawable.logo)
												.setTitle("提示信息")
												.setMessage("您是否确认相关补正内容已填报完毕?")
												.setPositiveButton("确定", new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialog, int which) {
														String url = U.HOST+"/mpt/mptsupplytj?nodename="+snodeName+"&flowinsid="+flowinsid+"&flowkey="+flowkey;
														U.get(url, new RequestCallBack<String>() {

															public void onSuccess(ResponseInfo<String> responseInfo) {
																String result = responseInfo.result;
																if(result.equals("true")){
																	// Reloads the list after a successful submit; when
																	// the server returns no rows, the "null" branch of
																	// GetData clears the view.
																	GetData();
																	Intent intent = new Intent();
																	// Announces the submission under this action string
																	// to any registered receiver.
																	intent.setAction("net.wisdom.dxalzwt.action.BZCL_ACTION");
																	sendBroadcast(intent);
																}
															};

															@Override
															public void onFailure(HttpException error, String msg) {
																U.showNetErr(BZCLActivity.this);
															}
														});
													}
												})
												.setNegativeButton("取消", new DialogInterface.OnClickListener() {
													
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														
													}
												}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Binds each row map to a bzcl_list_item view and wires its four buttons to the activity's
	 * handlers through the captured position.
	 */
	public class BZCLAdapter extends BaseAdapter{
		private Context context;
		private List<Map<String, String>> list;
		public BZCLAdapter(Context context,List<Map<String, String>> list){
			this.context = context;
			this.list = list;
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// Returns 0 for every row, so rows carry no distinct ids.
			return 0;
		}

		/**
		 * Reuses a recycled view when one is given and reads its ViewHolder from the tag;
		 * otherwise it inflates a new view and stores a new holder on it.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.bzcl_list_item, null);
				holder = new ViewHolder();
				holder.bzcl_tv_no = convertView.findViewById(R.id.bzcl_tv_no);
				holder.bzcl_tv_event = convertView.findViewById(R.id.bzcl_tv_event);
				holder.bzcl_tv_dept = convertView.findViewById(R.id.bzcl_tv_dept);
				holder.bzcl_tv_state = convertView.findViewById(R.id.bzcl_tv_state);
				holder.bzcl_tv_time = convertView.findViewById(R.id.bzcl_tv_time);
				holder.bzcl_btn_bzxg = convertView.findViewById(R.id.bzcl_btn_bzxg);
				holder.bzcl_btn_bztj = convertView.findViewById(R.id.bzcl_btn_bztj);
				holder.bzcl_btn_bzzx = convertView.findViewById(R.id.bzcl_btn_bzzx);
				holder.bzcl_btn_bzhq = convertView.findViewById(R.id.bzcl_btn_bzhq);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			try {
				String runnumber = list.get(position).get("runnumber");
				holder.bzcl_tv_no.setText(runnumber);
				String aeaaName = list.get(position).get("aeaaName");
				holder.bzcl_tv_event.setText(aeaaName);
				String department_name = list.get(position).get("department_name");
				holder.bzcl_tv_dept.setText(department_name);
				String insState = list.get(position).get("insState");
				holder.bzcl_tv_state.setText(insState);
				String createtime = list.get(position).get("createtime");
				holder.bzcl_tv_time.setText(createtime);
				
				// setFlags replaces the whole flag set, leaving only underline and anti-aliasing
				// on each button's text.
				holder.bzcl_btn_bztj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				holder.bzcl_btn_bzxg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				holder.bzcl_btn_bzzx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				holder.bzcl_btn_bzhq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				
				// Stores the position on each button, although the click listeners below use the
				// captured `position` instead.
				holder.bzcl_btn_bzxg.setTag(position);
				holder.bzcl_btn_bztj.setTag(position);
				holder.bzcl_btn_bzzx.setTag(position);
				holder.bzcl_btn_bzhq.setTag(position);
				//审批状态
				if(list.get(position).get("insState").equals("补正反馈")){
					holder.bzcl_btn_bzxg.setVisibility(View.GONE);
					holder.bzcl_btn_bztj.setVisibility(View.GONE);
					holder.bzcl_btn_bzzx.setVisibility(View.VISIBLE);
					holder.bzcl_btn_bzhq.setVisibility(View.VISIBLE);
				}else{
					holder.bzcl_btn_bzxg.setVisibility(View.VISIBLE);
					holder.bzcl_btn_bztj.setVisibility(View.VISIBLE);
					holder.bzcl_btn_bzzx.setVisibility(View.GONE);
					holder.bzcl_btn_bzhq.setVisibility(View.GONE);
				}
				//补正修改
				holder.bzcl_btn_bzxg.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// isFastDoubleClick drops a tap that follows the previous one too closely,
						// which keeps a double tap from sending the request twice.
						if (CommonUtils.isFastDoubleClick()) {
			                return;
			            }
						buZhengXiuGai(position);
					}
				});
				//补正提交
				holder.bzcl_btn_bztj.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if (CommonUtils.isFastDoubleClick()) {
			                return;
			            }
						buZhengTiJiao(position);
					}
				});
				//咨询
				holder.bzcl_btn_bzzx.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if (CommonUtils.isFastDoubleClick()) {
			                return;
			            }
						zixun(position);
					}
				});
				//获取方式
				holder.bzcl_btn_bzhq.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if (CommonUtils.isFastDoubleClick()) {
			                return;
			            }
						getMethod(position);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		/**
		 * Caches the row's views so a recycled row skips the findViewById lookups; the four
		 * bzcl_btn fields are TextViews used as buttons.
		 */
		class ViewHolder{
			TextView bzcl_tv_no;
			TextView bzcl_tv_event;
			TextView bzcl_tv_dept;
			TextView bzcl_tv_state;
			TextView bzcl_tv_time;
			TextView bzcl_btn_bzxg;
			TextView bzcl_btn_bztj;
			TextView bzcl_btn_bzzx;
			TextView bzcl_btn_bzhq;
		}
		
		
	}
	
}
