/*
 * Shows a rejection notice for one application: details passed in the launching Intent fill a
 * fixed header, and the submitted form is then fetched from the server and drawn as one table per
 * value group inside ll_main. The reply is split into field definitions, field values and counts.
 * list_field pairs each value group's key with its list of field descriptors. Each descriptor's
 * fieldsort picks the widget: a text box, a digits-only box, a column of checkboxes or a spinner,
 * filled with the stored value.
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
import android.widget.TableLayout.LayoutParams;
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
import java.util.Map.Entry;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * The suppression covers the inflate(..., null) calls below, which create row widgets with no
 * parent view.
 */
@SuppressLint("InflateParams")
public class BYPZGZDActivity extends Activity {

	/**
	 * Receives one TableLayout for each value group in the server reply, added in reply order.
	 */
	private LinearLayout ll_main;
	
	/**
	 * Only ever holds the most recently created text box, because every text-type field reassigns
	 * it.
	 */
	private EditText editText;

	private TitleBar titleBar;
	/**
	 * Holds only the last checkbox created across all checkbox fields.
	 */
	private CheckBox checkBox;
	private TextView tv_sqf;
	private TextView tv_cnsj;
	private TextView tv_no;
	private TextView tv_sbdw;
	private TextView tv_thsj;
	private TextView tv_tip;
	private Intent intent;
	/**
	 * Parses the three JSON parts of the server reply; one instance is reused for all of them.
	 */
	private ObjectMapper mapper = new ObjectMapper();
	/**
	 * Field definitions: each map links a section key to its descriptors, which carry fieldname,
	 * fieldsort, fieldsign, flowkey, formsign and, for choice fields, sjzd.
	 */
	private List<Map<String, List<Map<String, String>>>> list_field;
	/**
	 * Field values: each map links a section key to its values, keyed by fieldsign.
	 */
	private List<Map<String, Map<String, Object>>> list_content;
	private List<Map<String, Integer>> list_count;
	private Map<String, List<Map<String, Object>>> mapbd;
	private String selectvalue;
	/**
	 * Gathers the text of every checkbox option drawn, ticked or not, in drawing order;
	 * selectvalue holds the latest one.
	 */
	private List<String> selectValues = new ArrayList<String>();
	private LinearLayout ll_reason;
	private EditText et_reason;
	private String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bu_yu_pi_zhun_gao_zhi_dan);
		ll_main = findViewById(R.id.ll_main);
		titleBar = findViewById(R.id.titlebar);
		titleBar.setTitle("不予批准告知单");
		tv_sqf = findViewById(R.id.bypzgzd_tv_sqf);
		tv_cnsj = findViewById(R.id.bypzgzd_tv_cnsj);
		tv_no = findViewById(R.id.bypzgzd_tv_sqbh);
		tv_sbdw = findViewById(R.id.bypzgzd_tv_cbdw);
		tv_thsj  = findViewById(R.id.bypzgzd_tv_thsj);
		tv_tip = findViewById(R.id.bypzgzd_tip);

		intent = getIntent();
		String aeaaName = intent.getStringExtra("aeaaName");
		String startTime = intent.getStringExtra("startTime");
		String runnumber = intent.getStringExtra("runnumber");
		String appPersonName = intent.getStringExtra("appPersonName");
		String department_name = intent.getStringExtra("department_name");
		String processKey = intent.getStringExtra("processKey");
		String insId = intent.getStringExtra("insId");
		String acceptPeriod = intent.getStringExtra("acceptPeriod");

		// The period arrives as the text "null" when none is set, which shows 0 working days; "5"
		// shows 5 working days.
		if(acceptPeriod.equals("null")){
			tv_cnsj.setText("0个工作日");
		}else{
			tv_cnsj.setText(acceptPeriod+"个工作日");
		}
		// The notice text inserts the start time once and the item name twice.
		tv_tip.setText("您（单位、个人）于"+startTime+"提交的关于《"+aeaaName+"》"+aeaaName+"申请。经审查，因事项有误不予批准，现决定不予批准。");
		tv_sbdw.setText(department_name);
		tv_no.setText(runnumber);
		tv_thsj.setText(startTime);
		tv_sqf.setText(appPersonName);
		// The form is looked up by the process key and flow instance id passed in the Intent.
		String url_1_1 = U.HOST + "/mpt/seebasicform?processkey="+processKey+"&flowinsid="+insId;
		U.get(url_1_1, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// A literal "null" reply means no form exists, so the user is told and the screen
				// closes.
				if(result.equals("null")){
					U.toast(BYPZGZDActivity.this, "您正在查看的审批事项当前处于梳理完善中建议您稍后访问");
					finish();
				}else {
					try {
						// response parts: field definitions, field values, counts, extra
						String[] split = result.split("#_#");
						// The response needs at least three "#_#" parts, or split[2] throws and the
						// catch below stops all rendering. The fourth part is optional and unused.
						String field = split[0];
						String content = split[1];
						String count = split[2];
						String temp = split.length > 3 ? split[3] : "";
						// If any of the three parts is empty, no tables are drawn and only the
						// header stays on screen.
						if(field.equals("") || content.equals("") || count.equals("")){

						}else {
							// TypeReference keeps the nested generic types, so the maps parse with
							// their declared shapes.
							list_field = mapper.readValue(field, new TypeReference<List<Map<String,List<Map<String,String>>>>>(){});
							list_content = mapper.readValue(content, new TypeReference<List<Map<String,Map<String,Object>>>>(){});
							list_count = mapper.readValue(count, new TypeReference<List<Map<String,Integer>>>(){});
							for(int k = 0; k < list_content.size(); k++){
								Map<String,Map<String,Object>> map_content = list_content.get(k);
								for(Entry<String, Map<String, Object>> a : map_content.entrySet()){
									String contentKey = a.getKey();
									Map<String, Object> map_real = a.getValue();
									// The matching rule, substring with the last match winning,
									// lives in list_field.
									List<Map<String,String>> list_result = list_field(list_field, contentKey);
									TableLayout tableLayout = new TableLayout(BYPZGZDActivity.this);
									// One params object is shared by the table and every row: full
									// width, content height.
									LayoutParams lp = new TableLayout.LayoutParams(
											LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									tableLayout.setLayoutParams(lp);
									tableLayout.setGravity(Gravity.CENTER_VERTICAL);
									tableLayout.setStretchAllColumns(true);
									for(int j = 0; j < list_result.size(); j++){
										HashMap<String, Object> check = new HashMap<String, Object>();
										TableRow tableRow = new TableRow(BYPZGZDActivity.this);
										tableRow.setLayoutParams(lp);
										tableRow.setGravity(Gravity.CENTER_VERTICAL);
										tableRow.setPadding(0, 15, 0, 15);
										// Each field adds its row followed by a one-pixel grey
										// divider, so the table holds two children per field.
										tableLayout.addView(tableRow);
										View line = new View(BYPZGZDActivity.this);
										line.setBackgroundColor(Color.parseColor("#cccccc"));
										line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
										tableLayout.addView(line);
										String fieldname = list_result.get(j).get("fieldname");
										String fieldsort = list_result.get(j).get("fieldsort");
										String fieldsign = list_result.get(j).get("fieldsign");
										String flowkey = list_result.get(j).get("flowkey");
										String formsign = list_result.get(j).get("formsign");
										// These shared static values in U are overwritten for
										// every field, so after drawing they hold the last field's
										// values.
										U.FLOWKEY = flowkey;
										U.FORMSIGN = formsign;
										TextView textView = (TextView) LayoutInflater.from(BYPZGZDActivity.this).inflate(R.layout.textview, null);
										textView.setText(fieldname);
										textView.setWidth(200);
										tableRow.addView(textView);
										// Any fieldsort not handled below leaves a row with only
										// its label.
										if(fieldsort.equals("input")){
											editText = (EditText) LayoutInflater.from(BYPZGZDActivity.this).inflate(R.layout.edittext, null);
											editText.setSingleLine(true);
											tableRow.addView(editText);
											// The stored value is cast to String, so the value
											// under fieldsign must be a string or absent.
											editText.setText((String)map_real.get(fieldsign));
										}else if(fieldsort.equals("dateinput")){
											editText = (EditText) LayoutInflater.from(BYPZGZDActivity.this).inflate(R.layout.edittext, null);
											editText.setSingleLine(true);
											tableRow.addView(editText);
											editText.setText((String)map_real.get(fieldsign));
										}else if(fieldsort.equals("numinput")){
											editText = (EditText) LayoutInflater.from(BYPZGZDActivity.this).inflate(R.layout.edittext, null);
											editText.setInputType(InputType.TYPE_CLASS_NUMBER);
											// The arguments mean no sign and a decimal point
											// allowed, so "12.5" can be typed but "-3" cannot.
											DigitsKeyListener digitsKeyListener = new DigitsKeyListener(false,true);
											editText.setKeyListener(digitsKeyListener);
											editText.setSingleLine(true);
											tableRow.addView(editText);
											editText.setText((String)map_real.get(fieldsign));
										}else if(fieldsort.equals("textarea")){
											editText = (EditText) LayoutInflater.from(BYPZGZDActivity.this).inflate(R.layout.edittext, null);
											editText.setSingleLine(false);
											tableRow.addView(editText);
											editText.setText((String)map_real.get(fieldsign));
										}else if(fieldsort.equals("checkbox")){
											LinearLayout checkboxLy = new LinearLayout(BYPZGZDActivity.this);
											checkboxLy.setOrientation(LinearLayout.VERTICAL);
											String value = (String) map_real.get(fieldsign);
											// The stored value is a comma-separated list of chosen
											// options; "A,C" ticks the boxes whose text is A or C.
											String[] split1 = value.split(",");
											String sjzd = list_result.get(j).get("sjzd");
											// sjzd is a JSON array of option maps, each giving its
											// text under "selectvalue".
											List<Map<String, String>> sjzd_data = new ObjectMapper().readValue(sjzd, List.class);
											for (int i = 0; i < sjzd_data.size(); i++) {
												checkBox = new CheckBox(BYPZGZDActivity.this);
												checkboxLy.addView(checkBox);
												checkBox.setText(sjzd_data.get(i).get("selectvalue"));
												// Matching is exact, spaces included, so a stored
												// "A, C" would tick A but not C.
												for(int temp1 = 0; temp1 < split1.length; temp1++){
													if(split1[temp1].equals(sjzd_data.get(i).get("selectvalue"))){
														checkBox.setChecked(true);
													}
												}
												selectvalue = sjzd_data.get(i).get("selectvalue");
												selectValues.add(selectvalue);
												checkBox.setTextSize(16);
											}
											tableRow.addView(checkboxLy);
										}else if(fieldsort.equals("select")){
											String sjzd = list_result.get(j).get("sjzd");

											List<Map<String,String>> sjzd_data = new ObjectMapper().readValue(sjzd, List.class);
											String selValue = (String) map_real.get(fieldsign);
											// With no matching option the index stays 0, so the
											// first option is shown.
											int selectInt = 0;
											for (int i = 0; i < sjzd_data.size(); i++) {
												// The first equal option wins; options X, Y, Z with
												// stored value Y give index 1.
												if(sjzd_data.get(i).get("selectvalue").equals(selValue)){
													selectInt = i;
													break;
												}
											}
											Spinner mySpinner = new Spinner(BYPZGZDActivity.this);
											mySpinner.setPrompt("请选择"+fieldname);
											// Each option map shows its "selectvalue" in the
											// platform's text1 view.
											SimpleAdapter adapter = new SimpleAdapter(BYPZGZDActivity.this, sjzd_data, android.R.layout.simple_spinner_item,
													new String[]{"selectvalue"},
													new int[]{android.R.id.text1});
											mySpinner.setAdapter(adapter);
											mySpinner.setSelection(selectInt);
											tableRow.addView(mySpinner);

										}
									}
									// The table is attached only after all of its rows are built.
									ll_main.addView(tableLayout);
								}
							}

						}
					}catch(Exception e){
						// Tables already attached stay on screen, the remaining groups are
						// skipped, and only a stack trace is logged.
						e.printStackTrace();
					}
				}



			}

			@Override
			public void onFailure(HttpException e, String msg) {
				// On network failure an error is shown through U and U's shared progress dialog is
				// closed.
				U.showNetErr(BYPZGZDActivity.this);
				U.closeDialog();
			}
		});

	}
	/**
	 * Scans every definition map and matches when the content key contains the definition key as a
	 * substring; a later match overwrites an earlier one, so "form_base2" matching both
	 * "form_base" and "base" returns whichever comes last. With no match it returns an empty list,
	 * so the table gets no rows.
	 */
	public List<Map<String, String>> list_field(List<Map<String,List<Map<String,String>>>> list, String key){
		List<Map<String,String>> listResult = new ArrayList<>();
		for(int i=0; i<list.size(); i++){
			Map<String, List<Map<String, String>>> map = list.get(i);
			for(Entry<String, List<Map<String, String>>> a : map.entrySet()){
				if(key.contains(a.getKey())){
					listResult = a.getValue();
				}
			}
		}
		return listResult;
	}
	/**
	 * Joins the list items with commas.
	 */
	public String changeList(List<String> list){
		StringBuffer selectvalue = new StringBuffer();
		// A null or empty list gives an empty string.
		if(list != null && list.size()>0){
			for(int i = 0; i<list.size(); i++){
				// Only the last item is appended without a comma, so ["A","B","C"] becomes
				// "A,B,C".
				if(i==list.size()-1){
					selectvalue.append(list.get(i));
				}else{
					selectvalue.append(list.get(i)+",");
				}
			}
		}
		return selectvalue.toString();
	}
}
