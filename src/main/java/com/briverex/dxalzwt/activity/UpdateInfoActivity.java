/*
 * Loads the signed-in user's profile from the server, fills an edit form with it, and sends the
 * edited values back as one GET request. The profile response is one string of five segments
 * joined by "#_#": the user object, the saved region names, the province list, the city lists and
 * the district lists. The three nested lists feed the province, city and county spinners.
 * public_submit checks the form, maps the spinner choices to codes and calls tijiao. tijiao sends
 * the update and, on a "true" reply, updateUserInfo writes the same values to the local userinfo
 * table.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.helper.UserInfoOpenHelper;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * Form for editing the profile. Whether the business section shows depends on flag: "1" for a
 * personal user, "2" for a business user.
 */
public class UpdateInfoActivity extends Activity {

	private TitleBar titleBar;
	private LinearLayout ll,ll_yyzzbh,ll_zzjgdmz,ll_answer;
	private RelativeLayout rl;
	private RadioGroup rg;
	private RadioButton rb;
	/**
	 * Static, so one value is shared by every instance. Holds the index of the last selected
	 * province, which the city listener uses to pick that province's district lists.
	 */
	static int provincePosition = 1;
	private View view_answer;

	private EditText et_username, et_real_name, et_id_card, et_phone,
			et_address, et_mail, et_tel, et_answer;
	private EditText et_qymc, et_yyzzbh, et_zzjgdmz, et_fax, et_fddbr,
			et_fddbrzjhm;

	private Spinner sp_province, sp_city, sp_country;
	private Spinner sp_question, sp_ysbyyzz;

	private String phone, real_name, id_card, address, mail, answer, tel;
	private String business_name, business_question, business_flag;
	private String business_person, business_id_card, business_code, business_fax;
	private String business_zzcodenumber;
	private String user_name, question, question_type, flag;

	/**
	 * The user object parsed from the first segment of the profile response. The business branch
	 * reads more keys from it later.
	 */
	private JSONObject basic_data;
	private UserInfoOpenHelper helper;
	private SQLiteDatabase database;

	private SimpleAdapter provinceAdapter = null;
	private SimpleAdapter cityAdapter = null;
	private SimpleAdapter countyAdapter = null;

	private String provinceName, cityName, districtName;
	/**
	 * Choices for the business spinner: "是" is stored as business_flag "1" and "否" as "2".
	 */
	private String[] bs_ysbyyzz = { "是", "否" };
	/**
	 * Default question list with a placeholder first. onCreate may replace it with a three-item or
	 * five-item array, depending on the saved question.
	 */
	private String[] pquestion = { "请选择密码保护问题", "我的出生地？", "我父亲的名字？",
			"我母亲的名字？" };
	/**
	 * One entry per province, holding the keys ProvinceName and ProvinceID.
	 */
	private List<Map<String, String>> list_province;
	/**
	 * Indexed by province position, then city. list_country adds a third level for districts, so
	 * the same province and city positions index all three lists.
	 */
	private List<List<Map<String, String>>> list_city;
	private List<List<List<Map<String, String>>>> list_country;
	private String provinces, citys, countys;
	/**
	 * Default spinner positions. They stay 0 when no saved name matches.
	 */
	int province = 0, city = 0, country = 0;
	/**
	 * Region codes read from the selected spinner items on submit. If that read fails, the earlier
	 * values are kept, starting with "".
	 */
	private String ProvinceID = "", CityID = "", DistrictID = "";
	/**
	 * Display text of the business spinner choice, "是" or "否". It stays "" when the stored
	 * business_flag is neither "1" nor "2".
	 */
	private String bs_flag = "";

