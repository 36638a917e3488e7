/*
 * Shows the current user's applications that are in the 正在办理 state and gives each row four
 * actions. onCreate requests the list, parses the body into the shared jsonArray field and hands
 * that same array to ZZBLAdapter. Each row's four underlined text buttons call zixun, getMethod,
 * slgzd or ckll with the row position. Those methods read their fields back out of jsonArray at
 * that position. They either open a screen directly with the fields as extras, or first make a
 * second request and forward its result. Rows exist only after jsonArray is set, so the actions
 * never run before the list has loaded.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*  正在办理申请 */
public class ZZBLActivity extends Activity {
    private TitleBar titleBar;
    private ListView listView;

    /**
     * Set only in the list request's success callback. The adapter is given this same array, so a
     * position means the same JSON object here and in ZZBLAdapter.
     */
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        listView = findViewById(R.id.list);
        titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle("正在办理申请");

        // Adds this activity to the shared ActivityUtil.activities collection before the request
        // starts.
        ActivityUtil.activities.add(this);
        U.showLoadingDialog(ZZBLActivity.this);
        // The same 1000 setting is applied again in getMethod before its request, but not before
        // the requests made by zixun or ckll.
        U.httpUtils.configCurrentHttpCacheExpiry(1000);
        // The list is filtered by the user id from U.APPPERONID and the state text in the query
        // string. The callback below receives the response body as a String.
        U.get(U.HOST + "/mpt/insinfo?userid=" + U.APPPERONID + "&insstate=正在办理", new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                // Closing the loading dialog before the branch means it is dismissed on every
                // successful response, including the empty one.
                U.closeDialog();
                // Both an empty JSON array and the literal text null mean there are no
                // applications; only a toast is shown and no adapter is set.
                if (json.equals("[]") || json.equals("null")) {
                    U.toast(ZZBLActivity.this, "内容为空");
                } else {
                    try {
                        // A body that is not a JSON array throws here. The exception is only
                        // printed, so the list stays blank and no message appears.
                        jsonArray = new JSONArray(json);
                        // Row views are inflated with the application context passed here rather
                        // than with this activity.
                        ZZBLAdapter adapter = new ZZBLAdapter(getApplicationContext(), jsonArray);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the error is shown first and then the loading dialog is closed, so
                // the dialog does not stay up after a failed request.
                U.showNetErr(ZZBLActivity.this);
                U.closeDialog();
            }

        });

    }

    // 正在办理适用于“请点击咨询按钮在线联系按钮”
    public void zixun(int position) {
        // get throws on a missing key, and the String cast throws on a non-string value. Both land
        // in the outer catch, so no dialog is shown.
        try {
            // 获取点击咨询锁定的processkey或dept
            final String processkey = (String) jsonArray.getJSONObject(position).get("processKey");
            // Both values are final so that the listener below can capture them for use after the
            // user taps.
            final String dept = (String) jsonArray.getJSONObject(position).get("department_name");
            // 创建一个AlertDialog给予点击咨询提示
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("咨询提示");
            builder.setMessage("您好！本栏目受理企业和个人在网上审批方面的有关问题。由于咨询数量较多，回复需要一定的时间。"
                    + "为节省您的宝贵时间，如咨询审批事项方面的问题，建议您在网站首页的“按市直单位申报”中选择相关审批部门，进入您要咨询的审批事项，详细阅读“一次性告知单”，"
                    + "或拨打“一次性告知单”中的“业务咨询电话”进行咨询。如咨询网上审批技术方面的问题，您可以拨打客服电话010-55500000、55500001进行咨询。");
            // Only a positive button is set. Leaving the dialog any other way sends no request.
            builder.setPositiveButton("下一步", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 点击下一步获取事项信息并进入咨询界面
                    U.get(U.HOST + "/mpt/mtpOnlineQuestionApply?processkey=" + processkey + "&isIndex=N",
                            new RequestCallBack<String>() {

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    String json = responseInfo.result;
                                    try {
                                        ObjectMapper mapper = new ObjectMapper();
                                        // Jackson reads the body as a generic map. If processname
                                        // or department_id is not a string, the cast throws, the
                                        // exception is only printed, and no screen opens.
                                        Map<String, Object> map = mapper.readValue(json, new TypeReference<Map<String, Object>>() {
                                        });
                                        String processname = (String) map.get("processname");
                                        String departmentid = (String) map.get("department_id");
                                        // The four extras mix sources: processname and
                                        // department_id come from this response, while dept and
                                        // processkey come from the list row.
                                        Intent intent = new Intent(ZZBLActivity.this, ZiXunActivity.class);
                                        intent.putExtra("department_id", departmentid);
                                        intent.putExtra("processname", processname);
                                        intent.putExtra("dept", dept);
                                        intent.putExtra("processkey", processkey);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    U.showNetErr(ZZBLActivity.this);
                                }
                            });
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * 根据insid获取办理情况为“获取方式”方法
    */
    public void getMethod(int position) {
        try {
            // 获取锁定申请的insId
            String insId = (String) jsonArray.getJSONObject(position).get("insId");
            String processKey = (String) jsonArray.getJSONObject(position).get("processKey");
            U.httpUtils.configCurrentHttpCacheExpiry(1000);
            U.get(U.HOST + "/mpt/mptselgain?insId=" + insId + "&processKey=" + processKey + "&opt=get", new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String json = responseInfo.result;
                    // Only the literal text null counts as "no result". Any other body goes to
                    // JSON parsing, where an unparsable body is printed and ignored.
                    if (json.equals("null")) {
                        U.toast(ZZBLActivity.this, "历史数据无审批结果获取方式");
                    } else {
                        try {
                            // 将json转化为jsonObject类型
                            JSONObject json_ob = new JSONObject(json);
                            // 从json中获取gain_type的值   用于判断获取方式  post(寄送方式)
                            String gain_type = json_ob.getString("gain_type");
                            String post_person = json_ob.getString("post_person");
                            String post_phone = json_ob.getString("post_phone");
                            String post_fix_phone = json_ob.getString("post_fix_phone");
                            String post_address = json_ob.getString("post_address");
                            String post_apply_content = json_ob.getString("post_apply_content");
                            String post_postcode = json_ob.getString("post_postcode");
                            // 若gain_type的值等于 post
                            // 则跳转到PostGetMethodActivity方式
                            if (gain_type.equals("post")) {
                                Intent intent = new Intent(ZZBLActivity.this, PostGetMethodActivity.class);
                                intent.putExtra("gain_type", gain_type);
                                intent.putExtra("post_person", post_person);
                                intent.putExtra("post_phone", post_phone);
                                intent.putExtra("post_fix_phone", post_fix_phone);
                                intent.putExtra("post_address", post_address);
                                intent.putExtra("post_apply_content", post_apply_content);
                                intent.putExtra("post_postcode", post_postcode);
                                intent.putExtra("insId", insId);
                                intent.putExtra("processKey", processKey);
                                startActivity(intent);
                            } else // 否则跳转到NormalGetMethodActivity方式
                            {
                                Intent intent = new Intent(ZZBLActivity.this, NormalGetMethodActivity.class);
                                intent.putExtra("gain_type", gain_type);
                                intent.putExtra("insId", insId);
                                intent.putExtra("processKey", processKey);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    U.showNetErr(ZZBLActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 跳转到SLGZDActivity
    public void slgzd(int position) {
        try {

            // getString turns a number into its text. department_name is read with get and a
            // String cast instead, so it must be a real JSON string or the whole action is
            // skipped.
            String aeaaName = jsonArray.getJSONObject(position).getString("aeaaName");
            String processKey = jsonArray.getJSONObject(position).getString("processKey");
            String department_name = (String) jsonArray.getJSONObject(position).get("department_name");
            String runnumber = jsonArray.getJSONObject(position).getString("runnumber");
            String startTime = jsonArray.getJSONObject(position).getString("startTime");
            String appPersonName = jsonArray.getJSONObject(position).getString("appPersonName");
            String acceptPeriod = jsonArray.getJSONObject(position).getString("acceptPeriod");
            String insId = jsonArray.getJSONObject(position).getString("insId");
            Intent intent = new Intent(ZZBLActivity.this, SLGZDActivity.class);
            intent.putExtra("department_name", department_name);
            intent.putExtra("runnumber", runnumber);
            intent.putExtra("startTime", startTime);
            intent.putExtra("aeaaName", aeaaName);
            intent.putExtra("appPersonName", appPersonName);
            intent.putExtra("processKey", processKey);
            intent.putExtra("acceptPeriod", acceptPeriod);
            // The extra key here is lowercase insid, while getMethod sends insId. The receiving
            // screen has to read this exact spelling.
            intent.putExtra("insid", insId);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 查看流程的方法
    public void ckll(int position) {
        try {
            // Only the insId is sent; the row's other fields are not passed on.
            String insId = (String) jsonArray.getJSONObject(position).get("insId");
            U.get(U.HOST + "/mpt/mptcklc?insid=" + insId, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String json = responseInfo.result;
                    try {
                        Intent i = new Intent(ZZBLActivity.this, LiuChengActivity.class);
                        // The response body is forwarded unparsed under the key result. This step
                        // never looks at its content, so an empty or error body is passed along as
                        // is.
                        i.putExtra("result", json);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    U.showNetErr(ZZBLActivity.this);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // zzbl的适配器
    public class ZZBLAdapter extends BaseAdapter {
        /**
         * This is the same array object the activity stores. Positions given to the action methods
         * therefore line up with the activity's jsonArray.
         */
        private JSONArray jsonArray;
        private Context context;

        public ZZBLAdapter(Context context, JSONArray jsonArray) {
            this.context = context;
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified by position, which each listener captures, rather than by
            // getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view;
            // A new row is inflated and its views are looked up once, then kept in a ViewHolder on
            // the view's tag. A recycled convertView reuses that holder.
            if (convertView == null) {
                view = View.inflate(context, R.layout.zzbl_list_item, null);
                holder = new ViewHolder();
                holder.zzbl_tv_no = view.findViewById(R.id.zzbl_tv_no);
                holder.zzbl_tv_event = view.findViewById(R.id.zzbl_tv_event);
                holder.zzbl_tv_dept = view.findViewById(R.id.zzbl_tv_dept);
                holder.zzbl_tv_state = view.findViewById(R.id.zzbl_tv_state);
                holder.zzbl_tv_time = view.findViewById(R.id.zzbl_tv_time);
                holder.zzbl_btn_getmethod = view.findViewById(R.id.zzbl_btn_getmethod);
                holder.zzbl_btn_cklc = view.findViewById(R.id.zzbl_btn_cklc);
                holder.zzbl_btn_slgzd = view.findViewById(R.id.zzbl_btn_slgzd);
                holder.zzbl_btn_zixun = view.findViewById(R.id.zzbl_btn_zixun);
                view.setTag(holder);
            } else {
                // A recycled view still carries the texts and listeners of an earlier position.
                // Everything is set again below so the row acts on the current position.
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            try {
                // optString gives a number as its text and a missing key as "", so the whole row,
                // listeners included, is always bound for this position.
                holder.zzbl_tv_no.setText(jsonArray.getJSONObject(position).optString("runnumber"));
                holder.zzbl_tv_event.setText(jsonArray.getJSONObject(position).optString("aeaaName"));
                holder.zzbl_tv_dept.setText(jsonArray.getJSONObject(position).optString("department_name"));
                holder.zzbl_tv_state.setText(jsonArray.getJSONObject(position).optString("insState"));
                holder.zzbl_tv_time.setText(jsonArray.getJSONObject(position).optString("createtime"));
                // setFlags replaces the paint's whole flag set, leaving only underline and
                // anti-aliasing on these four TextViews.
                holder.zzbl_btn_cklc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.zzbl_btn_getmethod.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.zzbl_btn_slgzd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.zzbl_btn_zixun.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.zzbl_btn_zixun.setTag(position);
                holder.zzbl_btn_getmethod.setTag(position);
                holder.zzbl_btn_slgzd.setTag(position);
                holder.zzbl_btn_cklc.setTag(position);

                // 点击获取方式事件
                holder.zzbl_btn_getmethod.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When CommonUtils.isFastDoubleClick reports a fast repeat, the tap is
                        // dropped, so one quick double tap does not start two requests or two
                        // screens.
                        if (CommonUtils.isFastDoubleClick()) {
                            return;
                        } else {
                            // position is the final parameter captured when this row was bound. It
                            // is the index that getMethod reads from the activity's jsonArray.
                            getMethod(position);
                        }
                    }

                });

                // 点击查看流程事件
                holder.zzbl_btn_cklc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same repeat-tap guard as the other buttons. Otherwise ckll sends one
                        // request for this row's insId.
                        if (CommonUtils.isFastDoubleClick()) {
                            return;
                        } else {
                            ckll(position);
                        }
                    }
                });

                // 点击slgzd按钮事件
                holder.zzbl_btn_slgzd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (CommonUtils.isFastDoubleClick()) {
                            return;
                        } else {
                            // slgzd makes no request; it opens its screen directly from the row's
                            // fields.
                            slgzd(position);
                        }
                    }
                });

                // 点击咨询事件
                holder.zzbl_btn_zixun.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (CommonUtils.isFastDoubleClick()) {
                            return;
                        } else {
                            // zixun shows the notice dialog first. The second request only happens
                            // after the user presses its positive button.
                            zixun(position);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Caches the nine views of one row so rebinding skips the lookups. The four btn fields are
         * plain TextViews that the code underlines to act as links.
         */
        class ViewHolder {
            private TextView zzbl_tv_no;
            private TextView zzbl_tv_event;
            private TextView zzbl_tv_dept;
            private TextView zzbl_tv_state;
            private TextView zzbl_tv_time;
            private TextView zzbl_btn_getmethod;
            private TextView zzbl_btn_cklc;
            private TextView zzbl_btn_slgzd;
            private TextView zzbl_btn_zixun;

        }
    }

}
