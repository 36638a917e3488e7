/*
 * Lets the user pick the city whose server the app talks to. onCreate loads the city list from
 * U.HOST plus U.URL_CHANG_CITY and shows each entry's department_name through SelectCityAdapter.
 * When U.LOGIN_STATE is not 1, tapping an entry switches at once. Otherwise the current
 * credentials are first checked against the chosen city's website. A switch writes the city, host
 * and DISHI value into the static fields of U and into the "config" preferences, sends the
 * SELECT_CITY broadcast, and finishes the activity.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

public class HomeIndexSelectCityActivity extends Activity {

	private ListView listView;
	/**
	 * City entries from the server, shared by the adapter and the click handler; it stays null
	 * until the list request succeeds.
	 */
	private List<Map<String, String>> list;
	/**
	 * Copied from the tapped entry so that the asynchronous verification callback can apply it
	 * after the request returns.
	 */
	private String website;
	private String city;
	private String web_city_urL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_index_select_city);
		listView = findViewById(R.id.login_select_city_listView);
		U.showLoadingDialog(this);
		Log.e("切换地市", U.HOST + U.URL_CHANG_CITY);
		U.get(U.HOST + U.URL_CHANG_CITY,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {
						U.showNetErr(HomeIndexSelectCityActivity.this);
						U.closeDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						try {
							ObjectMapper objectMapper = new ObjectMapper();
							// The response is read as a JSON array of flat string maps with keys
							// such as website, department_name and web_city_urL.
							list = objectMapper.readValue(result,
									new TypeReference<List<Map<String, String>>>() {
									});
							for (int i = 0; i < list.size(); i++) {
								SelectCityAdapter adapter = new SelectCityAdapter(
										HomeIndexSelectCityActivity.this, list);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
							U.closeDialog();
						}

						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap is ignored when isFastDoubleClick reports it as a repeat.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				} else {
					website = list.get(position).get("website");
					city = list.get(position).get("department_name");
					web_city_urL = list.get(position).get("web_city_urL");
					startHomeIndexSelectCityActivity(position);
				}
			}

			private void startHomeIndexSelectCityActivity(int position) {
				U.showChangingDialog(HomeIndexSelectCityActivity.this);
				// A logged-in user must pass a credential check on the new city's server before
				// the switch; the log line shows *** in place of the password.
				if (U.LOGIN_STATE == 1) {
					Log.e("切换地市", website + "/userCenter/test?username="
							+ U.USERNAME + "&password=***");
					// Username and password are URL-encoded so that characters such as & or spaces
					// do not split the query.
					U.get(website + "/userCenter/test?username="
							+ Uri.encode(U.USERNAME) + "&password="
							+ Uri.encode(U.PASSWORD), new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException e, String msg) {
							U
									.showNetErr(HomeIndexSelectCityActivity.this);
							U.closeDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							String result = info.result;
							U.closeDialog();
							try {
								// Any of the codes -1 to -4 means the credentials were rejected.
								// The city is still switched and saved, and LoginActivity is
								// opened so the user can sign in on the new server.
								if (result.equals("-1") || result.equals("-2")
										|| result.equals("-3")
										|| result.equals("-4")) {
									U
											.toast(HomeIndexSelectCityActivity.this,
													"用户名或错误密码");
									U.CITY = city;
									U.HOST = website;
									U.DISHI = web_city_urL;
									SharedPreferences.Editor editor = getSharedPreferences(
											"config", Context.MODE_PRIVATE).edit();
									editor.putString("select_city",
											U.CITY);
									editor.putString("ip_address",
											U.HOST);
									editor.putString("dishi", U.DISHI);
									// commit writes the preferences synchronously, so the stored
									// values are in place before the broadcast is sent.
									editor.commit();
									Intent intent1 = new Intent(
											HomeIndexSelectCityActivity.this,
											LoginActivity.class);
									startActivity(intent1);
									Intent intent = new Intent();
									intent.setAction("net.wisdom.dxalzwt.action.SELECT_CITY");
									sendBroadcast(intent);
									finish();
								} else {
									// A successful reply is a JSON object. The switch happens only
									// if its user_name equals U.USERNAME and its password equals
									// the MD5 hex of U.PASSWORD; otherwise a failure toast is
									// shown and the activity stays open.
									String pwd = MD5(U.PASSWORD);
									JSONObject object = new JSONObject(result);
									String username = object
											.getString("user_name");
									String password = object
											.getString("password");
									if (U.USERNAME.equals(username)
											&& pwd.equals(password)) {
										U.CITY = city;
										U.HOST = website;
										U.DISHI = web_city_urL;
										SharedPreferences.Editor editor = getSharedPreferences(
												"config", Context.MODE_PRIVATE).edit();
										editor.putString("select_city",
												U.CITY);
										editor.putString("ip_address",
												U.HOST);
										editor.putString("dishi",
												U.DISHI);
										editor.commit();
										Intent intent = new Intent();
										intent.setAction("net.wisdom.dxalzwt.action.SELECT_CITY");
										sendBroadcast(intent);
										U.toast(
												HomeIndexSelectCityActivity.this,
												"切换成功");
										finish();

									} else {
										U.toast(
												HomeIndexSelectCityActivity.this,
												"切换失败");
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					// Without a login no check is made, and the switch is applied immediately.
					website = list.get(position).get("website");
					city = list.get(position).get("department_name");
					web_city_urL = list.get(position).get("web_city_urL");
					U.CITY = city;
					U.HOST = website;
					U.DISHI = web_city_urL;
					SharedPreferences.Editor editor = getSharedPreferences(
							"config", Context.MODE_PRIVATE).edit();
					editor.putString("select_city", U.CITY);
					editor.putString("ip_address", U.HOST);
					editor.putString("dishi", U.DISHI);
					editor.commit();
					Intent intent = new Intent();
					intent.setAction("net.wisdom.dxalzwt.action.SELECT_CITY");
					sendBroadcast(intent);
					U.toast(HomeIndexSelectCityActivity.this, "切换成功");
					finish();
					U.closeDialog();
				}

			}
		});
	}

	/**
	 * Closes the screen and leaves the current city unchanged.
	 */
	public void close(View v) {
		finish();
	}

	/**
	 * Shows the department_name of each city entry in a select_city_item row.
	 */
	class SelectCityAdapter extends BaseAdapter {

		private Context context;
		private List<Map<String, String>> list;

		@Override
		public int getCount() {
			return this.list.size();
		}

		public SelectCityAdapter(Context context,
				List<Map<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FirstViewHolder holder;
			// A new row is inflated only when no recycled view is passed in. Its TextView is
			// cached in a holder stored as the tag, so reused rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.select_city_item,
						null);
				holder = new FirstViewHolder();
				holder.first_tv = convertView
						.findViewById(R.id.select_city_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (FirstViewHolder) convertView.getTag();
			}
			String first_tv = this.list.get(position).get("department_name");
			holder.first_tv.setText(first_tv);
			return convertView;
		}

		class FirstViewHolder {
			TextView first_tv;
		}

	}

	/**
	 * Returns the 32-character lowercase hex MD5 of strSrc, or "" if the MD5 algorithm is
	 * unavailable. Each char is cast to a byte, which keeps only its low 8 bits, so ASCII input
	 * hashes as its usual bytes.
	 */
	public static String MD5(String strSrc) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] charArray = strSrc.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			// Values below 16 get a leading zero so that every byte takes exactly two digits. For
			// example, byte 0x0A gives val 10, appended as "0a", and byte -1 masks to 255, giving
			// "ff".
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/**
	 * Each char is XORed with 108 and the results are built into a new string; because XOR is its
	 * own inverse, applying this twice returns the input.
	 */
	public static String encryptmd5(String string) {
		char[] chars = string.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (108 ^ chars[i]);
		}
		String ret = new String(chars);
		return ret;
	}
}
