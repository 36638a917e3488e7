/*
 * Shows an acceptance notice for one application: the header texts come from intent extras, then
 * the activity fetches the form definition and saved values for the process and flow instance and
 * builds one table per form section. The response body carries field definitions, values and
 * counts separated by "#_#". Each values entry is keyed by a section name, which list_field
 * matches against the definition keys to choose that section's rows. Each row's widget is chosen
 * by the field's fieldsort. Each row also writes its flowkey and formsign into static fields on U.
 * A parse or layout error is printed and stops the building, but tables already added stay on
 * screen.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.U;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 受理告知单界面
 * 
 */
@SuppressLint("InflateParams")
public class SLGZDActivity extends Activity {
	/**
	 * Shared Jackson mapper for the three top-level parses; the checkbox and select branches
	 * create their own local mappers for option lists.
	 */
	private ObjectMapper mapper = new ObjectMapper();

	/**
	 * Field definitions: each map's key names a form section, and its list holds one map per field
	 * with keys such as fieldname, fieldsort, fieldsign, flowkey, formsign and sjzd.
	 */
	private List<Map<String, List<Map<String, String>>>> list_field; // 字段
	/**
	 * Saved values: each map's key names a section, and its inner map gives a field's value when
	 * looked up by that field's fieldsign.
	 */
	private List<Map<String, Map<String, Object>>> list_content; // 内容
	/**
	 * Parsed from the third response segment; if that segment is empty, no tables are built at
	 * all.
	 */
	private List<Map<String, Integer>> list_count; // 记录条数
	/**
	 * Receives the selectvalue of every checkbox option that is built, whether or not it is
	 * checked, so it grows by the option count on each checkbox row.
	 */
	private List<String> selectedValues = new ArrayList<String>();
	private LinearLayout ll_main;
	private LinearLayout ll_reason;
	private Intent intent;

	private String checked_value;

	/**
	 * Holds only the most recently built text field; each input, dateinput, numinput or textarea
	 * row replaces it.
	 */
	private EditText editText;
	private EditText et_reason;

	private TextView tv_tip;
	private TextView tv_cbdw;
	private TextView tv_no;
	private TextView tv_cnsj;
	private TextView tv_sqf;
	private TextView tv_slsj;
	private TitleBar titleBar;

	private String selectvalue;

	/**
	 * Like editText, this keeps only the last checkbox created across all checkbox rows.
	 */
	private CheckBox checkBox;
	private String json_value;