	/**
	 * initView must run before the request starts, because the callback writes straight into the
	 * views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_info);
		titleBar = findViewById(R.id.tv_xiugai_info_titlebar);
		titleBar.setTitle("修改信息");
		initView();
		U.showLoadingDialog(this);
		System.out.println("defsdfgsdf+++++++"+U.HOST+"/mpt/mptxguser?userid=");
		// 获取用户基本信息
		U.get(
				U.HOST + "/mpt/mptxguser?userid=" + U.APPPERONID, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The loading dialog is closed before parsing, so a parse failure below
						// never leaves it open.
						String result = responseInfo.result;
						U.closeDialog();
						try {
							JSONObject jsonObject = new JSONObject(result);
							// flag is read from a JSONObject built from the whole response. If the
							// key is missing, the catch below ends all further form setup.
							flag = jsonObject.getString("flag");
							// The response is split on the three-character separator "#_#". Each
							// next segment starts at the previous part's length plus 3. For
							// "A#_#B#_#C", userPart is "A" and afterUser starts at index 4, which
							// gives "B#_#C".
							String userPart = result.substring(0,
									result.indexOf("#_#"));
							basic_data = new JSONObject(userPart);
							user_name = basic_data.getString("user_name");
							real_name = basic_data.getString("real_name");
							id_card = basic_data.getString("id_card");
							phone = basic_data.getString("phone");
							et_id_card.setText(id_card);
							et_phone.setText(phone);
							et_real_name.setText(real_name);
							et_username.setText(user_name);
							provinces = basic_data.getString("province");
							citys = basic_data.getString("city");
							countys = basic_data.getString("county");
							mail = basic_data.getString("mail");
							tel = basic_data.getString("tel");
							address = basic_data.getString("address");
							question = basic_data.getString("question");
							answer = basic_data.getString("answer");
							question_type = basic_data
									.getString("question_type");
							et_address.setText(address);
							// org.json's getString returns the text "null" for a JSON null, so
							// that text is treated as empty.
							if (mail != null && !"null".equals(mail)) {
								et_mail.setText(mail);
							} else {
								et_mail.setText("");
							}
							if (tel != null && !"null".equals(tel)) {
								et_tel.setText(tel);
							} else {
								et_tel.setText("");
							}
							if (address != null && !"null".equals(address)) {
								et_address.setText(address);
							} else {
								et_address.setText("");
							}
							// Skips the user segment and its separator to reach the object holding
							// the saved region names.
							String afterUser = result.substring(
									userPart.length() + 3, result.length());
							String namesPart = afterUser.substring(0,
									afterUser.indexOf("#_#"));
							JSONObject names = new JSONObject(
									namesPart);
							// Each missing region name becomes Java null. Later matching then
							// simply fails, and the spinners fall back to position 0.
							if (names.has("cityName")) {
								cityName = names.getString("cityName");
							} else {
								cityName = null;
							}
							if (names.has("provinceName")) {
								provinceName = names
										.getString("provinceName");
							} else {
								provinceName = null;
							}
							if (names.has("districtName")) {
								districtName = names
										.getString("districtName");
							} else {
								districtName = null;
							}
							// The province and city segments are each followed by a separator. The
							// district segment runs to the end of the string.
							String afterNames = afterUser.substring(
									namesPart.length() + 3,
									afterUser.length());
							String provincePart = afterNames.substring(0,
									afterNames.indexOf("#_#"));
							String afterProvinces = afterNames.substring(
									provincePart.length() + 3,
									afterNames.length());
							String cityPart = afterProvinces.substring(0,
									afterProvinces.indexOf("#_#"));
							String afterCities = afterProvinces.substring(
									cityPart.length() + 3,
									afterProvinces.length());
							// Takes the whole rest of the string, because no separator follows the
							// last segment.
							String districtPart = afterCities.substring(0,
									afterCities.length());
							// 获取到省份json数组把它传递给list_province
							ObjectMapper mapper = new ObjectMapper();
							// Jackson maps each JSON array to nested lists of string maps. A bad
							// segment throws, and the catch below skips the rest of the form
							// setup.
							list_province = mapper.readValue(provincePart,
									new TypeReference<List<Map<String, String>>>() {
									});
							list_city = mapper.readValue(cityPart,
									new TypeReference<List<List<Map<String, String>>>>() {
									});
							list_country = mapper.readValue(districtPart,
									new TypeReference<List<List<List<Map<String, String>>>>>() {
									});
							Log.i("省级信息", list_province.toString());
							Log.i("省级信息",
									list_province.get(0).get(
											"ProvinceName"));
							// With a saved province name, the spinners are set to the stored
							// region. Without one, the else branch builds the same spinners with
							// no preselection.
							if (provinceName != null
									&& !"null".equals(provinceName)
									&& !provinceName.equals("")) {
								// There is no break, so if two provinces share a name, the last
								// match wins.
								for (int i = 0; i < list_province.size(); i++) {
									if (provinceName.equals(list_province.get(
											i).get("ProvinceName"))) {
										province = i;
									}
								}
								provinceAdapter = new SimpleAdapter(
										UpdateInfoActivity.this,
										list_province,
										R.layout.zhuye_tousu_spinner_dept_item,
										new String[] { "ProvinceName" },
										new int[] { R.id.text1 });
								sp_province.setAdapter(provinceAdapter);
								sp_province.setSelection(province);// 设置默认选中的省份
								// Selecting a province rebuilds the city adapter from that
								// province's list. It then preselects the saved city, stopping at
								// the first match, or position 0.
								sp_province
										.setOnItemSelectedListener(new OnItemSelectedListener() {

											@Override
											public void onItemSelected(
													AdapterView<?> arg0,
													View arg1, int arg2,
													long arg3) {
												// 切换了省份，刷新地址
												cityAdapter = new SimpleAdapter(
														UpdateInfoActivity.this,
														list_city.get(arg2),
														R.layout.zhuye_tousu_spinner_dept_item,
														new String[] { "CityName" },
														new int[] { R.id.text1 });

												sp_city.setAdapter(cityAdapter);
												// Records the province for the city listener, which
												// reads it to index list_country.
												provincePosition = arg2;
												String string = sp_province
														.getItemAtPosition(arg2)
														.toString();

												city = 0;
												for (int j = 0; j < list_city
														.get(arg2).size(); j++) {
													if (cityName != null && cityName.equals(list_city
															.get(arg2).get(j)
															.get("CityName"))) {
														city = j;
														break;
													}
												}
												sp_city.setSelection(city);
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> arg0) {
											}
										});
								// Selecting a city rebuilds the county spinner from
								// list_country[provincePosition][city]. It preselects the saved
								// district, and the last match wins.
								sp_city.setOnItemSelectedListener(new OnItemSelectedListener() {

									@Override
									public void onItemSelected(

											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										try {
											// Fetches the district list once before building the
											// adapter, so a missing province or city index throws
											// here. The catch then hides the county spinner.
											list_country.get(provincePosition)
													.get(arg2);
											countyAdapter = new SimpleAdapter(
													UpdateInfoActivity.this,
													list_country.get(
															provincePosition)
															.get(arg2),
													R.layout.zhuye_tousu_spinner_dept_item,
													new String[] { "DistrictName" },
													new int[] { R.id.text1 });
											sp_country
													.setAdapter(countyAdapter);
											String string = sp_city
													.getItemAtPosition(arg2)
													.toString();
											sp_country
													.setVisibility(View.VISIBLE);
											country = 0;
											for (int j = 0; j < list_country
													.get(provincePosition)
													.get(arg2).size(); j++) {
												if (districtName != null
														&& districtName
														.equals(list_country
																.get(provincePosition)
																.get(arg2)
																.get(j)
																.get("DistrictName"))) {
													country = j;
												}
											}
											sp_country.setSelection(country);
										} catch (Exception e) {
											sp_country
													.setVisibility(View.GONE);
										}
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> arg0) {
									}
								});
								// The county choice is not stored here. public_submit reads
								// sp_country's selected item directly.
								sp_country
										.setOnItemSelectedListener(new OnItemSelectedListener() {

											@Override
											public void onItemSelected(
													AdapterView<?> arg0,
													View arg1, int arg2,
													long arg3) {
												String string = sp_country
														.getItemAtPosition(arg2)
														.toString();
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> arg0) {
											}
										});
							} else {
								// No saved province, so the spinner starts at position 0 and the
								// city and county spinners are not preselected.
								provinceAdapter = new SimpleAdapter(
										UpdateInfoActivity.this,
										list_province,
										R.layout.zhuye_tousu_spinner_dept_item,
										new String[] { "ProvinceName" },
										new int[] { R.id.text1 });
								sp_province.setAdapter(provinceAdapter);
								// Matches the listener above except that no saved city is
								// preselected.
								sp_province
										.setOnItemSelectedListener(new OnItemSelectedListener() {

											@Override
											public void onItemSelected(
													AdapterView<?> arg0,
													View arg1, int arg2,
													long arg3) {
												// 切换了省份，刷新地址
												cityAdapter = new SimpleAdapter(
														UpdateInfoActivity.this,
														list_city.get(arg2),
														R.layout.zhuye_tousu_spinner_dept_item,
														new String[] { "CityName" },
														new int[] { R.id.text1 });
												sp_city.setAdapter(cityAdapter);
												provincePosition = arg2;
												String string = sp_province
														.getItemAtPosition(arg2)
														.toString();
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> arg0) {
											}
										});
								// Same county rebuild as above, without preselecting a saved
								// district.
								sp_city.setOnItemSelectedListener(new OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										try {
											list_country.get(provincePosition)
													.get(arg2);
											countyAdapter = new SimpleAdapter(
													UpdateInfoActivity.this,
													list_country.get(
															provincePosition)
															.get(arg2),
													R.layout.zhuye_tousu_spinner_dept_item,
													new String[] { "DistrictName" },
													new int[] { R.id.text1 });
											sp_country
													.setAdapter(countyAdapter);
											String string = sp_city
													.getItemAtPosition(arg2)
													.toString();
											sp_country
													.setVisibility(View.VISIBLE);
										} catch (Exception e) {
											sp_country
													.setVisibility(View.GONE);
										}
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> arg0) {
									}
								});
								sp_country
										.setOnItemSelectedListener(new OnItemSelectedListener() {

											@Override
											public void onItemSelected(
													AdapterView<?> arg0,
													View arg1, int arg2,
													long arg3) {
												String string = sp_country
														.getItemAtPosition(arg2)
														.toString();
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> arg0) {
											}
										});
							}

							// 密保问题
							int selected = 0;
							// A saved question shows the answer row and picks a list that contains
							// that question.
							if (question != null && !question.equals("null")
									&& !question.equals("")) {
								ll_answer.setVisibility(View.VISIBLE);
								if (answer != null && !answer.equals("null")) {
									et_answer.setText(answer);
								} else {
									et_answer.setText("");
								}
								// This list has no placeholder, so the match index is the spinner
								// position. For example, "我父亲的名字？" gives selected = 1.
								pquestion = new String[] { "我的出生地？",
										"我父亲的名字？", "我母亲的名字？" };
								boolean c = false;
								for (int i = 0; i < pquestion.length; i++) {
									if (question.equals(pquestion[i])) {
										c = true;
										selected = i;
									}
								}
								if (c == false) {
									// A custom question that matches no preset gets a five-item
									// list: the placeholder, the three presets, and the question
									// itself last. For example, length 3 + 2 = 5 gives selected =
									// 4.
									pquestion = new String[pquestion.length + 2];
									pquestion[0] = "请选择密码保护问题";
									pquestion[1] = "我的出生地？";
									pquestion[2] = "我父亲的名字？";
									pquestion[3] = "我母亲的名字？";
									pquestion[pquestion.length - 1] = question;
									selected = pquestion.length - 1;
								}
							} else {
								// With no saved question, the four-item default list with the
								// placeholder stays, and selection stays at 0.
								business_question = "";
								answer = "";
								ll_answer.setVisibility(View.GONE);
							}
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									UpdateInfoActivity.this, android.R.layout.simple_spinner_item, pquestion);
							sp_question.setAdapter(adapter);
							sp_question.setSelection(selected);
							// The placeholder hides both the answer row and its divider. Any real
							// question shows them and restores the answer loaded from the server,
							// which overwrites text the user typed before switching.
							sp_question.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									String item = sp_question
											.getItemAtPosition(position)
											.toString();
									if (item.equals("请选择密码保护问题")) {
										ll_answer.setVisibility(View.GONE);
										view_answer.setVisibility(View.GONE);
									} else {
										view_answer.setVisibility(View.VISIBLE);
										ll_answer.setVisibility(View.VISIBLE);
										et_answer.setText(answer);
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});

							// 判断用户类型
							if (flag.equals("1")) {
								// 用户
								rg.setVisibility(View.VISIBLE);
								// A personal user may switch to the business form. The radio
								// listener changes flag, which public_submit later uses to decide
								// what to check and send.
								rb.setChecked(true);
								rl.setVisibility(View.VISIBLE);
								ll.setVisibility(View.GONE);
								rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(RadioGroup arg0, int arg1) {
										if (arg1 == R.id.business_rb) {
											rl.setVisibility(View.VISIBLE);
											ll.setVisibility(View.VISIBLE);
											// The business choice spinner only gets its adapter
											// here, when the user first switches to business.
											// Before that, sp_ysbyyzz has no selection.
											flag = "2";
											ArrayAdapter<String> yyzzbh = new ArrayAdapter<String>(
													UpdateInfoActivity.this,
													android.R.layout.simple_spinner_item,
													bs_ysbyyzz);
											sp_ysbyyzz
													.setAdapter(yyzzbh);
											sp_ysbyyzz
													.setOnItemSelectedListener(new OnItemSelectedListener() {

														@Override
														public void onItemSelected(
																AdapterView<?> arg0,
																View arg1,
																int arg2,
																long arg3) {
															String item = sp_ysbyyzz
																	.getItemAtPosition(
																			arg2)
																	.toString();
															if (item.equals("否")) {
																ll_yyzzbh.setVisibility(View.GONE);
																ll_zzjgdmz.setVisibility(View.GONE);
															} else {
																ll_yyzzbh.setVisibility(View.VISIBLE);
																ll_zzjgdmz.setVisibility(View.VISIBLE);
															}
														}

														@Override
														public void onNothingSelected(
																AdapterView<?> arg0) {

														}
													});
										} else if (arg1 == R.id.radioButton1) {
											rl.setVisibility(View.VISIBLE);
											ll.setVisibility(View.GONE);
											// Switching back hides the business section. The
											// business fields keep their text, and tijiao still
											// sends them.
											flag = "1";
										}
									}
								});
							} else if (flag.equals("2")) {
								// 企业
								flag = "2";
								// A business user can't switch type, so the radio group is hidden.
								rg.setVisibility(View.GONE);
								rl.setVisibility(View.VISIBLE);
								ll.setVisibility(View.VISIBLE);
								answer = basic_data.getString("answer");
								business_code = basic_data
										.getString("business_code");
								business_person = basic_data
										.getString("business_person");
								business_id_card = basic_data
										.getString("business_id_card");
								business_fax = basic_data
										.getString("business_fax");
								business_zzcodenumber = basic_data
										.getString("business_zzcodenumber");
								business_flag = basic_data
										.getString("business_flag");
								business_name = basic_data
										.getString("business_name");
								business_flag = basic_data
										.getString("business_flag");
								// Maps the stored flag to its display text to preselect the
								// spinner. For example, business_flag "2" gives bs_flag "否", which
								// matches index 1, so sp = 1.
								if (business_flag != null
										&& !"null".equals(business_flag)) {
									int sp = 0;
									for (int i = 0; i < bs_ysbyyzz.length; i++) {
										if (business_flag.equals("1")) {
											bs_flag = "是";
										} else if (business_flag.equals("2")) {
											bs_flag = "否";
										}
										if (bs_flag.equals(bs_ysbyyzz[i])) {
											sp = i;
										}
									}
									ArrayAdapter<String> yyzzbh = new ArrayAdapter<String>(
											UpdateInfoActivity.this,
											android.R.layout.simple_spinner_item,
											bs_ysbyyzz);
									sp_ysbyyzz
											.setAdapter(yyzzbh);
									// Setting the selection fires the listener below, which shows
									// or hides the licence and organisation-code rows to match.
									sp_ysbyyzz.setSelection(sp);
									sp_ysbyyzz
											.setOnItemSelectedListener(new OnItemSelectedListener() {

												@Override
												public void onItemSelected(
														AdapterView<?> arg0,
														View arg1, int arg2,
														long arg3) {
													String item = sp_ysbyyzz
															.getItemAtPosition(
																	arg2)
															.toString();
													if (item.equals("否")) {
														ll_yyzzbh.setVisibility(View.GONE);
														ll_zzjgdmz.setVisibility(View.GONE);
													} else {
														ll_yyzzbh.setVisibility(View.VISIBLE);
														ll_zzjgdmz.setVisibility(View.VISIBLE);
													}
												}

												@Override
												public void onNothingSelected(
														AdapterView<?> arg0) {

												}
											});
								} else {
									// A stored flag that is null or "null" leaves the spinner at
									// its first item, "是".
									ArrayAdapter<String> yyzzbh = new ArrayAdapter<String>(
											UpdateInfoActivity.this,
											android.R.layout.simple_spinner_item,
											bs_ysbyyzz);
									sp_ysbyyzz
											.setAdapter(yyzzbh);
									sp_ysbyyzz
											.setOnItemSelectedListener(new OnItemSelectedListener() {

												@Override
												public void onItemSelected(
														AdapterView<?> arg0,
														View arg1, int arg2,
														long arg3) {
													String item = sp_ysbyyzz
															.getItemAtPosition(
																	arg2)
															.toString();
													if (item.equals("否")) {
														ll_yyzzbh.setVisibility(View.GONE);
														ll_zzjgdmz.setVisibility(View.GONE);
													} else {
														ll_yyzzbh.setVisibility(View.VISIBLE);
														ll_zzjgdmz.setVisibility(View.VISIBLE);
													}
												}

												@Override
												public void onNothingSelected(
														AdapterView<?> arg0) {

												}
											});
								}

								et_qymc.setText(business_name);
								et_yyzzbh.setText(business_code);
								et_zzjgdmz.setText(business_zzcodenumber);
								et_fax.setText(business_fax);
								et_fddbr.setText(business_person);
								et_fddbrzjhm.setText(business_id_card);
							}

						} catch (Exception e) {
							// Any parse or lookup failure ends setup silently. The form keeps
							// whatever was filled before the failure.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On a network failure the form stays empty. The question spinner then has
						// no adapter, so public_submit returns early.
						U.showNetErr(UpdateInfoActivity.this);
						U.closeDialog();
					}
				});
	}

	/**
	 * Only looks up views. The callback in onCreate adds adapters and listeners once the profile
	 * arrives.
	 */
	public void initView() {
		ll_yyzzbh = findViewById(R.id.ll_yyzzbh);
		ll_zzjgdmz = findViewById(R.id.ll_zzjgdmz);
		rb = findViewById(R.id.radioButton1);
		ll_answer = findViewById(R.id.ll_answer);
		ll = findViewById(R.id.ll);
		rl = findViewById(R.id.rl_public);
		rg = findViewById(R.id.radioGroup1);

		et_mail = findViewById(R.id.public_et_mail);
		et_address = findViewById(R.id.public_et_address);
		et_answer = findViewById(R.id.public_et_answer);
		et_fax = findViewById(R.id.business_et_business_fax);
		et_fddbr = findViewById(R.id.business_et_fddbr);
		et_fddbrzjhm = findViewById(R.id.business_et_fddbrsfzh);
		et_id_card = findViewById(R.id.public_et_id_card);
		et_phone = findViewById(R.id.public_et_phone);
		et_qymc = findViewById(R.id.business_et_business_name);
		et_real_name = findViewById(R.id.public_et_real_name);
		et_tel = findViewById(R.id.public_et_tel);
		et_username = findViewById(R.id.public_et_username);
		et_yyzzbh = findViewById(R.id.business_et_yyzzbh);
		et_zzjgdmz = findViewById(R.id.business_et_zzjgdmz);

		sp_province = findViewById(R.id.public_spinner_province);
		sp_city = findViewById(R.id.public_spinner_city);
		sp_country = findViewById(R.id.public_spinner_country);
		sp_question = findViewById(R.id.public_spinner_question);
		sp_ysbyyzz = findViewById(R.id.business_spinner_ysbyyzz);

		view_answer = findViewById(R.id.view_answer);
	}

