/*
 * Loads a form definition for the current process from the server, builds one on-screen table of
 * input rows per form table, and later turns the answers into the JSON that the next screen reads
 * from U.JSON. The startForm callback fills big_map with, for each table, the field signs mapped
 * to the widget or value that holds each answer. The add link clones a non-basicform table from
 * the same definition into big_map, and the delete link takes such a copy out again. next() walks
 * big_map, reads each field by the type stored for it, requires at least one non-empty basicform
 * answer, then writes the per-copy JSON and the copy counts.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.DatePicker;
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
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 节点表格
 */
@SuppressWarnings("deprecation")
@SuppressLint({"InflateParams", "ResourceAsColor"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TestActivity extends FragmentActivity {
	private Intent intent;
	// flowInsId is taken from the fourth "#_#" part of the form response. reason is only filled
	// when the activity is opened with flag "bzxg".
	private String flowInsId,reason;
	private EditText editText,et_reason;
	private Spinner spinner;
	// Parsed form definition: a list of one-entry maps from table name to its field definitions,
	// each a map of strings such as flowkey, formsign, fieldname, fieldsign, fieldsort and sjzd.
	private List<Map<String, List<Map<String, String>>>> list_form;
	private CheckBox checkBox;
	private TableLayout tableLayoutz;
	// Shared scratch values written by the builders and listeners. add_form_name carries the table
	// name from the add handler's lookup into the new copy's key.
	private String value, key,formName,new_name,checked_value,sp_value,add_form_name,form_name,selectvalue;
	Map<String, String> map;
	Map<String, Object> mapsj = new HashMap<String, Object>();
	private Calendar calendar = Calendar.getInstance();
	// listsj is replaced for each table and for each added copy, and holds that copy's one-entry
	// maps from field sign to answer. listdelete pairs each added copy's key with its TableLayout
	// so the delete link can find the view to remove.
	private List<Map<String, Object>> listsj, listdelete = new ArrayList<Map<String, Object>>();
	// Copy list of the table being built. The add handler points it at the big_map list for its
	// tag, so appending to it appends to big_map directly.
	private List<Map<String, List<Map<String, Object>>>> bdsjjh = new ArrayList<Map<String, List<Map<String, Object>>>>();
	private List<Map<String, List<Map<String, Object>>>> add_value;
	// Layout: table name, then a list with one entry per copy of that table. Each copy is a
	// one-entry map from its copy key (the table name, or name#UUID for added copies) to a list of
	// one-entry maps from field sign to an EditText, a String, or a List of mapcheck keys.
	private Map<String, List<Map<String, List<Map<String, Object>>>>> big_map = new HashMap<String, List<Map<String, List<Map<String, Object>>>>>();
	private LinearLayout ll,ll_main,ll_reason;
	// Keyed by option text plus the box's place in the map ("text#n"), so each copy's box is
	// found apart from other copies' boxes with the same text.
	private Map<String,CheckBox >mapcheck = new HashMap<String, CheckBox>();
	// Option text to checked state, written by the checkbox click listeners.
	private Map<String,Boolean> isSelected = new HashMap<String, Boolean>();
	// One-entry map for one copy: its copy key mapped to that copy's listsj.
	private Map<String,List<Map<String, Object>>> mapbd;
	private ObjectMapper mapper = new ObjectMapper();
	private List<String> var = new ArrayList<String>();
	// Table name to number of copies, filled by next() and sent after the "#_#" separator in
	// U.JSON.
	private Map<String,Integer> map_geshu = new HashMap<String, Integer>();
	// Shared by every checkbox field of the first copies: holds the comma-joined checked options
	// or the check_null marker.
	private String selectValue=null;
	// next() sends a field whose stored value equals this marker as an empty string.
	private String check_null = "##$##";//针对于多选项没有值的时候

	// Clears U.FLOWINSID first, so the form request carries an empty instance id unless the flag
	// is "xg" or "bzxg". startForm must run last because it builds its URL from the U fields set
	// here.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_apply_fragment_form);
		ActivityUtil.activities.add(this);
		CloseApplyActivity.closeApplyActivitys.add(this);
		ll = findViewById(R.id.start_apply_fragment_form_ll);
		ll_main = findViewById(R.id.ll_main);
		ll_reason = findViewById(R.id.ll_reason);
		et_reason = findViewById(R.id.et_bz_reason);

		U.FLOWINSID = "";
		intent = getIntent();
		// Both flag values copy the same four ids from the intent; "bzxg" also takes reason and
		// the run number. Any other flag, or none, leaves U.PROCESSKEY and the department fields
		// unchanged.
		if(intent.getStringExtra("flag")!=null){
			if(intent.getStringExtra("flag").equals("xg")){
				U.PROCESSKEY = intent.getStringExtra("processkey");
				U.FLOWINSID = intent.getStringExtra("insId");
				U.BUSINESSDEP = intent.getStringExtra("businessdep");
				U.SONLEVELDEP = intent.getStringExtra("sonleveldep");
			}
		}
		if(intent.getStringExtra("flag")!=null){
			if(intent.getStringExtra("flag").equals("bzxg")){
				U.PROCESSKEY = intent.getStringExtra("processkey");
				U.FLOWINSID = intent.getStringExtra("insId");
				U.BUSINESSDEP = intent.getStringExtra("businessdep");
				U.SONLEVELDEP = intent.getStringExtra("sonleveldep");
				reason = intent.getStringExtra("reason");
				U.RUNNUMBER = intent.getStringExtra("runnumber");
			}
		}


		startForm();
	}

	// Sends processkey and flowinsid as query parameters; the whole form is built inside onSuccess
	// from the response.
	private void startForm() {
		U.get(U.HOST + "/mpt/seebasicform?processkey="
				+ U.PROCESSKEY + "&flowinsid=" + U.FLOWINSID,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						System.out.println("result+++++++++" + result);
						// An empty body or the literal text "null" means no form is available, so
						// the user is told and the activity closes.
						if(result.equals("") || result.equals("null")){
							U.toast(TestActivity.this, "您正在查看的审批事项当前处于梳理完善中建议您稍后访问");
							finish();
						}else{
							try {
								// Part 0 is the form JSON and part 3 the instance id. A response
								// with fewer than four parts throws before any table is built, and
								// the catch at the end only prints the error.
								String[] split = result.split("#_#");
								String formJson = split[0];
								System.out.println("jsonA+++++++++" + formJson);

								flowInsId = split[3];//流程实例编号
								//将实例编号赋值给U.FLOWINSID
								U.FLOWINSID = flowInsId;
								// 将Json串转化为对象
								list_form = mapper
										.readValue(
												formJson,
												new TypeReference<List<Map<String, List<Map<String, String>>>>>() {
												});

								// Each table gets a fresh mapbd and copy list. Its first copy is
								// keyed by the plain table name, while added copies get
								// "name#UUID".
								for (int i = 0; i < list_form.size(); i++) {
									mapbd = new HashMap<String, List<Map<String,Object>>>();
									bdsjjh = new ArrayList<Map<String,List<Map<String,Object>>>>();
									//表名字
									String bdzm = list_form.get(i).keySet().iterator().next().toString();

									List<Map<String, String>> lst = list_form.get(i).get(bdzm);

									tableLayoutz = new TableLayout(TestActivity.this);
									tableLayoutz.setGravity(Gravity.CENTER_VERTICAL);
									tableLayoutz.setStretchAllColumns(true);
									View view_zhuangtai3 = new View(TestActivity.this);
									view_zhuangtai3.setBackgroundColor(R.color.normal_font_color);
									view_zhuangtai3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
									tableLayoutz.addView(view_zhuangtai3);
									TableRow padViewzt = new TableRow(TestActivity.this);
									padViewzt.setGravity(Gravity.RIGHT);
									tableLayoutz.setTag(R.id.bm, bdzm);
									TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									params1.setMargins(0, 10, 0, 10);
									tableLayoutz.setLayoutParams(params1);

									listsj = new ArrayList<Map<String, Object>>();
									// Each field definition gives one row followed by a grey
									// one-pixel divider. A new one-entry map per row keeps each
									// field's answer apart.
									for (int j = 0; j < lst.size(); j++) {
										final Map<String, Object> map = new HashMap<String, Object>();
										TableRow trzt = new TableRow(TestActivity.this);
										trzt.setGravity(Gravity.CENTER_VERTICAL);
										trzt.setPadding(0, 15, 0, 15);
										tableLayoutz.addView(trzt);
										View view = new View(TestActivity.this);
										view.setBackgroundColor(Color.parseColor("#cccccc"));
										view.setLayoutParams(new LayoutParams(
												LayoutParams.MATCH_PARENT, 1));
										tableLayoutz.addView(view);
										String flowkeyZT = lst.get(j).get("flowkey");
										String formsignZT = lst.get(j).get("formsign");
										String fieldnamezt = lst.get(j).get("fieldname");
										// The field sign is the key under which the answer is
										// stored in listsj and later sent in the JSON.
										final String fieldsignZT = lst.get(j).get("fieldsign");

										// 表单项
										String fieldsort = lst.get(j).get("fieldsort");
										/*
										 * 输入框
										 */
										if (fieldsort.equals("input")) {
											TextView textview1 = (TextView) LayoutInflater
													.from(TestActivity.this).inflate(
															R.layout.textview, null);
											textview1.setText(fieldnamezt);
											// Labels use a fixed width of 200 so the inputs line
											// up in the second column.
											trzt.addView(textview1, 200,
													LayoutParams.WRAP_CONTENT);
											editText = (EditText) LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext,null);
											editText.setSingleLine(true);
											// Id and tag are the table index i, not the field
											// index, so all input rows of one table share them.
											editText.setId(i);
											editText.setTag(i);
											// The EditText itself is stored, so next() reads its
											// text only when the user moves on.
											map.put(fieldsignZT, editText);
											listsj.add(map);
											trzt.addView(editText);
										}
										/*
										 * 日期控件
										 */
										if (fieldsort.equals("dateinput")) {
											TextView textview1 = (TextView) LayoutInflater
													.from(TestActivity.this).inflate(
															R.layout.textview, null);
											textview1.setText(fieldnamezt);
											trzt.addView(textview1, 200,
													LayoutParams.WRAP_CONTENT);
											editText = (EditText) LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext,null);
											editText.setSingleLine(true);
											editText.setFocusable(true);
											map.put(fieldsignZT, editText);
											listsj.add(map);
											// The picker opens whenever the field gains focus.
											// calendar is only read in this class, so it always
											// starts at the date the activity was created.
											editText.setOnFocusChangeListener(new OnFocusChangeListener() {

												@Override
												public void onFocusChange(
														View arg0, boolean arg1) {
													if (arg1) {
														// 此处为得到焦点时的处理内容
														int year = calendar
																.get(Calendar.YEAR);
														int month = calendar
																.get(Calendar.MONTH);
														int day = calendar
																.get(Calendar.DAY_OF_MONTH);
														new DatePickerDialog(TestActivity.this,
																new OnDateSetListener() {
																	@Override
																	public void onDateSet(
																			DatePicker datePicker,
																			int year,
																			int month,
																			int day) {
																		((EditText) map.get(fieldsignZT)).setText(year+"-"+(month+1)+"-"+day);
																	}
																}, year, month, day).show();
													}
												}
											});
											trzt.addView(editText);
										}
										/*
										 * 数字
										 */
										if (fieldsort.equals("numinput")) {
											TextView textview1 = (TextView) LayoutInflater
													.from(TestActivity.this).inflate(
															R.layout.textview, null);
											textview1.setText(fieldnamezt);
											trzt.addView(textview1, 200,
													LayoutParams.WRAP_CONTENT);
											editText = (EditText) LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext,null);
											// Accepts unsigned digits with a decimal point.
											DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false,true);
											editText.setKeyListener(numericOnlyListener);
											editText.setSingleLine(true);
											editText.setInputType(InputType.TYPE_CLASS_NUMBER);
											map.put(fieldsignZT, editText);
											listsj.add(map);
											trzt.addView(editText);
										}
										/*
										 * 多行文本框
										 */
										if (fieldsort.equals("textarea")) {
											TextView textview1 = (TextView) LayoutInflater
													.from(TestActivity.this).inflate(
															R.layout.textview, null);
											textview1.setText(fieldnamezt);
											trzt.addView(textview1, 200,
													LayoutParams.WRAP_CONTENT);
											editText = (EditText) LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext,null);
											editText.setSingleLine(false);
											map.put(fieldsignZT, editText);
											listsj.add(map);
											trzt.addView(editText);
										}
										/*
										 * 多选框
										 */
										if (fieldsort.equals("checkbox")) {
											// sjzd is a JSON list of option maps, each giving the
											// shown text under "selectvalue".
											String sjzd = lst.get(j).get("sjzd");
									        ObjectMapper mapper=new ObjectMapper();
											List list3 = mapper.readValue(sjzd, List.class);
											TextView textview1 = (TextView) LayoutInflater
													.from(TestActivity.this).inflate(
															R.layout.textview, null);
											textview1.setText(fieldnamezt);
											trzt.addView(textview1, 200,
													LayoutParams.WRAP_CONTENT);
											LinearLayout ll = new LinearLayout(TestActivity.this);
											ll.setOrientation(LinearLayout.VERTICAL);
											final List list_checkbox = new ArrayList();
											for (int k = 0; k < list3.size(); k++) {
												checkBox = new CheckBox(TestActivity.this);
												ll.addView(checkBox);
												checkBox.setText((CharSequence) ((Map)list3.get(k)).get("selectvalue"));
												selectvalue = (String) ((Map)list3.get(k)).get("selectvalue");
												checkBox.setChecked(false);
												checkBox.setTextSize(16f);
												// setChecked(false) just above makes this branch run
												// for every box, so the answer starts as check_null
												// before any click.
												if (!checkBox.isChecked()) {
													selectValue = check_null;//没有值
													map.put(fieldsignZT, selectValue);
												}
												// list_checkbox keeps checked option texts in click
												// order and changeList joins them. Checking B then A
												// stores "B,A", and unchecking every box stores
												// check_null. The answer is a String here, so next()
												// uses it as it is.
												checkBox.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View arg0) {
														CheckBox cb = (CheckBox) arg0;
														if (cb.isChecked()) {
															checked_value = cb.getText().toString();
															list_checkbox.add(checked_value);
															isSelected.put(checked_value, true);
															TestActivity d  =new TestActivity();
															selectValue = d.changeList(list_checkbox);
															map.put(fieldsignZT,selectValue);
														} else {
															checked_value = cb
																	.getText()
																	.toString();
															isSelected
																	.put(checked_value,
																			false);
															list_checkbox.remove(checked_value);
															TestActivity d  =new TestActivity();
															selectValue = d.changeList(list_checkbox);
															if(selectValue.equals("null") || selectValue.equals("")){
																selectValue = check_null;//没有值
																map.put(fieldsignZT, selectValue);
															}else{
																map.put(fieldsignZT,selectValue);
															}
														}
													}
												});

											}
											// With at least one option the loop has already set
											// check_null, so this only applies it again.
											if(selectValue.equals("null") || selectValue.equals("")){
												selectValue = check_null;//没有值
												map.put(fieldsignZT,check_null);
											}
											listsj.add(map);
											trzt.addView(ll);
										}
										/*
										 * 下拉选
										 */
										if (fieldsort.equals("select")) {
											String sjzd = lst.get(j).get("sjzd");
											ObjectMapper mapper = new ObjectMapper();
											List list2 = mapper.readValue(sjzd,
													List.class);
											TextView textview1 = (TextView) LayoutInflater
													.from(TestActivity.this).inflate(
															R.layout.textview, null);
											textview1.setText(fieldnamezt);
											trzt.addView(textview1, 200,
													LayoutParams.WRAP_CONTENT);
											final Spinner spinner = new Spinner(TestActivity.this);
											spinner.setPrompt("请选择"+fieldnamezt);
											SimpleAdapter adapter = new SimpleAdapter(
													TestActivity.this, list2,
													android.R.layout.simple_spinner_item,
													new String[] { "selectvalue" },
													new int[] {android.R.id.text1 });
											spinner.setAdapter(adapter);
											spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

												@Override
												public void onItemSelected(
														AdapterView<?> arg0,
														View arg1, int arg2, long arg3) {

													// The answer becomes the chosen option's
													// selectvalue. A spinner reports its initial
													// selection once laid out, so the first option is
													// usually stored without a touch.
													Map<String, String> selectmap = (Map<String, String>) spinner
															.getItemAtPosition(arg2);// 获取map集合对象
													Set<String> selectset = selectmap
															.keySet();// 得到keySet 引用
													for (String str : selectset) {
														if (str.equals("selectvalue")) {
															sp_value = selectmap.get(str);
															map.put(fieldsignZT,sp_value);
														}
													}
												}

												@Override
												public void onNothingSelected(
														AdapterView<?> arg0) {
													map.remove(sp_value);
												}
											});
											// sp_value is shared by every spinner, so this stores
											// the last value any spinner reported, or null before
											// the first report.
											map.put(fieldsignZT,sp_value);
											listsj.add(map);
											trzt.addView(spinner);
										}
										// 初始父表的flowkey
										U.FLOWKEY = flowkeyZT;
										// Every field overwrites these two values, so after the
										// loops they hold the flowkey and formsign of the last
										// field of the last table.
										U.FORMSIGN = formsignZT;
									}
									// Tables whose name contains "basicform" are not repeatable.
									// Other tables get an underlined add link tagged with the
									// table name.
									if (!bdzm.contains("basicform")) {
										TextView tv_add = new TextView(
												TestActivity.this);
										tv_add.setText("添加");
										tv_add.setTextSize(16f);
										tv_add.setTextColor(Color
												.parseColor("#2196f3"));
										tv_add.setTag(bdzm);
										tv_add.setGravity(Gravity.RIGHT);
										tv_add.setClickable(true);
										tv_add.getPaint().setFlags(
												Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
										tv_add.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Builds a new table from the same field
												// definitions. Its answers go into a new copy that
												// the delete link can remove again.
												String tag = (String) v.getTag();
												final TableLayout tableLayout = new TableLayout(TestActivity.this);
												tableLayout.setGravity(Gravity.CENTER_VERTICAL);
												tableLayout.setStretchAllColumns(true);
												List<Map<String, String>> listtianjia = new ArrayList<Map<String, String>>();
												tableLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
												// mapbd and listsj now point at the new copy rather
												// than at any first table.
												mapbd = new HashMap<String, List<Map<String, Object>>>();
												listsj = new ArrayList<Map<String, Object>>();
												// Finds the big_map list for the tagged table, so
												// the new copy ends up among that table's copies.
												for (Entry<String, List<Map<String, List<Map<String, Object>>>>> str : big_map.entrySet()) {
													formName = str.getKey();
													System.out.println("表名"+formName);
													if (formName.equals(tag)) {
														add_form_name = formName;
														bdsjjh = str.getValue();
													}
												}
												// Takes the field definitions of the first table in
												// list_form with that name, the same template used for
												// the first copy.
												for (int j2 = 0; j2 < list_form
														.size(); j2++) {
													listtianjia = list_form
															.get(j2)
															.get(add_form_name);
													if (listtianjia != null) {
														break;
													}
												}
												for (int k = 0; k < listtianjia
														.size(); k++) {
													final Map<String, Object> map_biao = new HashMap<String, Object>();
													TableRow trzt = new TableRow(
															TestActivity.this);
													trzt.setGravity(Gravity.CENTER_VERTICAL);
													trzt.setPadding(0, 5, 0, 2);
													View view = new View(
															TestActivity.this);
													view.setBackgroundColor(Color
															.parseColor("#cccccc"));
													view.setLayoutParams(new TableLayout.LayoutParams(
															LayoutParams.MATCH_PARENT,
															1));
													tableLayout.addView(view);

													// Unlike the first copy, the divider is placed above
													// each row.
													tableLayout.addView(trzt);
													String fieldnamezt1 = listtianjia
															.get(k).get(
																	"fieldname");
													final String fieldsignzt1 = listtianjia
															.get(k).get(
																	"fieldsign");
													String fieldsortzt1 = listtianjia.get(k).get("fieldsort");
													/*
													 * 输入框
													 */
													if (fieldsortzt1.equals("input")) {
														TextView textview1 = (TextView) LayoutInflater
																.from(TestActivity.this)
																.inflate(R.layout.textview,null);
														textview1.setText(fieldnamezt1);
														trzt.addView(textview1, 200,LayoutParams.WRAP_CONTENT);
														editText = (EditText) LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext,null);
														editText.setSingleLine(true);
														// Id and tag here are the field index k.
														editText.setId(k);
														editText.setTag(k);
														map_biao.put(fieldsignzt1, editText);
														listsj.add(map_biao);
														trzt.addView(editText);
													}
													/*
													 * 日期控件
													 */
													if (fieldsortzt1.equals("dateinput")) {
														TextView textview1 = (TextView) LayoutInflater
																.from(TestActivity.this)
																.inflate(R.layout.textview,null);
														textview1.setText(fieldnamezt1);
														trzt.addView(textview1, 200,LayoutParams.WRAP_CONTENT);
														editText = (EditText) LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext,null);
														editText.setSingleLine(true);
														editText.setFocusable(true);
														map_biao.put(fieldsignzt1, editText);
														listsj.add(map_biao);
														editText.setOnFocusChangeListener(new OnFocusChangeListener() {

															@Override
															public void onFocusChange(View v,boolean hasFocus) {
																if (hasFocus) {
																	// 此处为得到焦点时的处理内容
																	int year = calendar.get(Calendar.YEAR);
																	int month = calendar.get(Calendar.MONTH);
																	int day = calendar.get(Calendar.DAY_OF_MONTH);
																	new DatePickerDialog(TestActivity.this,
																			new OnDateSetListener() {
																				@Override
																				public void onDateSet(DatePicker datePicker,
																						int year,int month,int day) {
																					((EditText) map_biao.get(fieldsignzt1)).setText(year+ "-"+ (month + 1)+ "-" + day);
																				}
																			}, year, month, day).show();
																}
															}
														});
														trzt.addView(editText);
													}
													/*
													 * 数字
													 */
													if (fieldsortzt1.equals("numinput")) {
														TextView textview1 = (TextView) LayoutInflater
																.from(TestActivity.this)
																.inflate(R.layout.textview,null);
														textview1.setText(fieldnamezt1);
														trzt.addView(textview1, 200,LayoutParams.WRAP_CONTENT);
														editText = (EditText) LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext,null);
														DigitsKeyListener numericOnlyListener1 = new DigitsKeyListener(false,true);
														editText.setKeyListener(numericOnlyListener1);
														editText.setSingleLine(true);
														editText.setInputType(InputType.TYPE_CLASS_NUMBER);
														map_biao.put(fieldsignzt1, editText);
														listsj.add(map_biao);
														trzt.addView(editText);
													}
													/*
													 * 多行文本框
													 */
													if (fieldsortzt1.equals("textarea")) {
														TextView textview1 = (TextView) LayoutInflater
																.from(TestActivity.this)
																.inflate(R.layout.textview,null);
														textview1.setText(fieldnamezt1);
														trzt.addView(textview1, 200,LayoutParams.WRAP_CONTENT);
														editText = (EditText) LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext,null);
														editText.setSingleLine(false);
														map_biao.put(fieldsignzt1, editText);
														listsj.add(map_biao);
														trzt.addView(editText);
													}
													/*
													 * 多选框 多选框比较特殊
													 */
													if (fieldsortzt1.equals("checkbox")) {
														// Unlike the first copy, checkbox answers are kept
														// as a list of mapcheck keys and read from the boxes
														// in next(), which is why next() has a List branch.
														String sjzd = listtianjia.get(k).get("sjzd");
														ObjectMapper mapper = new ObjectMapper();
														List listc = null;
														try {
															listc = mapper.readValue(sjzd, List.class);
														} catch (Exception e) {
															e.printStackTrace();
														}
														TextView textview1 = (TextView) LayoutInflater.from(TestActivity.this).inflate(R.layout.textview,null);
														textview1.setText(fieldnamezt1);
														trzt.addView(textview1, 200,LayoutParams.WRAP_CONTENT);
														// all holds the mapcheck key of each option box of this
														// copy, so next() reads each box. map_biao is added to
														// listsj once per option, with the same entry each time.
														List all = new ArrayList();
														for (int i = 0; i < listc.size(); i++) {
															checkBox = new CheckBox(TestActivity.this);
															trzt.addView(checkBox);
															checkBox.setText((CharSequence) ((Map) listc.get(i)).get("selectvalue"));
															selectvalue = (String) ((Map) listc.get(i)).get("selectvalue");
															// The key is the option text plus mapcheck's size
															// before the put. The first added checkbox field
															// with options A and B gives "A#0" and "B#1", and a
															// later one continues from "#2", so keys stay unique
															// as mapcheck only grows.
															all.add(selectvalue + "#" + mapcheck.size());
															checkBox.setChecked(false);
															checkBox.setTextSize(16f);
															// Only isSelected is updated here; the sent value
															// comes from each box's checked state when next()
															// runs.
															checkBox.setOnClickListener(new OnClickListener() {
																		@Override
																		public void onClick(View v) {
																			CheckBox cb = (CheckBox) v;
																			if (cb.isChecked()) {
																				checked_value = cb.getText().toString();
																				isSelected.put(selectvalue,true);
																			} else {
																				isSelected.put(checked_value,false);
																			}
																		}
																	});
															mapcheck.put((String) all.get(i),checkBox);
															map_biao.put(fieldsignzt1, all);
															listsj.add(map_biao);
														}

													}
													/*
													 * 下拉选
													 */
													if (fieldsortzt1.equals("select")) {
														String sjzd = listtianjia.get(k).get("sjzd");
														ObjectMapper mapper = new ObjectMapper();
														List listy = null;
														try {
															listy = mapper.readValue(sjzd,List.class);
														} catch (Exception e) {
															e.printStackTrace();
														}
														TextView textview1 = (TextView) LayoutInflater.from(TestActivity.this).inflate(R.layout.textview,null);
														textview1.setText(fieldnamezt1);
														trzt.addView(textview1, 200,LayoutParams.WRAP_CONTENT);
														final Spinner spinner = new Spinner(TestActivity.this);
														spinner.setPrompt("请选择"+ fieldnamezt1);
														// This copy shows each option's "selectoption" text,
														// while the stored answer is its "selectvalue".
														SimpleAdapter adapter = new SimpleAdapter(TestActivity.this, listy,
																android.R.layout.simple_spinner_item,new String[] { "selectoption" },new int[] { android.R.id.text1 });
														spinner.setAdapter(adapter);
														spinner.setSelection(0);
														spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

																	@Override
																	public void onItemSelected(AdapterView<?> arg0,View arg1,int arg2,long arg3) {

																		String selectedItem = spinner.getItemAtPosition(arg2).toString();
																		System.out.println("被选中"+ selectedItem);
																		try {
																			String selectedValue = ((Map<String, String>) spinner.getItemAtPosition(arg2)).get("selectvalue");
																			map_biao.put(fieldsignzt1,selectedValue);
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																	}

																	@Override
																	public void onNothingSelected(AdapterView<?> arg0) {
																		map_biao.remove(key);
																	}
																});
														// Holds null until onItemSelected stores the chosen
														// selectvalue.
														map_biao.put(fieldsignzt1, null);
														listsj.add(map_biao);
														trzt.addView(spinner);
													}

												}
												// Table name plus "#" plus a random UUID keeps every
												// copy of one table apart. next() and the delete
												// handler cut at the first "#" to get the table name
												// back.
												String string2 = UUID
														.randomUUID()
														.toString();// 添加时

												new_name = add_form_name
														+ "#" + string2;
												Map<String, Object> mapdelete = new HashMap<String, Object>();
												String id = UUID
														.randomUUID()
														.toString();// 添加时
												// Lets the delete handler find this copy's
												// TableLayout by the same key the delete link
												// carries.
												mapdelete.put(new_name,tableLayout);
												listdelete.add(mapdelete);

												TextView tv_delete = new TextView(TestActivity.this);
												tv_delete.setText("删除");
												tv_delete.setTextSize(16f);
												tv_delete.setTextColor(Color.parseColor("#2196f3"));
												tv_delete.setClickable(true);
												tv_delete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
												tv_delete.setGravity(Gravity.RIGHT);
												tv_delete.setTag(new_name);
												// Removes the copy whose key equals the link's tag
												// from its table's list in big_map, so next() no
												// longer sends it or counts it. Then removes its
												// view from the screen.
												tv_delete.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(View v) {
																String tag_delete = (String) v.getTag();
																System.out.println(tag_delete);
																String[] split2 = tag_delete.split("#");
																String mc = split2[0];
																boolean flag = false;// 标记符
																for (Entry<String, List<Map<String, List<Map<String, Object>>>>> entry : big_map.entrySet()) {
																	String mcstr = entry.getKey();
																	if (mcstr.equals(mc)) {
																		// This local list shadows the listdelete field only
																		// inside this block; the loop further down uses the
																		// field.
																		List<Map<String, List<Map<String, Object>>>> listdelete = entry.getValue();
																		for (int j = 0; j < listdelete.size(); j++) {
																			Set<Entry<String, List<Map<String, Object>>>> entrySet = listdelete.get(j).entrySet();
																			for (Entry<String, List<Map<String, Object>>> entry1 : entrySet) {
																				String string = entry1.getKey();
																				if (tag_delete.equals(string)) {
																					flag = true;
																					break;
																				}
																			}
																			if (flag == true) {
																				listdelete.remove(j);
																				break;
																			}
																		}
																		if (flag == true) {
																			break;
																		}
																	}
																}
																if (flag == true) {
																	// For a one-entry map, keySet().toString() gives
																	// "[key]", so cutting the first and last characters
																	// yields the key: "[name#uuid]" becomes "name#uuid".
																	for (int i = 0; i < listdelete.size(); i++) {
																		Map<String, Object> indeletemap = listdelete.get(i);
																		Set<String> mapstr = indeletemap.keySet();
																		String string = mapstr.toString();
																		String substring = string.substring(1,string.length() - 1);
																		if (substring.equals(tag_delete)) {
																			TableLayout tablerow = (TableLayout) indeletemap.get(substring);
																			ll_main.removeView(tablerow);
																		}
																	}
																} else {
																	// Reached when no copy key matches the tag.
																	U.toast(TestActivity.this,"删除失败");
																}

															}
														});
												TableRow trzt_delete = new TableRow(TestActivity.this);
												trzt_delete.setGravity(Gravity.RIGHT);
												trzt_delete.addView(tv_delete);
												tableLayout.addView(trzt_delete);


												// Added copies are appended at the end of ll_main,
												// after every table built so far.
												ll_main.addView(tableLayout);//添加最新的表格
												mapbd.put(new_name,listsj);
												bdsjjh.add(mapbd);

											}
										});
										padViewzt.addView(tv_add);
										tableLayoutz.addView(padViewzt);
									}
									// A second table with the same name would replace the first in
									// big_map, while both stay on screen.
									ll_main.addView(tableLayoutz, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
									mapbd.put(bdzm, listsj);
									bdsjjh.add(mapbd);
									big_map.put(bdzm,bdsjjh);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						U.showNetErr(TestActivity.this);
					}
				});
	}

	// A first pass turns every copy into a JSON object of field sign to text, and a second pass
	// counts non-empty basicform answers. Only when that count is above zero is the result stored
	// and the material screen opened.
	public void next(View v) {
		// A second tap within the double-click window is ignored.
		if(CommonUtils.isFastDoubleClick()){
			return;
		}
		Map<String, String> sjk = new HashMap<String, String>();
		Map<String, String> maps = new HashMap<String, String>();
		String json = "";
		for (Entry<String, List<Map<String, List<Map<String, Object>>>>> entry : big_map.entrySet()) {
			String bm = entry.getKey();
			List<Map<String, List<Map<String, Object>>>> valueAll = entry.getValue();//表格
			// The number of copies per table is sent so the receiver can tell how many indexed
			// entries each table has.
			map_geshu.put(bm, valueAll.size());
			for (int i = 0; i < valueAll.size(); i++) {//隶属一张表的个数
				Map<String, List<Map<String, Object>>> map2 = valueAll.get(i);
				for (Entry<String, List<Map<String, Object>>> entry2 : map2.entrySet()) {
					// The entry key is the table name plus the copy's index in its list, so a copy
					// keyed "t#uuid" at index 1 becomes "t1". After a delete, later copies move
					// down one index.
					String split = entry2.getKey().split("#")[0]+i;
					List<Map<String, Object>> value2 = entry2.getValue();
					for (int j = 0; j < value2.size(); j++) {
						// Each row map has exactly one key, the field sign.
						String next2 = value2.get(j).keySet().iterator().next().toString();
						String valueped;
						try {
							// Tries each stored type in turn. An EditText gives its trimmed text.
							// A List of mapcheck keys gives a comma-prefixed part per option, empty
							// for unchecked ones, so [A,B] with only B checked gives ",,B". A
							// String fails both casts and is used as is, with check_null becoming
							// "".
							valueped = ((EditText) value2.get(j).get(next2)).getText().toString().trim();
						} catch (Exception e) {
							try {
								List<String> list2 = (List<String>) value2.get(j).get(next2);
								String cValue = "";
								valueped = "";
								for (int k = 0; k < list2.size(); k++) {
									if (mapcheck.get(list2.get(k)).isChecked()) {
										cValue = mapcheck.get(list2.get(k)).getText().toString();
									}else{
										cValue = "";
										}
									valueped += ","+cValue;
								}
							} catch (Exception e2) {
								if(value2.get(j).get(next2).toString().equals(check_null)){
									valueped = "";
								}else{
								valueped = value2.get(j).get(next2).toString();
								}
							}
						}
						// Null-looking and empty answers are both sent as empty strings.
						if (valueped.equals("null") || valueped.equals("")) {
							valueped = "";
							sjk.put(next2, valueped);
						}else{
							sjk.put(next2, valueped);
						}
						// The copy's JSON is rewritten after each field, so after the loop it
						// holds every field of that copy.
						try {
							json = mapper.writeValueAsString(sjk);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					maps.put(split,json);
					// Clears json and sjk so the next copy does not inherit this copy's fields.
					json = null;
					sjk = new HashMap<String, String>();
				}
			}
		}
		//非空验证开始
		try {
		int numbm = 0;
		for (Entry<String, List<Map<String, List<Map<String, Object>>>>> entry : big_map.entrySet()) {
			String bm = entry.getKey();
			List<Map<String, List<Map<String, Object>>>> valueAll = entry.getValue();//表格
			map_geshu.put(bm, valueAll.size());
			for (int i = 0; i < valueAll.size(); i++) {//隶属一张表的个数
				Map<String, List<Map<String, Object>>> map2 = valueAll.get(i);
				for (Entry<String, List<Map<String, Object>>> entry1 : map2.entrySet()) {
					String string2 = entry1.getKey();
					if(string2.contains("basicform")){
					List<Map<String, Object>> listsjk = entry1.getValue();
					for (int j = 0; j < listsjk.size(); j++) {
						String next = listsjk.get(j).keySet().iterator().next().toString();
						try {
							value = ((EditText) listsjk.get(j).get(next)).getText().toString().trim();
						} catch (Exception e) {
							try {
								// A stored "null" or empty String counts as no answer; other
								// values go on to the list reading below.
								if(listsjk.get(j).get(next).equals("null") || listsjk.get(j).get(next).equals("")){
									value = "";
								}else{
									List<String> valueList = (List<String>) listsjk.get(j).get(next);
									String cValue = "";
									value = "";
									for (int k = 0; k < valueList.size(); k++) {
										if (mapcheck.get(valueList.get(k)).isChecked()) {
											cValue = mapcheck.get(valueList.get(k)).getText().toString();
										}else{
											cValue = "";
											}
										value += ","+cValue;
									}
								}
							} catch (Exception e2) {
								if(listsjk.get(j).get(next).toString().equals("null") || listsjk.get(j).get(next).toString().equals("")){
									value = "";
								}else{
								value = listsjk.get(j).get(next).toString();
								}
							}
						}
						if(!value.equals("")){
							numbm++;
						}
					}
					}
				}
			}
		}
		// At least one basicform answer is required before moving on.
		if(numbm == 0){
			U.toast(this, "申请基本表单至少填一项");
		}else{
			// Each value in maps is already JSON text, so it is written as an escaped string, for
			// example {"t0":"{\"f1\":\"x\"}"} then "#_#" then {"t":1}.
			U.JSON = mapper.writeValueAsString(maps)+"#_#"+mapper.writeValueAsString(map_geshu);
			U.i("组装后："+U.JSON);
			startActivity(new Intent(this, StartApplyMaterialActivity.class));
		}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Bound from the layout; closes the form without saving anything.
	public void back(View v){
		finish();
	}

    // Joins with commas and no trailing comma, so ["A","B"] gives "A,B". A null or empty list
    // gives "".
    public String changeList(List<String> list) {
        StringBuffer bf=new StringBuffer();
        if(list!=null && list.size()>0){
            for(int a=0; a<list.size(); a++){
                if(a==list.size()-1){
                    bf.append(list.get(a));
                }else{
                    bf.append(list.get(a)+",");
                }
            }
        }
        return bf.toString();
    }
}
