/*
 * Collects one rating form for the instance passed in by the launching Intent. onCreate calls
 * initView to bind every view field. It then shows the instance's details and sets six RadioGroup
 * listeners, each storing a score string in its own field. Two of the groups also switch a
 * free-text EditText on or off. submit checks that all six scores are set, builds a GET query from
 * them and three trimmed texts, and passes it with a RequestCallBack to U.get. A response whose
 * "msg" is "1" finishes the screen and sends the action broadcast.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONObject;


/**
 * 评议页面
 * 参数：user_id,pyInsid,py_bwzsm,py_spxl,py_content,py_other_describe,
 *      py_sfczlzwt,py_sbgcsffs,py_fwtd,py_gzdwzx,py_sbgczbzclcs
 */
@SuppressLint("ResourceAsColor")
public class PYActivity extends Activity {

	/**
	 * Read from the "insId" extra and sent as pyInsid; if the extra is absent this is null, and
	 * StringBuilder.append then writes the text "null" into the query.
	 */
	private String insId;// 实例ID
	private TitleBar titleBar;
	// 创建时间
	private TextView tv_cjsj;
	// 事项名称
	private TextView tv_sxmc;
	// 受理状态
	private TextView tv_slzt;
	// 未解决问题
	private EditText et_sbgcz_question;
	private EditText et_ycxgzd_question;
	// 其他描述
	private EditText et_other_miaoshu;
	// 申报过程是否存在廉政问题
	private RadioGroup rg_lzwt;
	// 申报过程是否繁琐
	private RadioGroup rg_sffs;
	// 审批效率
	private RadioGroup rg_spxl;
	// 服务态度
	private RadioGroup rg_fwtd;
	// 是否明确
	private RadioGroup rg_sfmq;
	// 补正材料次数
	private RadioGroup rg_bzclcs;
	/**
	 * Labels above the two question fields; their color tracks whether the field is enabled:
	 * #999999 at start or gray_font_color when disabled, #666666 when enabled.
	 */
	private TextView tv_ycxfzdsfmq,tv_sbgczczdwt;