	/**
	 * Submit handler. It reads every field and validates the form in order, showing a toast for
	 * the first problem found. It calls tijiao only when the form is complete.
	 */
	public void public_submit(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// If the profile never loaded (network or parse failure), the question spinner has no
		// adapter and flag may be null, so nothing is sent.
		if (sp_question.getSelectedItem() == null) {
			return;
		}
		// The fields are trimmed, so input made only of spaces counts as empty in the checks
		// below.
		phone = et_phone.getText().toString().trim();
		real_name = et_real_name.getText().toString().trim();
		address = et_address.getText().toString().trim();
		id_card = et_id_card.getText().toString().trim();
		tel = et_tel.getText().toString().trim();
		mail = et_mail.getText().toString().trim();
		answer = et_answer.getText().toString().trim();
		business_name = et_qymc.getText().toString().trim();
		business_fax = et_fax.getText().toString().trim();
		business_code = et_yyzzbh.getText().toString().trim();
		business_id_card = et_fddbrzjhm.getText().toString().trim();
		business_person = et_fddbr.getText().toString().trim();
		business_zzcodenumber = et_zzjgdmz.getText().toString().trim();

		String item1 = sp_question.getSelectedItem().toString();

		try {
			// Each selected item's text is parsed with JSONObject to read its code. If any of the
			// three fails, the codes before it are set, and the rest keep their earlier values,
			// starting with "".
			ProvinceID = new JSONObject(sp_province.getSelectedItem().toString()).getString("ProvinceID");
			CityID = new JSONObject(sp_city.getSelectedItem().toString()).getString("CityID");
			DistrictID = new JSONObject(sp_country.getSelectedItem().toString()).getString("DistrictID");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		business_question = sp_question.getSelectedItem().toString();
		// Only a business user (flag "2") refreshes business_flag from the spinner. A personal
		// user sends the value loaded from the server, or null.
		if (flag.equals("2")) {
			bs_flag = sp_ysbyyzz.getSelectedItem().toString();
			// "是" becomes "1", and any other text becomes "2".
			if (bs_flag.equals("")) {
				business_flag = "";
			} else {
				if (bs_flag.equals("是")) {
					business_flag = "1";
				} else {
					business_flag = "2";
				}
			}
		}
		// The placeholder means no question, so both the question and its type are sent empty.
		if (business_question.equals("请选择密码保护问题")) {
			business_question = "";
			question_type = "";
		} else if (business_question.equals("我的出生地？")) {
			question_type = "1";
		} else if (business_question.equals("我父亲的名字？")) {
			question_type = "2";
		} else if (business_question.equals("我母亲的名字？")) {
			question_type = "3";
		} else {
			// Any text other than the three presets is a custom question kept from the server.
			question_type = "userDefined";
		}
		// The five personal fields are required in this order. Only the first empty one is
		// reported.
		if (TextUtils.isEmpty(real_name)) {
			U.toast(UpdateInfoActivity.this, "真实姓名不能为空");
		} else if (TextUtils.isEmpty(id_card)) {
			U.toast(UpdateInfoActivity.this, "身份证号码不能为空");
		} else if (TextUtils.isEmpty(phone)) {
			U.toast(UpdateInfoActivity.this, "手机号码不能为空");
		} else if (TextUtils.isEmpty(address)) {
			U.toast(UpdateInfoActivity.this, "地址不能为空");
		} else if (TextUtils.isEmpty(mail)) {
			U.toast(UpdateInfoActivity.this, "邮箱不能为空");
		} else {
			// In xUtils this value is in milliseconds, so cached GET responses are reused for at
			// most one second.
			U.httpUtils.configCurrentHttpCacheExpiry(1000);
			// An answer is required only when a real question is chosen. The business checks below
			// are the same in both branches.
			if (!business_question.equals("")) {
				if (TextUtils.isEmpty(answer)) {
					U.toast(UpdateInfoActivity.this, "请输入密保答案");
				} else {
					if (flag.equals("2")) {
						if (TextUtils.isEmpty(business_name)) {
							U.toast(UpdateInfoActivity.this, "企业名称不能为空");
						} else if (TextUtils.isEmpty(business_person)) {
							U.toast(UpdateInfoActivity.this, "法定代表人不能为空");
						} else if (TextUtils.isEmpty(business_id_card)) {
							U.toast(UpdateInfoActivity.this, "法定代表人证件号码不能为空");
						} else {
							// With "是", the organisation code is required. With "否", both the
							// licence number and the organisation code are cleared, in the fields
							// and in the values sent.
							if (bs_flag.equals("是")) {
								if (TextUtils.isEmpty(business_zzcodenumber)) {
									U.toast(UpdateInfoActivity.this, "组织机构代码证不能为空");
								} else {
									tijiao();
								}
							} else {
								et_zzjgdmz.setText("");
								et_yyzzbh.setText("");
								business_zzcodenumber = "";
								business_code = "";
								tijiao();
							}
						}
					} else {
						tijiao();
					}
				}
			} else {
				// No question is chosen, so only the business checks apply before sending.
				if (flag.equals("2")) {
					if (TextUtils.isEmpty(business_name)) {
						U.toast(UpdateInfoActivity.this, "企业名称不能为空");
					} else if (TextUtils.isEmpty(business_person)) {
						U.toast(UpdateInfoActivity.this, "法定代表人不能为空");
					} else if (TextUtils.isEmpty(business_id_card)) {
						U.toast(UpdateInfoActivity.this, "法定代表人证件号码不能为空");
					} else {

						if (bs_flag.equals("是")) {
							if (TextUtils.isEmpty(business_zzcodenumber)) {
								U.toast(UpdateInfoActivity.this, "组织机构代码证不能为空");
							} else {
								tijiao();
							}
						} else {
							et_zzjgdmz.setText("");
							et_yyzzbh.setText("");
							business_zzcodenumber = "";
							business_code = "";
							tijiao();
						}
					}
				} else {
					tijiao();
				}
			}
		}
	}

	/**
	 * Sends every profile value as encoded query parameters on one GET. On a "true" reply, it
	 * saves them locally and closes the screen.
	 */
	private void tijiao() {
		// The placeholders are filled in the same order as the arguments, so adding a parameter
		// means adding it in both lists at the same position.
		String params = String.format("user_id=%s&user_name=%s&real_name=%s&id_card=%s&phone=%s&province=%s&city=%s&county=%s&mail=%s&tel=%s&address=%s&business_name=%s&business_code=%s&business_person=%s&business_id_card=%s&business_fax=%s&question=%s&answer=%s&question_type=%s&business_zzcodenumber=%s&business_flag=%s&flag=%s",
				encodeParam(U.APPPERONID),
				encodeParam(U.USERNAME), encodeParam(real_name), encodeParam(id_card), encodeParam(phone), encodeParam(ProvinceID),
				encodeParam(CityID), encodeParam(DistrictID), encodeParam(mail), encodeParam(tel), encodeParam(address),
				encodeParam(business_name), encodeParam(business_code), encodeParam(business_person), encodeParam(business_id_card), encodeParam(business_fax),
				encodeParam(business_question), encodeParam(answer), encodeParam(question_type), encodeParam(business_zzcodenumber), encodeParam(business_flag),
				encodeParam(flag));
		U.get(U.HOST + "/mpt/mptupdateuser?" + params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only the exact body "true" counts as success. Any other reply leaves the
						// form open for another try.
						if (arg0.result.equals("true")) {
							U.toast(UpdateInfoActivity.this, "修改成功");
							updateUserInfo();
							UpdateInfoActivity.this.finish();
						} else {
							U.toast(UpdateInfoActivity.this, "修改失败");
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						U.showNetErr(UpdateInfoActivity.this);
					}
				});
	}

