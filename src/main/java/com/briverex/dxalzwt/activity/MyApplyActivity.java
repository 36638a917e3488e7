/*
 * Shows how many of the user's applications sit in each of seven states, taken from the
 * /mpt/appinfo endpoint for U.APPPERONID. The counts are fetched once in onCreate. They are
 * fetched again each time the BZCL broadcast arrives while the screen exists, because the receiver
 * is registered in onCreate and removed in onDestroy. Each count is kept as a string field. Each
 * category button compares its count with "0" to choose between an empty-state toast and that
 * state's list screen.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONObject;

/**
 * 我的申报activity
 * 
 */
public class MyApplyActivity extends Activity {

	private TitleBar titleBar;
	private TextView tv_bypz;
	private TextView tv_bzcl;
	private TextView tv_dsf;
	private TextView tv_dsh;
	private TextView tv_wtj;
	private TextView tv_ypz;
	private TextView tv_zzbl;

	/**
	 * Counts start at "0", so every category button shows the empty toast until a server reply has
	 * been parsed.
	 */
	private String zzbl = "0";
	private String sf = "0";
	private String dsl = "0";
	private String bypz = "0";
	private String pz = "0";
	private String wtj = "0";
	private String bz = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shenbao);
		// Adds this activity to the CloseApplyActivity.closeApplyActivitys list, not to
		// ActivityUtil.activities as the other screens here do.
		CloseApplyActivity.closeApplyActivitys.add(MyApplyActivity.this);
		titleBar = findViewById(R.id.my_shenbao_title_bar);
		titleBar.setTitle("我的申报");

		tv_bypz = findViewById(R.id.my_shenbao_tv_bypz);
		tv_bzcl = findViewById(R.id.my_shenbao_tv_bzcl);
		tv_dsf = findViewById(R.id.my_shenbao_tv_dsf);
		tv_dsh = findViewById(R.id.my_shenbao_tv_dsh);
		tv_wtj = findViewById(R.id.my_shenbao_tv_wtj);
		tv_ypz = findViewById(R.id.my_shenbao_tv_ypz);
		tv_zzbl = findViewById(R.id.my_shenbao_tv_zzbl);

		// 设置数据
		tv_bypz.setText(bypz);
		tv_bzcl.setText(bz);
		tv_dsf.setText(sf);
		tv_dsh.setText(dsl);
		tv_wtj.setText(wtj);
		tv_ypz.setText(pz);
		tv_zzbl.setText(zzbl);

		// 请求数据查询接口
		U.get(U.HOST + "/mpt/appinfo?userid="
				+ U.APPPERONID, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// A literal "null" body would make new JSONObject throw, so it gets a toast
				// instead.
				if (result.equals("null")) {
					U.toast(MyApplyActivity.this, "结果为空");
				} else {
					try {
						// All seven keys must be present. If one is missing, getString throws
						// before any field is assigned, so the fields and views keep their
						// previous values.
						JSONObject o1 = new JSONObject(result);
						String o1_wtj = o1.getString("wtj");
						String o1_zzbl = o1.getString("zzbl");
						String o1_sf = o1.getString("sf");
						String o1_dsh = o1.getString("dsh");
						String o1_bypz = o1.getString("bypz");
						String o1_bz = o1.getString("bz");
						String o1_pz = o1.getString("pz");

						wtj = o1_wtj;
						zzbl = o1_zzbl;
						sf = o1_sf;
						// The server's dsh count is stored in dsl and shown in tv_dsh. Likewise bz
						// goes to tv_bzcl, pz to tv_ypz and sf to tv_dsf.
						dsl = o1_dsh;
						bypz = o1_bypz;
						bz = o1_bz;
						pz = o1_pz;

						tv_bypz.setText(bypz);
						tv_bzcl.setText(bz);
						tv_dsf.setText(sf);
						tv_dsh.setText(dsl);
						tv_wtj.setText(wtj);
						tv_ypz.setText(pz);
						tv_zzbl.setText(zzbl);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(MyApplyActivity.this);
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.wisdom.dxalzwt.action.BZCL_ACTION");
		// The receiver field is set when the activity object is constructed, before onCreate runs,
		// so it is non-null here.
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Refreshes the counts whenever the BZCL action is broadcast while this activity is
	 * registered.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"net.wisdom.dxalzwt.action.BZCL_ACTION")) {
				// 重新刷新当前界面数据
				refreshListView();
			}
		}

		// Repeats the onCreate request and parsing step for step, writing into the outer
		// activity's fields and views.
		private void refreshListView() {
			// 请求数据查询接口
			U.get(U.HOST + "/mpt/appinfo?userid="
					+ U.APPPERONID, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					if (result.equals("null")) {
						U.toast(MyApplyActivity.this, "结果为空");
					} else {
						try {
							JSONObject o1 = new JSONObject(result);
							String o1_wtj = o1.getString("wtj");
							String o1_zzbl = o1.getString("zzbl");
							String o1_sf = o1.getString("sf");
							String o1_dsh = o1.getString("dsh");
							String o1_bypz = o1.getString("bypz");
							String o1_bz = o1.getString("bz");
							String o1_pz = o1.getString("pz");

							wtj = o1_wtj;
							zzbl = o1_zzbl;
							sf = o1_sf;
							dsl = o1_dsh;
							bypz = o1_bypz;
							bz = o1_bz;
							pz = o1_pz;

							tv_bypz.setText(bypz);
							tv_bzcl.setText(bz);
							tv_dsf.setText(sf);
							tv_dsh.setText(dsl);
							tv_wtj.setText(wtj);
							tv_ypz.setText(pz);
							tv_zzbl.setText(zzbl);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					U.showNetErr(MyApplyActivity.this);
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册广播
		unregisterReceiver(receiver);
	}

	// 未提交
	public void wtj(View v) {
		// 防止快速点击
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// The check is textual: a count of "3" opens WTJActivity, and only exactly "0" shows the
		// empty toast. Any other string, such as "00", counts as nonzero.
		if (wtj.equals("0")) {
			U.toast(MyApplyActivity.this, "内容为空");
		} else {
			Intent intent = new Intent(MyApplyActivity.this, WTJActivity.class);
			startActivity(intent);
		}
	}

	// 待受理（待审核）
	public void dsh(View v) {
		// 防止快速点击
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// The pending-acceptance count is held in dsl even though the button and view are named
		// dsh.
		if (dsl.equals("0")) {
			U.toast(MyApplyActivity.this, "内容为空");
		} else {
			Intent intent = new Intent(MyApplyActivity.this, DSHActivity.class);
			startActivity(intent);
		}
	}

	// 待收费
	public void dsf(View v) {
		// 防止快速点击
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		if (sf.equals("0")) {
			U.toast(MyApplyActivity.this, "内容为空");
		} else {
			Intent intent = new Intent(MyApplyActivity.this, DSFActivity.class);
			startActivity(intent);
		}
	}

	// 正在办理
	public void zzbl(View v) {
		// 防止快速点击
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		if (zzbl.equals("0")) {
			U.toast(MyApplyActivity.this, "内容为空");
		} else {
			Intent intent = new Intent(MyApplyActivity.this, ZZBLActivity.class);
			startActivity(intent);
		}
	}

	// 补正材料
	public void bzcl(View v) {
		// 防止快速点击
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		if (bz.equals("0")) {
			U.toast(MyApplyActivity.this, "内容为空");
		} else {
			Intent intent = new Intent(MyApplyActivity.this, BZCLActivity.class);
			startActivity(intent);
		}
	}

	// 不予批准
	public void bypz(View v) {
		// 防止快速点击
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		if (bypz.equals("0")) {
			U.toast(MyApplyActivity.this, "内容为空");
		} else {
			Intent intent = new Intent(MyApplyActivity.this, BYPZActivity.class);
			startActivity(intent);
		}
	}

	// 已批准
	public void ypz(View v) {
		// 防止快速点击
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		if (pz.equals("0")) {
			U.toast(MyApplyActivity.this, "内容为空");
		} else {
			Intent intent = new Intent(MyApplyActivity.this, YPZActivity.class);
			startActivity(intent);
		}
	}

	// 进入统计功能
	public void tongji(View v) {
		// 防止快速点击
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// Opens statistics without checking any count, because MyTongJiActivity fetches and checks
		// the counts itself.
		Intent intent = new Intent(MyApplyActivity.this, MyTongJiActivity.class);
		startActivity(intent);
	}
}
