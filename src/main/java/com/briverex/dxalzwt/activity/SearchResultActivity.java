/*
 * Shows one application's details, passed in through the launching Intent, and offers the actions
 * that fit its state. onCreate copies the Intent extras into fields. It then picks one of seven
 * LinearLayout sections by the exact text of insState, fills that section's number, time,
 * department, state and event views, and for the two decided states sets up the rating view from
 * pyNum. Each remaining public method takes a View and acts on those stored fields: it opens
 * another activity with selected fields as extras, or first passes a U.HOST path to U.get and acts
 * inside the callback. delete, chexiao and buzhengtj ask for confirmation in an AlertDialog first,
 * and all but shoufei return early when CommonUtils.isFastDoubleClick() is true.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * Holds the values read from the launching Intent in fields so every action method can build its
 * extras or query string from them without the Intent; the seven groups of view fields below each
 * belong to one state section of the search_result layout.
 */
@SuppressLint("ResourceAsColor")
public class SearchResultActivity extends Activity {
	private TitleBar titleBar;
	private String createtime;
	private String aeaaName;
	private String insState;
	private String runnumber;
	private String processkey;
	private String insId;
	private String businessdep;
	private String sonleveldep;
	private String receviedTime;
	private String department_name;
	private String startTime;
	private String acceptPeriod;
	private String appPersonName;
	/**
	 * Read from the "snodeName" extra and used only by buzhengtj, where it is sent as the nodename
	 * parameter.
	 */
	private String snodeName;
	/**
	 * Comes from the "pyNum" extra and defaults to 0 when the extra is missing; only 1 and 0
	 * change the rating view in onCreate, and any other value leaves it as the layout defines it.
	 */
	private int pyNum;
	/**
	 * Used twice by shoufei: as the target of the URLSpan over the address in the message, and as
	 * the Uri opened by the confirm button.
	 */
	private String url = "http://www.hljzwzx.gov.cn";
	private TextView ypz_gsfj;
	private TextView ypz_ts;
	private TextView bypz_bypzgzd;
	private TextView bypz_gsfj;
	private TextView bypz_ts;
	private TextView bypz_pingyi;
	private TextView ypz_pingyi;
	private TextView wtj_scsq;
	private TextView wtj_xgsq;
	private TextView dsf_sf;
	private TextView dsf_hqfs;
	private TextView dsh_clgzd;
	private TextView dsh_cxsq;
	private TextView dsh_zx;
	private TextView dsh_hqfs;
	private TextView zzbl_cklc;
	private TextView zzbl_hqfs;
	private TextView zzbl_slgzd;
	private TextView zzbl_zx;
	private TextView bzcl_bztj;
	private TextView bzcl_bzxg;

	private LinearLayout search_wtj_ll;
	private EditText wtj_no;
	private TextView wtj_state;
	private TextView wtj_create_time;
	private TextView wtj_event;
	private TextView wtj_dept;

	private LinearLayout search_dsh_ll;
	private EditText dsh_no;
	private TextView dsh_state;
	private TextView dsh_create_time;
	private TextView dsh_event;
	private TextView dsh_dept;

	private LinearLayout search_dsf_ll;
	private EditText dsf_no;
	private TextView dsf_state;
	private TextView dsf_create_time;
	private TextView dsf_event;
	private TextView dsf_dept;

	private LinearLayout search_zzbl_ll;
	private EditText zzbl_no;
	private TextView zzbl_state;
	private TextView zzbl_create_time;
	private TextView zzbl_event;
	private TextView zzbl_dept;

	private LinearLayout search_bypz_ll;
	private EditText bypz_no;
	private TextView bypz_state;
	private TextView bypz_create_time;
	private TextView bypz_event;
	private TextView bypz_dept;

	private LinearLayout search_ypz_ll;
	private EditText ypz_no;
	private TextView ypz_state;
	private TextView ypz_create_time;
	private TextView ypz_event;
	private TextView ypz_dept;
	
