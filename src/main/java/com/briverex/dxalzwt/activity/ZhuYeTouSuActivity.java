/*
 * Shows a complaint form whose personal fields are pre-filled from the local userinfo row for
 * U.USERNAME. Picking a complaint type loads the department list from the server into the second
 * spinner. Picking a department stores its depId. The type and department listeners fill the
 * shared fields type and depId, which submit later reads to build a URL-encoded GET request. A
 * reply with msg "1" opens TouSuResultActivity and closes this form.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.helper.UserInfoOpenHelper;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * 个人投诉界面
 */
public class ZhuYeTouSuActivity extends Activity{

	private TitleBar titleBar;
	private EditText et_username;
	private EditText et_phone;
	private EditText et_email;
	private EditText et_idcard;
	private EditText et_apply_no;
	private EditText et_title;
	private EditText et_address;
	private EditText et_content;
	private Spinner sp_type;
	private Spinner sp_dept;
	private UserInfoOpenHelper helper;
	private SQLiteDatabase database;
	/**
	 * Label of the chosen complaint type, set by the type spinner listener and compared against a
	 * fixed label in submit.
	 */
	private String type;
	/**
	 * Set from the selected department row. It stays null until a department is selected, and
	 * encode then sends the text "null".
	 */
	private String depId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuye_tousu);
		ActivityUtil.activities.add(this);
		// The dialog closes only when a department gets selected or the department request fails.
		U.showLoadingDialog(this);
		
		titleBar = findViewById(R.id.zhuye_tousu_title_bar);
		titleBar.setTitle("投诉举报");
		initView();
		helper = new UserInfoOpenHelper(this);
		database = helper.getWritableDatabase();
		
		// Only the first matching row is used. With no match, the fields stay empty.
		Cursor cursor = database.query("userinfo", null, "username=?", new String[] { U.USERNAME }, null, null, null);
		if (cursor.moveToFirst()) {
			String username = cursor.getString(cursor
					.getColumnIndex("real_name"));
			String phone = cursor.getString(cursor.getColumnIndex("phone"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			String idcard = cursor.getString(cursor.getColumnIndex("id_card"));
			String email = cursor.getString(cursor.getColumnIndex("mail"));
			// The stored text "null" is shown as an empty field. Only mail and address get this
			// check.
			if (email.equals("null")) {
				et_email.setText("");
			}else {
				et_email.setText(email);
			}
			et_username.setText(username);
			if (address.equals("null")) {
				et_address.setText("");
			}else {
				et_address.setText(address);
			}
			et_phone.setText(phone);
			et_idcard.setText(idcard);
		}
		
		
		// The switch below handles positions 0 and 1 only. Any other position leaves type and the
		// department list unchanged.
		String[] array = getResources().getStringArray(R.array.submit_dept);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.tousu_type, R.id.text_type,array);
		sp_type.setAdapter(adapter);
		sp_type.setPrompt("请选择投诉类型");
		sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Both cases call the same URL. Case 1 also appends an extra department and shows
				// a second line per row.
				switch (position) {
				case 0:
					type = sp_type.getItemAtPosition(position).toString();
					String url = U.HOST + "/mpt/mptcreate?isIndex=Y&vmcityout="+ U.DISHI;
					U.get(url, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> result) {
							String jsonStr = result.result;
							try {
								ObjectMapper mapper = new ObjectMapper();
								// The reply must be a JSON array of objects. Each object becomes
								// one spinner row showing its "sname".
								List<Map<String, Object>> list = mapper.readValue(jsonStr, new TypeReference<List<Map<String, Object>>>() {});
								final SimpleAdapter adapter = new SimpleAdapter(ZhuYeTouSuActivity.this, list,
										R.layout.zhuye_tousu_spinner_dept_item,	new String[] { "sname" }, new int[] { R.id.text1 });
								sp_dept.setAdapter(adapter);
								sp_dept.setPrompt("请选择投诉部门");
								
								// Selecting row 0 and then attaching the listener lets the first
								// department's depId be stored without a user tap.
								sp_dept.setSelection(0);
								sp_dept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										// SimpleAdapter returns the backing Map for a position, so
										// this is the list element itself.
										Map<?, ?> row = (Map<?, ?>) sp_dept.getItemAtPosition(position);
										try {
											// The selected item is the row Map. depId is read from it
											// as it came, whatever the other fields hold.
											JSONObject object = new JSONObject(row);
											// If the row has no depId, getString throws and the
											// catch keeps the previous depId with the dialog still
											// open.
											depId = object.getString("depId");
											U.closeDialog();
										} catch (Exception e) {
											e.printStackTrace();
										}
										
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> arg0) {
										
									}
								});	
							
							} catch (Exception e) {
								// On a parse failure the department spinner keeps whatever adapter
								// it had before.
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// The dialog is closed here too so a network error does not leave the
							// form blocked.
							U.showNetErr(ZhuYeTouSuActivity.this);
							U.closeDialog();
						}
					});	
					break;
				case 1:
					type = sp_type.getItemAtPosition(position).toString();
					String url2 = U.HOST + "/mpt/mptcreate?isIndex=Y&vmcityout="+ U.DISHI;
					U.get(url2, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> result) {
							String jsonStr = result.result;
							try {
								ObjectMapper mapper = new ObjectMapper();
								List<Map<String, Object>> list = mapper.readValue(jsonStr, new TypeReference<List<Map<String, Object>>>() {});
								Map<String,Object> map = new HashMap<String,Object>();
                                // Only the second complaint type gets this extra department, added
                                // after the server list. It has no tel, so its second line is empty.
                                map.put("depId", "117D61C6-C927-4E86-B3A9-3D30EBA696FC");
                                map.put("sname","法制办");
                                list.add(map);
								SimpleAdapter adapter2 = new SimpleAdapter(ZhuYeTouSuActivity.this, list,
										R.layout.zhuye_tousu_spinner_dept_item,	new String[] { "sname","tel"}, new int[] { R.id.text1 ,R.id.text2});
								sp_dept.setAdapter(adapter2);
								sp_dept.setPrompt("请选择投诉部门");
								
								sp_dept.setSelection(0);
								sp_dept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										Map<?, ?> row = (Map<?, ?>) sp_dept.getItemAtPosition(position);
										try {
											JSONObject object = new JSONObject(row);
											depId = object.getString("depId");
											U.closeDialog();
										} catch (Exception e) {
											e.printStackTrace();
										}
										
									}


									@Override
									public void onNothingSelected(
											AdapterView<?> arg0) {
										
									}
								});	
							
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							U.showNetErr(ZhuYeTouSuActivity.this);
							U.closeDialog();
						}
					});
					break;

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}

	/**
	 * 实例化控件
	 */

	public void initView() {
		et_address = findViewById(R.id.zhuye_tousu_et_address);
		et_apply_no = findViewById(R.id.zhuye_tousu_et_apply_no);
		et_content = findViewById(R.id.zhuye_tousu_et_content);
		et_email = findViewById(R.id.zhuye_tousu_et_email);
		et_idcard = findViewById(R.id.zhuye_tousu_et_idcard);
		et_phone = findViewById(R.id.zhuye_tousu_et_phone);
		et_title = findViewById(R.id.zhuye_tousu_et_title);
		et_username = findViewById(R.id.zhuye_tousu_et_username);
		sp_dept = findViewById(R.id.zhuye_tousu_spinner_dept);
		sp_type = findViewById(R.id.zhuye_tousu_spinner_type);
	}

	/**
	 * 保存
	 */
	
	public void submit(View view) {
		// Repeated taps within the debounce window are dropped.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		// Any label other than "违纪投诉" is sent as "legal". The label in type is kept for a resubmit.
		String applyType;
		if (type.equals("违纪投诉")) {
			applyType="rule";//违纪投诉
		}else {
			applyType="legal";
		}
		
		String address = et_address.getText().toString().trim();
		String apply_no = et_apply_no.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		String email = et_email.getText().toString().trim();
		String idcard = et_idcard.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String title = et_title.getText().toString().trim();
		// Each value is URL-encoded so that characters such as & or = in user text cannot split
		// the query. For example "a&b c" becomes "a%26b+c".
		String param = String.format("apply_username=%s&apply_idcard=%s&apply_telephone=%s&apply_email=%s" +
				"&apply_address=%s&apply_title=%s&apply_content=%s&apply_department_id=%s&apply_runnumber=%s" +
				"&apply_type=%s",
				encode(et_username.getText().toString().trim()),encode(idcard),encode(phone),encode(email),encode(address),
				encode(title),encode(content),encode(depId),encode(apply_no),encode(applyType));
		// The whole complaint travels in the query string of a GET request.
		String url = U.HOST+"/mpt/mptsavecreate?"+param;
		U.get(url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String jsonStr = response.result;
				try {
					JSONObject object = new JSONObject(jsonStr);
					// The server's msg decides the outcome. "1" means success, three known failure
					// texts are shown as toasts, and any other value is ignored.
					String state = object.getString("msg");
					if (state.equals("1")) {
						// The result screen receives count and password as string extras.
						String count = object.getString("count");
						String password = object.getString("password");
						Intent intent = new Intent(ZhuYeTouSuActivity.this, TouSuResultActivity.class);
						intent.putExtra("count", count);
						intent.putExtra("password", password);
						startActivity(intent);
						U.toast(ZhuYeTouSuActivity.this, "提交成功");
						// Finishing removes the filled form from the back stack after a successful
						// submit.
						finish();
					}else if (state.equals("处理失败")) {
						U.toast(ZhuYeTouSuActivity.this, state);
					}else if (state.equals("事项编号不存在")) {
						U.toast(ZhuYeTouSuActivity.this, state);
					}else if (state.equals("事项已投诉过请勿重复投诉")) {
						U.toast(ZhuYeTouSuActivity.this, state);
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(ZhuYeTouSuActivity.this);
			}
		});
	}

	/**
	 * String.valueOf turns a null value into the text "null" before encoding. Because UTF-8 is
	 * always supported, the checked exception is rethrown as unchecked.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 重置
	 * 
	 * @param view
	 */

	public void reset(View view) {
		et_apply_no.setText("");
		et_content.setText("");
		et_title.setText("");
	}
}