	/**
	 * Encodes one value as a UTF-8 query component. For example, "a b&c" becomes "a+b%26c". A null
	 * value turns into the text "null" through String.valueOf.
	 */
	private static String encodeParam(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this exception is not expected. It
			// is rethrown unchecked so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	// 更新本地用户信息
	private void updateUserInfo() {
		// Opens a new helper for each call. The database is closed at the end of this method.
		helper = new UserInfoOpenHelper(UpdateInfoActivity.this);
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("real_name", real_name);
		values.put("id_card", id_card);
		values.put("phone", phone);
		values.put("address", address);
		values.put("business_name", business_name);
		values.put("business_code", business_code);
		values.put("business_zzcodenumber", business_zzcodenumber);
		values.put("business_person", business_person);
		values.put("business_id_card", business_id_card);

		values.put("province", ProvinceID);
		values.put("city", CityID);
		// The district code is stored in the "country" column.
		values.put("country", DistrictID);
		values.put("mail", mail);
		values.put("tel", tel);
		values.put("business_fax", business_fax);
		values.put("business_flag", business_flag);
		values.put("answer", answer);
		values.put("question", business_question);
		values.put("question_type", question_type);
		// Updates the row whose username matches U.USERNAME. No row is added when none matches.
		database.update("userinfo", values, "username = ?",
				new String[] { U.USERNAME });
		database.close();
	}
}
