/*
 * Lists the current user's applications in the 待审核 state, parsing the JSON body with Jackson into
 * a list of string maps kept in li and bound by the inner DSHAdapter. Each row offers four
 * actions, all indexed by row position into li: revokeApply confirms and requests withdrawal, then
 * removes the row and sends a broadcast; zixun shows a notice and then fetches process details to
 * open ZiXunActivity; material opens MaterialGZDActivity with row fields; getMethod fetches the
 * result-collection choice and opens the post or the normal screen. revokeApply carries its
 * request parameters through static fields of U between opening the dialog and the confirm click.
 */
package com.briverex.dxalzwt.activity;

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
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * 待审核
 */

public class DSHActivity extends Activity {
	private ListView listView;
	private TitleBar titleBar;
	/**
	 * Filled once from the response and shared by reference with the adapter; revokeApply removes
	 * entries from it, and every action reads it by the adapter's row position.
	 */
	private List<Map<String, String>> li;
	private DSHAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		listView = findViewById(R.id.list);
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("待审核申请");
		ActivityUtil.activities.add(this);
		U.showLoadingDialog(DSHActivity.this);
		U.httpUtils.configCurrentHttpCacheExpiry(1000);
		U.get(U.HOST + "/mpt/insinfo?userid=" + U.APPPERONID +"&insstate=待审核" , new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						U.closeDialog();
						// Only the literal bodies [] and null count as empty; any other text goes
						// to Jackson, and a parse failure is logged, leaving the list without an
						// adapter.
						if (result.equals("[]") || result.equals("null")) {
								U.toast(DSHActivity.this,"内容为空");
						} else {
							try {
								ObjectMapper om = new ObjectMapper(); // 采用jackson的包
								// The anonymous TypeReference subclass keeps the generic type, so
								// Jackson builds a List of Map<String, String> rather than untyped
								// maps.
								li = om.readValue(result,new TypeReference<List<Map<String, String>>>() {});
								adapter = new DSHAdapter(getApplicationContext(), li);
								// Calling notifyDataSetChanged before setAdapter has no effect on
								// the result, since setAdapter reads the count itself.
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(DSHActivity.this);
						U.closeDialog();
					}
				});

	}
	
	/*适配器*/
	class  DSHAdapter extends BaseAdapter{

		private List<Map<String, String>> li;
		private Context context;
		public  DSHAdapter(Context context,List<Map<String, String>> li){
			this.context=context;
			this.li=li;
		}
	@Override
	public int getCount() {
		// getCount follows li.size(), so removing from li and rebinding shrinks the list.
		return li.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Same holder pattern as the other list: nine views are looked up on first inflation and
		// stored in the tag for recycled rows.
		if(convertView==null){
			convertView=View.inflate(context, R.layout.dsh_list_item, null);
			holder=new ViewHolder();
			holder.dsh_tv_dept=convertView.findViewById(R.id.dsh_tv_dept);
			holder.dsh_tv_event=convertView.findViewById(R.id.dsh_tv_event);
			holder.dsh_tv_no=convertView.findViewById(R.id.dsh_tv_no);
			holder.dsh_tv_state=convertView.findViewById(R.id.dsh_tv_state);
			holder.dsh_tv_time=convertView.findViewById(R.id.dsh_tv_time);
			holder.dsh_btn_clgzd=convertView.findViewById(R.id.dsh_btn_clgzd);
			holder.dsh_btn_delete=convertView.findViewById(R.id.dsh_btn_delete);
			holder.dsh_btn_zixun=convertView.findViewById(R.id.dsh_btn_zixun);
			holder.dsh_btn_get_method=convertView.findViewById(R.id.dsh_btn_get_method);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		try {
			// Map.get returns null for a missing key instead of throwing, so an absent field shows
			// as empty text while the rest of the row still binds. The time is shown as received,
			// with no conversion.
			holder.dsh_tv_no.setText(li.get(position).get("runnumber"));
			holder.dsh_tv_event.setText(li.get(position).get("aeaaName"));
			holder.dsh_tv_dept.setText(li.get(position).get("department_name"));
			holder.dsh_tv_state.setText(li.get(position).get("insState"));
			holder.dsh_tv_time.setText(li.get(position).get("createtime"));
			holder.dsh_btn_delete.setTag(position);
			holder.dsh_btn_delete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.dsh_btn_zixun.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.dsh_btn_get_method.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.dsh_btn_clgzd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.dsh_btn_zixun.setTag(position);
			holder.dsh_btn_get_method.setTag(position);
			holder.dsh_btn_clgzd.setTag(position);
			// Each of the four listeners ignores rapid repeat taps and passes the position
			// captured at bind time.
			holder.dsh_btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CommonUtils.isFastDoubleClick()){
						return;
					}
					revokeApply(position);
				}
			});
			holder.dsh_btn_zixun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CommonUtils.isFastDoubleClick()){
						return;
					}
					zixun(position);
				}
			});
			holder.dsh_btn_clgzd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CommonUtils.isFastDoubleClick()){
						return;
					}
					material(position);
				}
			});
			holder.dsh_btn_get_method.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CommonUtils.isFastDoubleClick()){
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
	
	
	 class ViewHolder{
		
		TextView dsh_tv_no;
		TextView dsh_tv_event;
		TextView dsh_tv_dept;
		TextView dsh_tv_state;
		TextView dsh_tv_time;
		TextView dsh_btn_delete;
		TextView dsh_btn_zixun;
		TextView dsh_btn_clgzd;
		TextView dsh_btn_get_method;
		
	}
	
}
	
	//撤销
	public void revokeApply(final int position){
		// The three identifiers are copied into U's static fields when the dialog opens, and the
		// confirm handler builds its URL from those fields when pressed, not from this row;
		// whatever last wrote them decides which application the request names.
		try {
			U.INSID=li.get(position).get("insId");
			U.DELETE_PROCESSKEY=li.get(position).get("processKey");
			U.DELETE_BUSINESSDEP=li.get(position).get("businessDep");
			new AlertDialog.Builder(DSHActivity.this)
			.setTitle("提示信息")
			.setIcon(R.drawable.logo)
			.setMessage("申请编号为:"+li.get(position).get("runnumber")+"\n您确认要撤销此项申请么?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					U.get(U.HOST
									+ "/mpt/mptrepealFlowIns?insId="+U.INSID+"&processKey="+U.DELETE_PROCESSKEY+"&businessDep="+U.DELETE_BUSINESSDEP,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String result=responseInfo.result;
									// Only the exact body success updates the list and broadcasts;
									// any other body produces no message and leaves the row in
									// place.
									if(result.equals("success")){
										U.toast(DSHActivity.this,"撤销成功");
										//配置listview,防止撤销后出现listview展示内容未更新（先删除，然后重新赋值）
										li.remove(position);
										adapter=new DSHAdapter(DSHActivity.this,li);
										listView.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										//发送广播
										Intent intent=new Intent();
										// The broadcast carries only the action string and no
										// extras, so receivers learn that a withdrawal happened
										// but not which one.
										intent.setAction("net.wisdom.dxalzwt.action.BZCL_ACTION");
										sendBroadcast(intent);
									}
								}
								
								@Override
								public void onFailure(HttpException error, String msg) {
									U.showNetErr(DSHActivity.this);
								}
							});
					
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
	 * processKey and department_name are read before the dialog so the callbacks can use them as
	 * final locals. Pressing 下一步 requests process details with isIndex=N, parses the body as a
	 * JSON object, and passes its processname and department_id plus the row's department and key
	 * to ZiXunActivity. Both values are cast to String, so a non-string value throws
	 * ClassCastException, which is logged and no screen opens.
	 */
	public void zixun(final int position){
		//弹出提示语框，点击确定后，进到咨询界面填写信息
		try {
			final String processkey=li.get(position).get("processKey");
			final String dept=li.get(position).get("department_name");
			AlertDialog.Builder builder = new AlertDialog.Builder(DSHActivity.this);
			builder.setTitle("咨询提示");
			builder.setMessage("您好！本栏目受理企业和个人在网上审批方面的有关问题。由于咨询数量较多，回复需要一定的时间。为节省您的宝贵时间，如咨询审批事项方面的问题，建议您在网站首页的“按市直单位申报”中选择相关审批部门，进入您要咨询的审批事项，详细阅读“一次性告知单”，或拨打“一次性告知单”中的“业务咨询电话”进行咨询。如咨询网上审批技术方面的问题，您可以拨打客服电话0000-12345678、87654321进行咨询。");
			builder.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					U.get(U.HOST + "/mpt/mtpOnlineQuestionApply?processkey="+processkey+"&isIndex=N",new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result=responseInfo.result;
							try {
								ObjectMapper om = new ObjectMapper();
								Map map = om.readValue(result,new TypeReference<Map<String,Object>>() {});
								String processname=(String) map.get("processname");
								String departmentId=(String) map.get("department_id");
								Intent intent=new Intent(DSHActivity.this, ZiXunActivity.class);
								intent.putExtra("processname",processname);
								intent.putExtra("dept", dept);
								intent.putExtra("processkey", processkey);
								intent.putExtra("department_id", departmentId);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							
							
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							U.showNetErr(DSHActivity.this);
							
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
	 * Opens MaterialGZDActivity with four row fields under the same key names as in the row map;
	 * no request is made, and a missing field is put as a null extra.
	 */
	public void material(final int position){
		/*跳转到补正材料通知单页面*/
		try {
			String no=li.get(position).get("runnumber");
			String time=li.get(position).get("receviedTime");
			String event=li.get(position).get("aeaaName");
			String dept=li.get(position).get("department_name");
			Intent intent = new Intent(DSHActivity.this,	MaterialGZDActivity.class);
			intent.putExtra("runnumber", no);
			intent.putExtra("receviedTime", time);
			intent.putExtra("aeaaName", event);
			intent.putExtra("department_name", dept);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	//获取方式
	public void getMethod(final int position){
		// Only the literal body null counts as no stored choice. Otherwise all seven fields are
		// read with getString, which throws on any missing key, so even the non-post branch opens
		// nothing unless the post fields are present too.
		try {
			final String insId=li.get(position).get("insId");
			final String processKey=li.get(position).get("processKey");
			U.httpUtils.configCurrentHttpCacheExpiry(1000);
			U.get(U.HOST + "/mpt/mptselgain?insId="+insId+"&processKey="+processKey+"&opt=get" , new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (result.equals("null")) {
									U.toast(DSHActivity.this, "历史数据无审批结果获取方式");
							} else {
								try {
									JSONObject jsonObject = new JSONObject(result);
									String gain_type=jsonObject.getString("gain_type");//结果获取方式
									String post_person=jsonObject.getString("post_person");
									String post_phone=jsonObject.getString("post_phone");
									String post_fix_phone=jsonObject.getString("post_fix_phone");
									String post_address=jsonObject.getString("post_address");
									String post_apply_content=jsonObject.getString("post_apply_content");
									String post_postcode=jsonObject.getString("post_postcode");
									
									// A gain_type of exactly post opens PostGetMethodActivity with
									// all seven fields plus insId and processKey; any other value
									// opens NormalGetMethodActivity with only the type and those
									// two identifiers.
									if(gain_type.equals("post")){
										//跳转到邮寄方式的界面
										Intent intent=new Intent(DSHActivity.this,PostGetMethodActivity.class);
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
										//跳转到普通领取
										Intent intent=new Intent(DSHActivity.this,NormalGetMethodActivity.class);
										intent.putExtra("gain_type", gain_type);
										intent.putExtra("insId", insId);
										intent.putExtra("processKey", processKey);
										startActivity(intent);
									}
									
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure only U.showNetErr runs; no screen opens and the list is
							// unchanged.
							U.showNetErr(DSHActivity.this);							
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}
