/*
 * Fetches the same seven per-state counts as the apply screen and draws them as a pie chart. If
 * every count is "0" it shows a message instead. The renderer is built once with one color per
 * state. The dataset pairs each parsed count with a label by position, so the values array, the
 * label array and the colors array must all keep the same order. Tapping a slice shows its count
 * in a toast.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.U;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.json.JSONObject;

/**
 * 我的统计界面
 * 
 * 
 */
public class MyTongJiActivity extends Activity {

	private TitleBar titleBar;
	private LinearLayout tongji_ll;

	/**
	 * Parsed counts, in the same order they are placed into the chart's values array.
	 */
	private double wtj1, zzbl1, sf1, bypz1, dsl1, pz1, bz1;

	private GraphicalView mChartView;

	/**
	 * One color per slice: index i colors the slice built from values[i], so 未提交 is red and 补正 is
	 * light gray.
	 */
	private int[] colors = new int[] { Color.RED, Color.BLUE, Color.GREEN,
			Color.MAGENTA, Color.BLACK, Color.CYAN, Color.LTGRAY };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytongji);
		titleBar = findViewById(R.id.tongji_title_bar);
		titleBar.setTitle("我的统计");

		tongji_ll = findViewById(R.id.tongji_ll);
		// Built before the request so the callback can hand this same instance to the chart.
		final DefaultRenderer renderer = buildCategoryRenderer(colors);
		renderer.setChartTitleTextSize(20);

		// 请求数据接口
		U.get(U.HOST + "/mpt/appinfo?userid="
				+ U.APPPERONID, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject o1 = new JSONObject(result);
					
					String o1_wtj = o1.getString("wtj");
					String o1_zzbl = o1.getString("zzbl");
					String o1_sf = o1.getString("sf");
					String o1_dsh = o1.getString("dsh");
					String o1_bypz = o1.getString("bypz");
					String o1_bz = o1.getString("bz");
					String o1_pz = o1.getString("pz");
					// Compares the raw strings: when all seven equal "0", a message is shown
					// instead of a chart.
					if (o1_wtj.equals("0") && o1_zzbl.equals("0")
							&& o1_sf.equals("0") && o1_dsh.equals("0")
							&& o1_bypz.equals("0") && o1_pz.equals("0")
							&& o1_bz.equals("0")) {
						// 显示无申请
						TextView tv_warning = new TextView(
								MyTongJiActivity.this);
						tv_warning.setText("您还没有任何申请");
						tv_warning.setGravity(Gravity.CENTER);
						tv_warning.setTextSize(16);
						tv_warning.setTextColor(Color.parseColor("#2196f3"));
						tongji_ll.setGravity(Gravity.CENTER);
						tongji_ll.addView(tv_warning);
					} else {
						// 说明有统计，加载PieChartView
						wtj1 = Double.parseDouble(o1_wtj);
						zzbl1 = Double.parseDouble(o1_zzbl);
						sf1 = Double.parseDouble(o1_sf);
						bypz1 = Double.parseDouble(o1_bypz);
						dsl1 = Double.parseDouble(o1_dsh);
						pz1 = Double.parseDouble(o1_pz);
						bz1 = Double.parseDouble(o1_bz);

						// The order must match both the labels in buildCategoryDataset and the
						// colors array: wtj, zzbl, sf, bypz, dsh, pz, bz.
						double[] values = { wtj1, zzbl1, sf1, bypz1, dsl1,
								pz1, bz1 };

						mChartView = ChartFactory.getPieChartView(
								MyTongJiActivity.this, buildCategoryDataset(
										"Project budget", values), renderer);
						tongji_ll
								.addView(mChartView, new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));

						mChartView.setOnClickListener(new View.OnClickListener() {

							@Override
							@SuppressLint("ShowToast")
							public void onClick(View v) {
								// 获取点击的模块
								SeriesSelection seriesSelection = mChartView
										.getCurrentSeriesAndPoint();
								// getCurrentSeriesAndPoint returns null when the tap misses every
								// slice. A tap on a slice holding 3 shows "还有3.0个", because the
								// double is concatenated as is.
								if (seriesSelection == null) {
									Toast.makeText(MyTongJiActivity.this,
											"没有点击在饼状图上", Toast.LENGTH_SHORT)
											.show();
								} else {
									// 显示toast
									Toast.makeText(
											MyTongJiActivity.this,
											"还有"
													+ seriesSelection.getValue()
													+ "个", Toast.LENGTH_SHORT)
											.show();
								}
							}

						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(MyTongJiActivity.this);
			}
		});
	}

	/**
	 * Adds one SimpleSeriesRenderer per color, in array order. Clicks are enabled so that
	 * getCurrentSeriesAndPoint can report taps, while the legend, panning and zooming are all off.
	 */
	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setLabelsTextSize(20);
		renderer.setLabelsColor(Color.parseColor("#4d4d4d"));
		renderer.setShowLegend(false);
		renderer.setClickEnabled(true);
		renderer.getSelectableBuffer();
		renderer.setPanEnabled(false);
		renderer.setZoomButtonsVisible(false);
		renderer.setZoomEnabled(false);// 禁止缩放
		renderer.setSelectableBuffer(renderer.getSelectableBuffer());
		int[] margins = { 20, 30, 25, 0 }; // top, left, bottom, right
		renderer.setMargins(margins);
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * 设置数值
	 * 
	 * @param title 数据集标题
	 * @param values 各状态的数量
	 * @return 饼状图数据集
	 */
	protected CategorySeries buildCategoryDataset(String title, double[] values) {
		// Pairs each value with the label at the same index, so values[2] = 4.0 becomes a 待收费
		// slice of size 4. More than seven values would overrun ss and throw
		// ArrayIndexOutOfBoundsException.
		CategorySeries series = new CategorySeries(title);
		String[] ss = { "未提交", "正在办理", "待收费", "不予批准", "待受理", "已批准", "补正" };
		int k = 0;
		for (double value : values) {
			series.add(ss[k], value);
			k++;
		}
		return series;
	}

}