	/**
	 * Score strings written only by the radio listeners; an empty string means no choice yet,
	 * which submit treats as missing. For example, checking rb_spxl_g sets spxl to "10".
	 */
	private String spxl = "", fwtd = "", sfmq = "", bzclcs = "", sffs = "",
			lzwt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_pingyi);
		initView();
		// Both question fields start disabled with gray labels, the same state the listeners
		// restore for every choice except rb_fsmq_bmq and rb_sffs_s.
		tv_sbgczczdwt.setTextColor(Color.parseColor("#999999"));
		tv_ycxfzdsfmq.setTextColor(Color.parseColor("#999999"));

		et_sbgcz_question.setEnabled(false);
		et_ycxgzd_question.setEnabled(false);

		Intent intent = getIntent();
		insId = intent.getStringExtra("insId");
		String cjsj = intent.getStringExtra("createtime");
		String slzt = intent.getStringExtra("insState");
		String sxmc = intent.getStringExtra("aeaaName");

		tv_cjsj.setText(cjsj);
		tv_slzt.setText(slzt);
		tv_sxmc.setText(sxmc);

		// Each listener writes only its own field, and the default branch leaves the earlier
		// value, so an unmatched id never clears a score already chosen.
		rg_spxl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_spxl_g:
					spxl = "10";
					break;
				case R.id.rb_spxl_z:
					spxl = "5";
					break;
				case R.id.rb_spxl_d:
					spxl = "0";
					break;
				default:
					break;
				}
			}
		});
		rg_fwtd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_fwtd_g:
					fwtd = "10";
					break;
				case R.id.rb_fwtd_z:
					fwtd = "5";
					break;
				case R.id.rb_fwtd_d:
					fwtd = "0";
					break;
				default:
					break;
				}
			}
		});
		rg_sfmq.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing rb_fsmq_mq or rb_fsmq_jmq also clears the question text, so text typed
				// while rb_fsmq_bmq was checked is not sent as py_bwzsm; sfmq takes "20", "10" or
				// "0".
				switch (checkedId) {
				case R.id.rb_fsmq_mq:
					sfmq = "20";
					et_ycxgzd_question.setEnabled(false);
					tv_ycxfzdsfmq.setTextColor(getResources().getColor(R.color.gray_font_color));
					et_ycxgzd_question.setText("");
					break;
				case R.id.rb_fsmq_jmq:
					sfmq = "10";
					et_ycxgzd_question.setEnabled(false);
					tv_ycxfzdsfmq.setTextColor(getResources().getColor(R.color.gray_font_color));
					et_ycxgzd_question.setText("");
					break;
				case R.id.rb_fsmq_bmq:
					sfmq = "0";
					et_ycxgzd_question.setEnabled(true);
					tv_ycxfzdsfmq.setTextColor(Color.parseColor("#666666"));
					break;
				default:
					break;
				}
			}
		});
		// Maps the four choices to falling scores: 0 gives "20", 1 gives "10", 2 gives "5" and
		// more gives "0".
		rg_bzclcs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_bzclcs_0:
					bzclcs = "20";
					break;
				case R.id.rb_bzclcs_1:
					bzclcs = "10";
					break;
				case R.id.rb_bzclcs_2:
					bzclcs = "5";
					break;
				case R.id.rb_bzclcs_more:
					bzclcs = "0";
					break;
				default:
					break;
				}
			}
		});
		rg_sffs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// sffs has only two values, "30" or "0"; only "0" enables et_sbgcz_question, whose
				// trimmed text submit sends as py_content.
				switch (checkedId) {
				case R.id.rb_sffs_f:
					sffs = "30";
					et_sbgcz_question.setEnabled(false);
					tv_sbgczczdwt.setTextColor(getResources().getColor(R.color.gray_font_color));
					et_sbgcz_question.setText("");
					break;
				case R.id.rb_sffs_s:
					sffs = "0";
					et_sbgcz_question.setEnabled(true);
					tv_sbgczczdwt.setTextColor(Color.parseColor("#666666"));
					break;
				default:
					break;
				}
			}
		});
		rg_lzwt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Here the first button rb_lzwt_s gives the low score "0" and rb_lzwt_f gives
				// "10".
				switch (checkedId) {
				case R.id.rb_lzwt_s:
					lzwt = "0";
					break;
				case R.id.rb_lzwt_f:
					lzwt = "10";
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Fills every view field that onCreate and the listeners use, so it must run right after
	 * setContentView and before any of them; et_ycxgzd_question is bound to the id
	 * new_pingyi_tv_question.
	 */
	public void initView() {
		titleBar = findViewById(R.id.new_pingyi_titlebar);
		titleBar.setTitle("网上评议");

		tv_cjsj = findViewById(R.id.new_pingyi_tv_create_time);
		tv_sxmc = findViewById(R.id.new_pingyi_tv_event_name);
		tv_slzt = findViewById(R.id.new_pingyi_tv_state);
		// 其他描述
		et_other_miaoshu = findViewById(R.id.new_pingyi_et_other_miaoshu);
		// 申报过程中存在的问题
		et_sbgcz_question = findViewById(R.id.new_pingyi_et_sqgcz_question);
		// 一次性告知单存在的问题
		et_ycxgzd_question = findViewById(R.id.new_pingyi_tv_question);
		// 审批效率
		rg_spxl = findViewById(R.id.rg_spxl);
		// 补正材料次数
		rg_bzclcs = findViewById(R.id.rg_bzclcs);
		// 服务态度
		rg_fwtd = findViewById(R.id.rg_fwtd);
		// 是否存在廉政问题
		rg_lzwt = findViewById(R.id.rg_lzwt);
		// 申报过程是否繁琐
		rg_sffs = findViewById(R.id.rg_sffs);
		// 是否明确
		rg_sfmq = findViewById(R.id.rg_fsmq);
		tv_ycxfzdsfmq=findViewById(R.id.tv_ycxfzdsfmq);
		tv_sbgczczdwt=findViewById(R.id.tv_sbgczczdwt);
	}

	public void submit(View view) {
		// 防止重复点击
		if (CommonUtils.isFastDoubleClick()) {
			// A call that CommonUtils flags as a fast double click returns here before anything is
			// read or sent.
			return;
		}
		// 未解决问题
		String bwzsm = et_ycxgzd_question.getText().toString().trim();
		// 审批效率
		String py_spxl = spxl;
		// 未解决问题
		String py_content = et_sbgcz_question.getText().toString().trim();
		// 其他描述
		String py_other_describe = et_other_miaoshu.getText().toString().trim();
		// 是否存在廉政问题
		String py_sfczlzwt = lzwt;
		// 申报过程是否繁琐
		String py_sbgcsffs = sffs;
		// 服务态度
		String py_fwtd = fwtd;
		// 一次性告知单是否明确
		String py_gzdwzx = sfmq;
		// 补正材料次数
		String py_sbgczbzclcs = bzclcs;

		// Checks run in this order and stop at the first empty score, so one tap shows at most one
		// prompt; the three free texts may be empty and are not checked.
		if (TextUtils.isEmpty(py_spxl)) {
			U.toast(this, "请为审批效率打分");
		} else if (TextUtils.isEmpty(py_fwtd)) {
			U.toast(this, "请为服务态度打分");
		} else if (TextUtils.isEmpty(py_gzdwzx)) {
			U.toast(this, "请为一次性告知单是否明确打分");
		} else if (TextUtils.isEmpty(py_sbgczbzclcs)) {
			U.toast(this, "请为申报过程中补正材料次数打分");
		} else if (TextUtils.isEmpty(py_sbgcsffs)) {
			U.toast(this, "请为申报过程是否繁琐打分");
		} else if (TextUtils.isEmpty(py_sfczlzwt)) {
			U.toast(this, "请为是否存在廉政问题打分");
		} else {
			// Parameter names must match those listed in the class comment. The trimmed free text
			// is URL-encoded; the other values are appended as held.
			StringBuilder sb = new StringBuilder();
			// With spxl "10" and fwtd "5" chosen, the query holds "&py_spxl=10" and "&py_fwtd=5";
			// the empty free texts encode to empty values such as "&py_bwzsm=".
			sb.append(U.HOST);
			sb.append("/mpc/subCouncil");
			sb.append("?user_id=");
			sb.append(U.USER_ID);
			sb.append("&pyInsid=");
			sb.append(insId);
			sb.append("&py_bwzsm=");
			sb.append(Uri.encode(bwzsm));
			sb.append("&py_spxl=");
			sb.append(py_spxl);
			sb.append("&py_content=");
			sb.append(Uri.encode(py_content));
			sb.append("&py_other_describe=");
			sb.append(Uri.encode(py_other_describe));
			sb.append("&py_sfczlzwt=");
			sb.append(py_sfczlzwt);
			sb.append("&py_sbgcsffs=");
			sb.append(py_sbgcsffs);
			sb.append("&py_fwtd=");
			sb.append(py_fwtd);
			sb.append("&py_gzdwzx=");
			sb.append(py_gzdwzx);
			sb.append("&py_sbgczbzclcs=");
			sb.append(py_sbgczbzclcs);
			sb.append("&py_shenhe_time=");

			// The result comes back through the xUtils RequestCallBack below: onSuccess gets the
			// body, onFailure the HttpException.
			U.get(sb.toString(), new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						// A body that is not JSON, or that lacks a "msg" key, throws into the
						// catch; the catch only prints the trace, so no message appears and the
						// form stays open.
						JSONObject data = new JSONObject(result);
						String msg = data.getString("msg");
						// Only the exact string "1" counts as success; any other msg leaves the
						// form open so it can be sent again.
						if (msg.equals("1")) {
							U.toast(PYActivity.this, "评议成功");
							// finish() only marks the activity to close, so the broadcast built on
							// the next lines is still sent; it carries the action and no extras.
							finish();
							// 发送广播
							Intent intent = new Intent();
							intent.setAction("net.wisdom.dxalzwt.action.PINGYI_ACTION");
							sendBroadcast(intent);
						} else {
							U.toast(PYActivity.this, "评议失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Covers request failures that xUtils reports instead of a body; the form and
					// its scores stay as they were.
					U.showNetErr(PYActivity.this);
				}
			});
		}

	}
}