	private String reason;// 审批意见

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shou_li_gao_zhi_dan);
		ll_main = findViewById(R.id.ll_main);
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("业务受理告知单");

		tv_tip = findViewById(R.id.slgzd_tip);
		tv_cbdw = findViewById(R.id.slgzd_tv_cbdw);
		tv_sqf = findViewById(R.id.slgzd_tv_sqf);
		tv_no = findViewById(R.id.slgzd_tv_sqbh);
		tv_cnsj = findViewById(R.id.slgzd_tv_cnsx);
		tv_slsj = findViewById(R.id.slgzd_tv_slsj);
		Intent intent = getIntent();
		String aeaaName = intent.getStringExtra("aeaaName");
		final String insid = intent.getStringExtra("insid");
		String startTime = intent.getStringExtra("startTime");
		String runnumber = intent.getStringExtra("runnumber");
		String appPersonName = intent.getStringExtra("appPersonName");
		String departmentName = intent.getStringExtra("department_name");
		String processKey = intent.getStringExtra("processKey");
		String acceptPeriod = intent.getStringExtra("acceptPeriod");
		// String concatenation renders a missing extra as the text "null" inside the notice
		// sentence.
		tv_tip.setText("您（单位、个人）于" + startTime + "提交的关于《" + aeaaName + "》" + aeaaName + "申请。经审查，根据有关规定，现决定准予受理");
		tv_cbdw.setText(departmentName);
		// A missing acceptPeriod shows as zero working days instead of "null个工作日".
		if (acceptPeriod == null) {
			tv_cnsj.setText("0个工作日");
		} else {
			tv_cnsj.setText(acceptPeriod + "个工作日");
		}
		tv_no.setText(runnumber);
		tv_slsj.setText(startTime);
		tv_sqf.setText(appPersonName);
		// The callback receives the whole response body as one string; on success it fills the
		// tables, and on failure it only reports the error.
		U.get(U.HOST + "/mpt/seebasicform?processkey="
				+ processKey + "&flowinsid=" + insid,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result.toString();
						// A literal "[]" body means no form is available; the user is told, and
						// the activity closes without building anything.
						if (result.equals("[]")) {
							U
									.toast(SLGZDActivity.this,
											"您正在查看的审批事项当前处于梳理完善中建议您稍后访问");
							SLGZDActivity.this.finish();
						} else {
							try {
								// If the body has fewer than three segments, the indexing below
								// throws and the catch at the end leaves the screen without
								// tables. The fourth segment is optional and unused here.
								String[] resultStr = result.split("#_#");
								String jsonStr_field = resultStr[0].toString();
								String jsonStr_content = resultStr[1]
										.toString();
								String jsonStr_count = resultStr[2].toString();
								String jsonStr_ConcatInputName = resultStr.length > 3 ? resultStr[3]
										.toString() : "";
								// All three required segments must be non-empty; otherwise nothing
								// is parsed and the screen keeps only the header texts.
								if (!jsonStr_field.equals("")
										&& !jsonStr_content.equals("")
										&& !jsonStr_count.equals("")) {
									list_field = mapper
											.readValue(
													jsonStr_field,
													new TypeReference<List<Map<String, List<Map<String, String>>>>>() {
													});
									list_content = mapper
											.readValue(
													jsonStr_content,
													new TypeReference<List<Map<String, Map<String, Object>>>>() {
													});
									list_count = mapper
											.readValue(
													jsonStr_count,
													new TypeReference<List<Map<String, Integer>>>() {
													});

									// The outer loop walks each values entry and the inner loop
									// walks each section in it; every section becomes one
									// TableLayout, appended to ll_main in this order.
									for (int f = 0; f < list_content.size(); f++) {
										for (Map.Entry<String, Map<String, Object>> map : list_content
												.get(f).entrySet()) {
											// The section key is matched by list_field, called on
											// a fresh instance that uses no instance fields; if
											// nothing matches, the section becomes an empty table.
											String currentkey = map.getKey();
											Map<String, Object> currentMap = map
													.getValue();
											// 根据键获取字段
											List<Map<String, String>> list_field_current = new SLGZDActivity()
													.list_field(list_field,
															currentkey);
											// 创建表格布局
											TableLayout tab = new TableLayout(
													SLGZDActivity.this);
											// One params object serves both the table and every
											// row: full width, with the height wrapping the
											// content.
											TableLayout.LayoutParams params = new TableLayout.LayoutParams(
													TableLayout.LayoutParams.MATCH_PARENT,
													TableLayout.LayoutParams.WRAP_CONTENT);
											tab.setLayoutParams(params);
											tab.setGravity(Gravity.CENTER_VERTICAL);
											/**
											 * setStretchAllColumns(true)指定所有的列都是可以拉伸长度的，type是boolean
											 * setStretchAllColumns(int
											 * columnIndex)指定第columnIndex列是可以拉伸长度的
											 */
											tab.setStretchAllColumns(true);
											// Each field definition yields a row (label plus
											// widget) followed by a 1-pixel grey divider.
											for (int listline = 0; listline < list_field_current
													.size(); listline++) {

												Map<String, Object> item = new HashMap<String, Object>();
												TableRow row = new TableRow(
														SLGZDActivity.this); // 创建一个表行
												row.setLayoutParams(params);
												row.setGravity(Gravity.CENTER_VERTICAL);
												row.setPadding(0, 15, 0, 15);

												tab.addView(row);

												View view1 = new View(
														SLGZDActivity.this);
												view1.setBackgroundColor(Color
														.parseColor("#cccccc"));
												TableLayout.LayoutParams lineParams = new TableLayout.LayoutParams(
														TableLayout.LayoutParams.MATCH_PARENT,
														1);
												view1.setLayoutParams(lineParams);
												tab.addView(view1);
												// 要输出的主键，标题
												String fieldname = list_field_current
														.get(listline).get(
																"fieldname");
												// 要输出的值的类型
												String fieldSort = list_field_current
														.get(listline).get(
																"fieldsort");
												String fieldSign = list_field_current
														.get(listline).get(
																"fieldsign");
												String flowkey = list_field_current
														.get(listline).get(
																"flowkey");
												// flowkey and formsign are copied into static fields
												// on U just below; each row overwrites them, so
												// after building they hold the last row's values.
												String formsign = list_field_current
														.get(listline).get(
																"formsign");
												// FLOWKEY:流程标识 FORMSIGN:表单标识
												U.FLOWKEY = flowkey;
												U.FORMSIGN = formsign;
												// The label is inflated with no parent and given a
												// fixed width of 200 pixels so that labels line up
												// in the first column.
												TextView textView = (TextView) LayoutInflater
														.from(SLGZDActivity.this)
														.inflate(R.layout.textview,
																null);
												textView.setText(fieldname);
												textView.setWidth(200);
												row.addView(textView);

												// A null fieldsort throws and ends building through
												// the catch; an unrecognised value leaves the row
												// with only its label. Saved values are cast to
												// String, so a non-string value also throws.
												if (fieldSort.equals("input")) {
													editText = (EditText) LayoutInflater
															.from(SLGZDActivity.this)
															.inflate(R.layout.edittext,
																	null);
													editText.setSingleLine(true);
													row.addView(editText);
													editText.setText((String) currentMap
															.get(fieldSign));
												} else if (fieldSort
														.equals("dateinput")) {
													editText = (EditText) LayoutInflater
															.from(SLGZDActivity.this)
															.inflate(R.layout.edittext,
																	null);
													editText.setSingleLine(true);
													row.addView(editText);
													editText.setText((String) currentMap
															.get(fieldSign));
												} else if (fieldSort
														.equals("numinput")) {
													editText = (EditText) LayoutInflater
															.from(SLGZDActivity.this)
															.inflate(R.layout.edittext,
																	null);
													// DigitsKeyListener(false, true) rejects a sign but
													// allows a decimal point, so "12.5" can be typed but
													// "-3" cannot; it replaces the key listener that
													// setInputType set.
													editText.setInputType(InputType.TYPE_CLASS_NUMBER);
													DigitsKeyListener cn = new DigitsKeyListener(
															false, true); // 设置是否可以为负数
													editText.setKeyListener(cn);
													editText.setSingleLine(true);
													row.addView(editText);
													editText.setText((String) currentMap
															.get(fieldSign));
												} else if (fieldSort
														.equals("textarea")) {
													editText = (EditText) LayoutInflater
															.from(SLGZDActivity.this)
															.inflate(R.layout.edittext,
																	null);
													// textarea is the only text kind allowed to wrap
													// over several lines.
													editText.setSingleLine(false);
													row.addView(editText);
													editText.setText((String) currentMap
															.get(fieldSign));
												} else if (fieldSort
														.equals("checkbox")) {
													LinearLayout linearLayout = new LinearLayout(
															SLGZDActivity.this);
													linearLayout
															.setOrientation(LinearLayout.VERTICAL);
													// The saved checkbox value is a comma-separated list
													// of the checked options; a missing value makes
													// split throw and stops building.
													String checkBoxValues = (String) currentMap
															.get(fieldSign);
													String[] checkBoxValue = checkBoxValues
															.split(",");
													String zdsz = list_field_current
															.get(listline)
															.get("sjzd");
													// sjzd holds a JSON array of option maps; reading it
													// with the raw List.class still yields maps keyed by
													// the JSON names.
													ObjectMapper mapper = new ObjectMapper();
													List<Map<String, String>> list = mapper
															.readValue(zdsz,
																	List.class);
													for (int i = 0; i < list
															.size(); i++) {
														checkBox = new CheckBox(
																SLGZDActivity.this);
														linearLayout
																.addView(checkBox);
														checkBox.setText(list
																.get(i).get(
																		"selectvalue"));
														// An option is checked only when its selectvalue
														// equals a saved part exactly: a saved "A, B" splits
														// into "A" and " B", so option "B" stays unchecked.
														for (int j = 0; j < checkBoxValue.length; j++) {
															if (checkBoxValue[j]
																	.equals(list
																			.get(i)
																			.get("selectvalue"))) {
																checkBox.setChecked(true);
															}
														}
														selectvalue = list
																.get(i)
																.get("selectvalue");
														selectedValues
																.add(selectvalue);
														checkBox.setTextSize(16);
													}
													row.addView(linearLayout);
												} else if (fieldSort
														.equals("select")) {
													String currentSelectval = (String) currentMap
															.get(fieldSign);
													String zdsz = list_field_current
															.get(listline)
															.get("sjzd");
													ObjectMapper mapper = new ObjectMapper();
													List<Map<String, String>> list = mapper
															.readValue(zdsz,
																	List.class);
													// If no option matches the saved value, the spinner
													// stays on the first option; otherwise the first
													// match wins. An option without a selectvalue throws
													// at equals.
													int selItem = 0;
													for (int i = 0; i < list
															.size(); i++) {
														if (list.get(i)
																.get("selectvalue")
																.equals(currentSelectval)) {
															selItem = i;
															break;
														}
													}
													Spinner spinner = new Spinner(
															SLGZDActivity.this);
													spinner.setPrompt("请选择" + fieldname); // 标题
													// The adapter shows each option map's selectvalue in
													// the built-in text1 view.
													SimpleAdapter adapter = new SimpleAdapter(
															SLGZDActivity.this,
															list,
															android.R.layout.simple_spinner_item,
															new String[] { "selectvalue" },
															new int[] { android.R.id.text1 });
													spinner.setAdapter(adapter);
													spinner.setSelection(selItem);
													row.addView(spinner);
												}
											}
											// The table is attached only after all its rows are
											// built, so a failure midway leaves this section off
											// the screen.
											ll_main.addView(tab);
										}
									}
								}

							} catch (Exception e) {
								// Any exception stops building at the point where it occurs, and
								// the tables already attached stay visible.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The network error is reported and the dialog held by U is closed; no
						// tables are built.
						U.showNetErr(SLGZDActivity.this);
						U.closeDialog();
					}
				});

	}

	/**
	 * 根据键值取字段内容
	 * 
	 */
	public List<Map<String, String>> list_field(
			List<Map<String, List<Map<String, String>>>> list_field,
			String current_key) {
		// If no key matches, an empty list is returned. When several keys match, the last one
		// scanned wins: for "form_main_1", keys "form" then "form_main" give the "form_main" list.
		List<Map<String, String>> list_field_current = new ArrayList<Map<String, String>>();

		for (int i = 0; i < list_field.size(); i++) {
			for (Map.Entry<String, List<Map<String, String>>> map : list_field
					.get(i).entrySet()) {
				// Containment, not equality: the definition key only has to occur somewhere inside
				// the section key. A null current_key throws here.
				if (current_key.contains(map.getKey())) {
					list_field_current = map.getValue();
				}
			}
		}
		return list_field_current;
	}

	/**
	 * 格式化集合当中的数据
	 */
	public String changeList(List<String> strlist) {
		// Joins the items with commas between them only, e.g. ["a","b","c"] gives "a,b,c"; a null
		// or empty list gives "".
		StringBuffer sb = new StringBuffer();
		if (strlist != null && strlist.size() > 0) {
			for (int i = 0; i < strlist.size(); i++) {
				if (i == strlist.size() - 1) {
					sb.append(strlist.get(i));
				} else {
					sb.append(strlist.get(i) + ",");
				}
			}
		}
		return sb.toString();
	}
}
