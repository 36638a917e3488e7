/*
 * Looks up a single application by the number typed in. On a match it opens SearchResultActivity
 * carrying the record's fields, then closes itself. search() drops double taps and empty input and
 * sends the number to queryinsinfo. The reply is either the literal text null, which shows a
 * toast, or a JSON object whose string fields are copied into intent extras.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONObject;

public class SearchNoActivity extends Activity {

    private EditText et_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_no);
        et_no = findViewById(R.id.search_et_no);
    }

    public void search(View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }

        final String no = et_no.getText().toString().trim();
        if (TextUtils.isEmpty(no)) {
            U.toast(SearchNoActivity.this, "您要查询的申请编号不能为空");
        } else {
            // The trimmed input goes into the query string without URL encoding, so it is sent
            // exactly as typed.
            U.get(U.HOST + "/mpt/queryinsinfo?nummber=" + no, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    try {
                        if (result.equals("null")) {
                            U.toast(SearchNoActivity.this, "对不起，没有您要查询的申请事项");
                        } else {
                            JSONObject object = new JSONObject(result);
                            // All thirteen fields are read with getString before the intent is
                            // built. If any field is absent, a JSONException reaches the outer
                            // catch, so no screen opens and no message appears.
                            String insState = object.getString("insState");
                            String runnumber = object.getString("runnumber");
                            String aeaaName = object.getString("processName");
                            String createtime = object.getString("createtime");
                            String insId = object.getString("insId");
                            String processKey = object.getString("processKey");
                            String businessDep = object.getString("businessDep");
                            String sonleveldep = object.getString("sonleveldep");
                            String receviedTime = object.getString("receviedTime");
                            String startTime = object.getString("startTime");
                            String appPersonName = object.getString("appPersonName");
                            String acceptPeriod = object.getString("acceptPeriod");
                            String department_name = object.getString("department_name");
                            try {
                                Intent intent = new Intent(SearchNoActivity.this, SearchResultActivity.class);
                                // only a case in the "补正" state carries a node name
                                if (insState.equals("补正")) {
                                    String snadeName = object.getString("snadeName");
                                    // The value is read from key snadeName but passed on under the
                                    // extra name snodeName.
                                    intent.putExtra("snodeName", snadeName);
                                }
                                intent.putExtra("insState", insState);
                                intent.putExtra("runnumber", runnumber);
                                intent.putExtra("processName", aeaaName);
                                intent.putExtra("createtime", createtime);
                                intent.putExtra("insId", insId);
                                intent.putExtra("processKey", processKey);
                                // Most extra keys repeat the JSON keys. The exceptions are
                                // businessDep, which goes out as businessdep, and processName,
                                // which carries the value held in aeaaName.
                                intent.putExtra("businessdep", businessDep);
                                intent.putExtra("sonleveldep", sonleveldep);
                                intent.putExtra("receviedTime", receviedTime);
                                intent.putExtra("startTime", startTime);
                                intent.putExtra("appPersonName", appPersonName);
                                intent.putExtra("acceptPeriod", acceptPeriod);
                                intent.putExtra("department_name", department_name);

                                startActivity(intent);
                                // Finishing after startActivity removes this search screen, so
                                // going back from the result does not return here.
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // On a network failure only an error notice appears. The activity stays open
                    // with the typed number, ready for another try.
                    U.showNetErr(SearchNoActivity.this);
                }
            });
        }
    }

    /**
     * Closes the search screen without a lookup.
     */
    public void back(View v) {
        finish();
    }
}