	private LinearLayout search_bzcl_ll;
	private EditText bzcl_no;
	private TextView bzcl_state;
	private TextView bzcl_create_time;
	private TextView bzcl_event;
	private TextView bzcl_dept;
	/**
	 * The order matters: setContentView must come before any findViewById, and initView must run
	 * before the paint flags are set, because until then every view field is null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		titleBar = findViewById(R.id.search_wtj_title_bar);
		titleBar.setTitle("查询结果");
		initView();// 初始化控件

		// setFlags replaces the whole flag set of each view's Paint, so these link-style views end
		// up with only underline and anti-aliasing, whatever flags they had before.
		ypz_gsfj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 下划线
		ypz_ts.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		bypz_bypzgzd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		bypz_gsfj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		bypz_ts.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		dsf_hqfs.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		dsf_sf.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		dsh_clgzd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		dsh_cxsq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		dsh_hqfs.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		dsh_zx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		zzbl_cklc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		zzbl_hqfs.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		zzbl_slgzd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		zzbl_zx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		wtj_scsq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		wtj_xgsq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		bzcl_bztj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		bzcl_bzxg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// Some extra keys differ from the field names: "processName" fills aeaaName and
		// "processKey" fills processkey. A missing string extra leaves its field null, and such
		// nulls later reach the extras and query strings unchanged.
		Intent intent = getIntent();
		createtime = intent.getStringExtra("createtime");
		runnumber = intent.getStringExtra("runnumber");
		aeaaName = intent.getStringExtra("processName");
		insState = intent.getStringExtra("insState");
		processkey = intent.getStringExtra("processKey");
		insId = intent.getStringExtra("insId");
		businessdep = intent.getStringExtra("businessdep");
		sonleveldep = intent.getStringExtra("sonleveldep");
		receviedTime = intent.getStringExtra("receviedTime");
		department_name = intent.getStringExtra("department_name");
		startTime = intent.getStringExtra("startTime");
		acceptPeriod = intent.getStringExtra("acceptPeriod");
		appPersonName = intent.getStringExtra("appPersonName");
		snodeName = intent.getStringExtra("snodeName");
		pyNum = intent.getIntExtra("pyNum", 0);
		// insState must be non-null because equals is called on it. Only exact matches count,
		// tested in the order "未提交", "待审核", "收费", "正在办理", "不予批准", "批准", "补正", and at most one
		// section is made visible. With any other text no branch runs, so no section is set
		// visible here.
		if (insState.equals("未提交")) {
			search_wtj_ll.setVisibility(View.VISIBLE);
			wtj_no.setText(runnumber);
			wtj_create_time.setText(createtime);
			wtj_dept.setText(department_name);
			wtj_state.setText(insState);
			wtj_event.setText(aeaaName);
		} else if (insState.equals("待审核")) {
			search_dsh_ll.setVisibility(View.VISIBLE);
			dsh_no.setText(runnumber);
			dsh_create_time.setText(createtime);
			dsh_dept.setText(department_name);
			dsh_state.setText(insState);
			dsh_event.setText(aeaaName);
		} else if (insState.equals("收费")) {
			search_dsf_ll.setVisibility(View.VISIBLE);
			dsf_no.setText(runnumber);
			dsf_create_time.setText(createtime);
			dsf_dept.setText(department_name);
			dsf_state.setText(insState);
			dsf_event.setText(aeaaName);
		} else if (insState.equals("正在办理")) {
			search_zzbl_ll.setVisibility(View.VISIBLE);
			zzbl_no.setText(runnumber);
			zzbl_create_time.setText(createtime);
			zzbl_dept.setText(department_name);
			zzbl_state.setText(insState);
			zzbl_event.setText(aeaaName);
		} else if (insState.equals("不予批准")) {
			// Example: pyNum 1 turns the view into a grey, disabled "已评议" label so it cannot be
			// tapped again. pyNum 0 makes it an underlined blue "评议" that is clickable and
			// enabled.
			if (pyNum == 1) {
				bypz_pingyi.setText("已评议");
				bypz_pingyi.setClickable(false);
				bypz_pingyi.setTextColor(Color.parseColor("#999999"));
				bypz_pingyi.setEnabled(false);
			} else if (pyNum == 0) {
				bypz_pingyi.setText("评议");
				bypz_pingyi.setTextColor(Color.parseColor("#2196F3"));
				bypz_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 下划线
				bypz_pingyi.setClickable(true);
				bypz_pingyi.setEnabled(true);
			}

			// Each branch fills the same five views of its own section from the same fields, so
			// the matching section shows the number, creation time, department, state text and
			// event name.
			search_bypz_ll.setVisibility(View.VISIBLE);
			bypz_no.setText(runnumber);
			bypz_create_time.setText(createtime);
			bypz_dept.setText(department_name);
			bypz_state.setText(insState);
			bypz_event.setText(aeaaName);
		} else if (insState.equals("批准")) {
			// Same pyNum handling as the "不予批准" branch, applied to ypz_pingyi, which is a separate
			// view in the "批准" section.
			if (pyNum == 1) {
				ypz_pingyi.setText("已评议");
				ypz_pingyi.setClickable(false);
				ypz_pingyi.setTextColor(Color.parseColor("#999999"));
				ypz_pingyi.setEnabled(false);
			} else if (pyNum == 0) {
				ypz_pingyi.setText("评议");
				ypz_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 下划线
				ypz_pingyi.setClickable(true);
				ypz_pingyi.setEnabled(true);
				ypz_pingyi.setTextColor(Color.parseColor("#2196F3"));
			}
			search_ypz_ll.setVisibility(View.VISIBLE);
			ypz_no.setText(runnumber);
			ypz_create_time.setText(createtime);
			ypz_dept.setText(department_name);
			ypz_state.setText(insState);
			ypz_event.setText(aeaaName);
		} else if (insState.equals("补正")) {
			search_bzcl_ll.setVisibility(View.VISIBLE);
			bzcl_no.setText(runnumber);
			bzcl_create_time.setText(createtime);
			bzcl_dept.setText(department_name);
			bzcl_state.setText(insState);
			bzcl_event.setText(aeaaName);
		}
	}

	// 初始化控件
	private void initView() {
		// Only binds fields to views by id and sets nothing else; onCreate relies on every id
		// being present in search_result, since the fields are used without null checks.
		ypz_gsfj = findViewById(R.id.search_result_ypz_gsfj);
		ypz_ts = findViewById(R.id.search_result_ypz_ts);
		bypz_bypzgzd = findViewById(R.id.search_result_tv_bypz_bypzgzd);
		bypz_gsfj = findViewById(R.id.search_result_tv_bypz_gsfj);
		bypz_ts = findViewById(R.id.search_result_tv_bypz_ts);
		bypz_pingyi = findViewById(R.id.search_result_bypz_btn_pingyi);
		ypz_pingyi = findViewById(R.id.search_result_tv_ypz_pingyi);
		wtj_scsq = findViewById(R.id.search_result_tv_wtj_scsq);
		wtj_xgsq = findViewById(R.id.search_result_tv_wtj_xgsq);
		dsf_sf = findViewById(R.id.search_result_tv_dsf_sf);
		dsf_hqfs = findViewById(R.id.search_dsf_btn_getMethod);
		dsh_clgzd = findViewById(R.id.search_result_tv_dsh_clgzd);
		dsh_cxsq = findViewById(R.id.search_result_tv_dsh_cxsq);
		dsh_zx = findViewById(R.id.search_result_tv_dsh_zx);
		dsh_hqfs = findViewById(R.id.search_dsh_btn_getMethod);
		zzbl_cklc = findViewById(R.id.search_result_tv_zzbl_cklc);
		zzbl_hqfs = findViewById(R.id.search_result_tv_zzbl_hqfs);
		zzbl_slgzd = findViewById(R.id.search_result_tv_zzbl_slgzd);
		zzbl_zx = findViewById(R.id.search_result_tv_zzbl_zx);
		bzcl_bztj = findViewById(R.id.search_result_tv_bzcl_bztj);
		bzcl_bzxg = findViewById(R.id.search_result_tv_bzcl_bzxg);

		// Each group of six lookups here serves one state: the section container, an EditText for
		// the application number, and TextViews for state, creation time, event and department.
		search_wtj_ll = findViewById(R.id.search_wtj_ll);
		wtj_no = findViewById(R.id.search_wtj_et_no);
		wtj_state = findViewById(R.id.search_wtj_tv_state);
		wtj_create_time = findViewById(R.id.search_wtj_tv_create_time);
		wtj_event = findViewById(R.id.search_wtj_tv_event);
		wtj_dept = findViewById(R.id.search_wtj_tv_dept);
		// 待审核
		search_dsh_ll = findViewById(R.id.search_dsh_ll);
		dsh_no = findViewById(R.id.search_dsh_et_no);
		dsh_state = findViewById(R.id.search_dsh_tv_state);
		dsh_create_time = findViewById(R.id.search_dsh_tv_create_time);
		dsh_event = findViewById(R.id.search_dsh_tv_event);
		dsh_dept = findViewById(R.id.search_dsh_tv_dept);
		// 待收费
		search_dsf_ll = findViewById(R.id.search_dsf_ll);
		dsf_no = findViewById(R.id.search_dsf_et_no);
		dsf_state = findViewById(R.id.search_dsf_tv_state);
		dsf_create_time = findViewById(R.id.search_dsf_tv_create_time);
		dsf_event = findViewById(R.id.search_dsf_tv_event);
		dsf_dept = findViewById(R.id.search_dsf_tv_dept);
		// 正在办理
		search_zzbl_ll = findViewById(R.id.search_zzbl_ll);
		zzbl_no = findViewById(R.id.search_zzbl_et_no);
		zzbl_state = findViewById(R.id.search_zzbl_tv_state);
		zzbl_create_time = findViewById(R.id.search_zzbl_tv_create_time);
		zzbl_event = findViewById(R.id.search_zzbl_tv_event);
		zzbl_dept = findViewById(R.id.search_zzbl_tv_dept);
		// 不予批准
		search_bypz_ll = findViewById(R.id.search_bypz_ll);
		bypz_no = findViewById(R.id.search_bypz_et_no);
		bypz_state = findViewById(R.id.search_bypz_tv_state);
		bypz_create_time = findViewById(R.id.search_bypz_tv_create_time);
		bypz_event = findViewById(R.id.search_bypz_tv_event);
		bypz_dept = findViewById(R.id.search_bypz_tv_dept);
		// 已批准
		search_ypz_ll = findViewById(R.id.search_ypz_ll);
		ypz_no = findViewById(R.id.search_ypz_et_no);
		ypz_state = findViewById(R.id.search_ypz_tv_state);
		ypz_create_time = findViewById(R.id.search_ypz_tv_create_time);
		ypz_event = findViewById(R.id.search_ypz_tv_event);
		ypz_dept = findViewById(R.id.search_ypz_tv_dept);
		// 补正
		search_bzcl_ll = findViewById(R.id.search_bzcl_ll);
		bzcl_no = findViewById(R.id.search_bzcl_et_no);
		bzcl_state = findViewById(R.id.search_bzcl_tv_state);
		bzcl_create_time = findViewById(R.id.search_bzcl_tv_create_time);
		bzcl_event = findViewById(R.id.search_bzcl_tv_event);
		bzcl_dept = findViewById(R.id.search_bzcl_tv_dept);

	}

	// 未提交——修改
	public void xiugai(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent(SearchResultActivity.this, ApplyFormActivity.class);
		intent.putExtra("processkey", processkey);
		intent.putExtra("insId", insId);
		intent.putExtra("businessdep", businessdep);
		intent.putExtra("sonleveldep", sonleveldep);
		intent.putExtra("flag", "xg");
		startActivity(intent);
	}

	// 删除
	public void delete(View v) {
		// The double-click guard sits inside the confirm handler, not before the dialog, so
		// repeated taps on the delete view can open several dialogs, while confirming twice
		// quickly sends one request.
		new AlertDialog.Builder(this).setTitle("提示信息").setIcon(R.drawable.logo)
				.setMessage("申请编号为:" + runnumber + "\n您确认要删除此项申请么?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (CommonUtils.isFastDoubleClick()) {
							return;
						}
						// 提交 给服务器返回的数据
						U.get(U.HOST + "/mpt/mptdelflowins?insId=" + insId + "&processKey="
								+ processkey + "&businessDep=" + businessdep, new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										// Only a response body equal to "success" gives feedback:
										// a toast and the "未提交" section set to GONE. Any other
										// body leaves the screen unchanged with no message.
										if (responseInfo.result.equals("success")) {
											U.toast(SearchResultActivity.this, "删除成功");
											search_wtj_ll.setVisibility(View.GONE);
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										U.showNetErr(SearchResultActivity.this);
									}
								});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	// 材料规格单
	public void clgzd(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// Opens MaterialGZDActivity at once with the number, received time, department and event
		// name; no request is made from here.
		Intent intent = new Intent(SearchResultActivity.this, MaterialGZDActivity.class);
		intent.putExtra("runnumber", runnumber);
		intent.putExtra("receviedTime", receviedTime);
		intent.putExtra("department_name", department_name);
		intent.putExtra("aeaaName", aeaaName);
		startActivity(intent);
	}

	// 待审核——收取材料的方式
	public void getMethod(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// The outer try only covers building the path and calling U.get; exceptions thrown later
		// inside the callback are caught by the inner try.
		try {
			U.get(U.HOST + "/mpt/mptselgain?insId=" + insId + "&processKey=" + processkey
					+ "&opt=get", new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// The check is for the four-character text "null", not a Java null, so
							// an empty or differently shaped body goes on to JSON parsing.
							if (result.equals("null")) {
								U.toast(SearchResultActivity.this, "内容为空");
							} else {
								try {
									JSONObject obj = new JSONObject(result);
									// getString throws when a key is absent, so all seven keys
									// must be present even when gain_type is not "post". Any
									// missing key drops into the catch below, and no activity
									// opens.
									String gain_type = obj.getString("gain_type");
									String post_person = obj.getString("post_person");
									String post_phone = obj.getString("post_phone");
									String post_fix_phone = obj.getString("post_fix_phone");
									String post_address = obj.getString("post_address");
									String post_apply_content = obj.getString("post_apply_content");
									String post_postcode = obj.getString("post_postcode");
									// Only the exact value "post" opens PostGetMethodActivity with
									// the postal details; every other gain_type opens
									// NormalGetMethodActivity with just the type and the two ids.
									if (gain_type.equals("post")) {
										Intent intent = new Intent(SearchResultActivity.this,
												PostGetMethodActivity.class);
										intent.putExtra("gain_type", gain_type);
										intent.putExtra("post_person", post_person);
										intent.putExtra("post_phone", post_phone);
										intent.putExtra("post_fix_phone", post_fix_phone);
										intent.putExtra("post_address", post_address);
										intent.putExtra("post_apply_content", post_apply_content);
										intent.putExtra("post_postcode", post_postcode);
										intent.putExtra("insId", insId);
										intent.putExtra("processKey", processkey);
										startActivity(intent);
									} else {
										Intent intent = new Intent(SearchResultActivity.this,
												NormalGetMethodActivity.class);
										intent.putExtra("gain_type", gain_type);
										intent.putExtra("insId", insId);
										intent.putExtra("processKey", processkey);
										startActivity(intent);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							U.showNetErr(SearchResultActivity.this);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 待审核——咨询
	public void zixun(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		U.get(U.HOST + "/mpt/mtpOnlineQuestionApply?processkey=" + processkey + "&isIndex=N",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							// The body is read into a Map with Jackson 1.x. Values are cast to
							// String, so a non-string processname or department_id throws
							// ClassCastException, caught below, and nothing opens. A key that is
							// absent gives null and the activity still opens.
							ObjectMapper om = new ObjectMapper();
							Map<String, Object> objMap = om.readValue(result, new TypeReference<Map<String, Object>>() {
							});
							String processname = (String) objMap.get("processname");
							Intent intent = new Intent(SearchResultActivity.this, ZiXunActivity.class);
							intent.putExtra("processname", processname);
							// dept comes from the local department_name field, while department_id
							// is taken from the server response.
							intent.putExtra("dept", department_name);
							intent.putExtra("processkey", processkey);
							intent.putExtra("department_id", (String) objMap.get("department_id"));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(SearchResultActivity.this);
					}
				});
	}

	// 待审核——撤销申请
	public void chexiao(View v) {
		// Works like delete but calls the mptrepealFlowIns path; on "success" it hides the "待审核"
		// section instead of the "未提交" one.
		new AlertDialog.Builder(this).setTitle("提示信息").setIcon(R.drawable.logo)
				.setMessage("申请编号为:" + runnumber + "\n您确认要撤销此项申请么?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (CommonUtils.isFastDoubleClick()) {
							return;
						}
						U.get(U.HOST + "/mpt/mptrepealFlowIns?insId=" + insId + "&processKey="
								+ processkey + "&businessDep=" + businessdep, new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										if (responseInfo.result.equals("success")) {
											U.toast(SearchResultActivity.this, "撤销成功");
											search_dsh_ll.setVisibility(View.GONE);
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										U.showNetErr(SearchResultActivity.this);
									}
								});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	// 待收费
	public void shoufei(View v) {
		// The span indices mark exactly the address: the text before it is 12 characters, a
		// newline and a 3-character label, so the address starts at 16. The address is 25
		// characters long, so it ends at 41. Changing either the message text or url means both
		// numbers must be recounted.
		SpannableString ss = new SpannableString("请您到下面的网站进行缴费\n网址:http://www.hljzwzx.gov.cn");
		ss.setSpan(new URLSpan(url), 16, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		AlertDialog.Builder b = new AlertDialog.Builder(SearchResultActivity.this);
		b.setIcon(R.drawable.logo);
		b.setTitle("提示信息");
		b.setMessage(ss);

		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming hands url to whatever app handles ACTION_VIEW for it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});

		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		b.create().show();
	}

	// 正在办理——查看流程
	public void cklc(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// The parameter is spelled insid here, and the raw response body is passed to
		// LiuChengActivity unparsed under "result".
		U.get(U.HOST + "/mpt/mptcklc?insid=" + insId, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					Intent intent = new Intent(SearchResultActivity.this, LiuChengActivity.class);
					intent.putExtra("result", result);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(SearchResultActivity.this);
			}
		});
	}

	// 正在办理——受理告知单
	public void slgzd(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// Note the extra key "insid" in lower case here, whereas bypzgzd sends the same value as
		// "insId".
		Intent intent = new Intent(SearchResultActivity.this, SLGZDActivity.class);
		intent.putExtra("department_name", department_name);
		intent.putExtra("runnumber", runnumber);
		intent.putExtra("startTime", startTime);
		intent.putExtra("aeaaName", aeaaName);
		intent.putExtra("appPersonName", appPersonName);
		intent.putExtra("processKey", processkey);
		intent.putExtra("acceptPeriod", acceptPeriod);
		intent.putExtra("insid", insId);
		startActivity(intent);
	}

	// 正在办理——公示
	public void gongshi(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// Unlike cklc, there is no try around the callback body, and the response body is
		// forwarded unparsed under "result" to GongShiActivity.
		U.get(
				U.HOST + "/mpt/mptpublicFile?insId=" + insId + "&processKey=" + processkey + "&runnumber=" + runnumber,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Intent intent = new Intent(SearchResultActivity.this, GongShiActivity.class);
						intent.putExtra("result", result);
						startActivity(intent);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(SearchResultActivity.this);
					}
				});
	}

	// 不予批准——不予批准告知单
	public void bypzgzd(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// Sends the same fields as slgzd to BYPZGZDActivity, except that the instance id uses the
		// key "insId".
		Intent intent = new Intent(SearchResultActivity.this, BYPZGZDActivity.class);
		intent.putExtra("department_name", department_name);
		intent.putExtra("runnumber", runnumber);
		intent.putExtra("startTime", startTime);
		intent.putExtra("aeaaName", aeaaName);
		intent.putExtra("appPersonName", appPersonName);
		intent.putExtra("insId", insId);
		intent.putExtra("processKey", processkey);
		intent.putExtra("acceptPeriod", acceptPeriod);
		startActivity(intent);
	}

	//不予批准——投诉
	public void tousu(View v){
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// parentId is sent with an empty value. Only department_id is taken from the JSON reply;
		// if it is missing, getString throws and TouSuActivity does not open.
		U.get(U.HOST + "/mpt/mptcreate?isIndex=N&processKey=" + processkey + "&parentId=",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(result);
							String departmentid = obj.getString("department_id");
							Intent intent = new Intent(SearchResultActivity.this, TouSuActivity.class);
							intent.putExtra("runnumber", runnumber);
							intent.putExtra("aeaaName", aeaaName);
							intent.putExtra("department_id", departmentid);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(SearchResultActivity.this);
					}
				});
	}
	//不予批准——评议
	public void pingyi(View v){
		if(CommonUtils.isFastDoubleClick()){
			return;
		}
		// The second parameter is U.APPPERONID, taken as it stands, not a field of this activity.
		U.get(U.HOST+"/mpt/mptcouncilcx?insid="+insId+"&userid="+U.APPPERONID,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result =responseInfo.result;
						// The body is compared with the text "null" only; any other body,
						// including an empty one, opens PYActivity with the fields shown. On
						// "null" nothing happens and no message is shown.
						if(!result.equals("null")){
							Intent intent = new Intent(SearchResultActivity.this,PYActivity.class);
							intent.putExtra("runnumber", runnumber);
							intent.putExtra("createtime", createtime);
							intent.putExtra("department_name", department_name);
							intent.putExtra("aeaaName", aeaaName);
							intent.putExtra("insState", insState);
							intent.putExtra("insId", insId);
							startActivity(intent);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(SearchResultActivity.this);
					}
				});
		
	}
	//补正——修改申请
	public void buzhengxg(View v){
		if(CommonUtils.isFastDoubleClick()){
			return;
		}
		// Fetches reason and nodeName first so ApplyFormActivity opens in "bzxg" mode with them. A
		// reply missing either key is caught below and nothing opens.
		U.get(U.HOST +"/mpt/mptcxsupply?insid="+insId,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result =responseInfo.result;
				try {
					JSONObject obj = new JSONObject(result);
					String reason = obj.getString("reason");
					String nodeName = obj.getString("nodeName");
					Intent intent = new Intent(SearchResultActivity.this,ApplyFormActivity.class);
					intent.putExtra("processkey", processkey);
					intent.putExtra("insId", insId);
					intent.putExtra("businessdep", businessdep);
					intent.putExtra("sonleveldep", sonleveldep);
					intent.putExtra("reason", reason);
					intent.putExtra("flag", "bzxg");
					intent.putExtra("nodeName", nodeName);
					intent.putExtra("runnumber", runnumber);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(SearchResultActivity.this);
			}
		});
	}
	// 补正——补正提交
	public void buzhengtj(View v) {
		AlertDialog.Builder b = new AlertDialog.Builder(SearchResultActivity.this);
		b.setIcon(R.drawable.logo);
		b.setTitle("提示信息");
		b.setMessage("您确定要提交补正材料吗？");

		// In this dialog the positive button is labelled "取消" and only dismisses it, while the
		// negative button is labelled "确认" and sends the request.
		b.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			}
		});

		b.setNegativeButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				// Uses snodeName, the only method that needs that extra, along with insId and
				// processkey under the names flowinsid and flowkey.
				U.get(U.HOST + "/mpt/mptsupplytj?nodename=" + snodeName + "&flowinsid=" + insId
						+ "&flowkey=" + processkey, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// Here success is the body "true", not "success" as in delete and
								// chexiao. Only then is the "补正" section hidden; any other body
								// leaves it shown with no message.
								if (responseInfo.result.equals("true")) {
									search_bzcl_ll.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								U.showNetErr(SearchResultActivity.this);
							}
						});
			}
		});

		b.create().show();

	}
}
