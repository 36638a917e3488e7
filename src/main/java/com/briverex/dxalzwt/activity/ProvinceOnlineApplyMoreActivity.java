/*
 * Shows the sub-items under one online-application entry, choosing between two lists based on a
 * first request. On create it reads appid and department_id from the intent and requests
 * /mpt/seegroup for that appid. If the response body is the literal text "null", it requests
 * /mpt/seeprocess and lists processes with MyAdapter, and a click opens OneTimeToldSingleActivity.
 * Any other body is parsed as a JSON array of groups for MoreAdapter, and a click opens
 * ProvinceOnlineApplyMoreOtherActivity. Each adapter stores a row's fields as keyed view tags, and
 * the matching click listener reads those tags back to fill the next intent.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONArray;
import org.json.JSONObject;

/*省会申报更多选项*/
public class ProvinceOnlineApplyMoreActivity extends Activity {

    private ListView listView;
    private TitleBar titleBar;
    /**
     * Kept as a field so the process-branch click listener can forward it to the next activity
     * after onCreate has returned.
     */
    private String department_id;
    private String processKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_online_apply_more_list);
        // Registers this activity in two shared static collections, so code holding those
        // collections can reach it.
        ActivityUtil.activities.add(this);
        CloseApplyActivity.closeApplyActivitys.add(this);
        titleBar= findViewById(R.id.titlebar);
        titleBar.setTitle("政府部门_网上申报_子项");

        listView= findViewById(R.id.province_online_apply_more_list);

        Intent intent = getIntent();
        // Declared final because the anonymous callbacks below read it to build the seeprocess
        // query.
        final String appid = intent.getStringExtra("appid");
         department_id = intent.getStringExtra("department_id");
         processKey = intent.getStringExtra("processKey");

        // The dialog stays up until a success or failure callback runs U.closeDialog.
        U.showLoadingDialog(this);
    /*  这个接口是判断更多下是否有子项  如果没有的话直接进入定时申报列表页，有的话，就
        进入分组列表页*/
        U.get(
                U.HOST+"/mpt/seegroup?appid="+appid,
                 new RequestCallBack<String>() {
                     @Override
                     public void onSuccess(ResponseInfo<String> responseInfo) {
                         String result = responseInfo.result;
                         U.closeDialog();
                        // This is an exact comparison with the text "null", not a null check; only
                        // that body selects the process-list path.
                        if(result.equals("null")){

                             // Values are inserted as given, e.g. appid "12" and department_id "5"
                             // give "appid=12&department_id=5".
                             String path = String.format("appid=%s&department_id=%s", appid, department_id);
                            /* 此接口是定时申报列表中的数据*/

                            U.get(
                                    U.HOST + "/mpt/seeprocess?" + path,
                                    new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            String result = responseInfo.result;
                                            // U.closeDialog is called again here, though the outer
                                            // callback has already called it.
                                            U.closeDialog();
                                            // Only the exact text "[]" counts as empty; a body
                                            // such as "[ ]" is parsed and yields a list with no
                                            // rows.
                                            if (result.equals("[]")) {
                                                U.toast(ProvinceOnlineApplyMoreActivity.this, "内容为空");
                                            } else {
                                                try {
                                                    // If parsing fails, the exception is only printed
                                                    // and the list keeps no adapter, so it stays blank.
                                                    JSONArray jsonArray = new JSONArray(result);
                                                    MyAdapter adapter = new MyAdapter(ProvinceOnlineApplyMoreActivity.this, jsonArray);
                                                    listView.setAdapter(adapter);
                                                    adapter.notifyDataSetChanged();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            // The process-list failure path shows the network
                                            // error and closes the dialog, matching the outer
                                            // failure path.
                                            U.showNetErr(ProvinceOnlineApplyMoreActivity.this);
                                            U.closeDialog();
                                        }
                                    });


                             //点击跳转到定时申报列表的activity

                             listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                 @Override
                                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                     // When isFastDoubleClick returns true, the click is ignored
                                     // and nothing is started.
                                     if(CommonUtils.isFastDoubleClick())
                                         return;

                                     Intent intent = new Intent(ProvinceOnlineApplyMoreActivity.this, OneTimeToldSingleActivity.class);
                                     // These keyed tags are written in MyAdapter.getView, so they
                                     // always hold the data of the row that was tapped.
                                     intent.putExtra("processKey",view.getTag(R.id.tag_processKey).toString());
                                     intent.putExtra("department_id",department_id);
                                     intent.putExtra("processName",view.getTag(R.id.fxmc).toString());
                                     intent.putExtra("sp_code", view.getTag(R.id.sp_code).toString());
                                     startActivity(intent);
                                 }
                             });
                         }else {
                             if(result.equals("null")){
                                 U.toast(ProvinceOnlineApplyMoreActivity.this,"没有信息");
                             }else{
                                 try{
                                     // Any body other than "null" is treated as a JSON array of
                                     // group objects; a parse failure only prints the exception.
                                     JSONArray perjsonArray = new JSONArray(result);

                                     MoreAdapter moreAdapter = new MoreAdapter(ProvinceOnlineApplyMoreActivity.this,perjsonArray);
                                     listView.setAdapter(moreAdapter);
                                     moreAdapter.notifyDataSetChanged();
                                 }catch (Exception e){
                                     e.printStackTrace();
                                 }
                             }


                             //点击跳转到分组列表的acti
                             listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                 @Override
                                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                     if(CommonUtils.isFastDoubleClick())
                                         return;
                                    Intent perintent = new Intent(ProvinceOnlineApplyMoreActivity.this, ProvinceOnlineApplyMoreOtherActivity.class);

                                     // The id comes from MoreAdapter.getView, which stores each
                                     // group's id under tag_id.
                                     String tag_id = view.getTag(R.id.tag_id).toString();

                                     perintent.putExtra("id", tag_id);
                                     startActivity(perintent);

                                 }
                             });
                         }
                     }



                     @Override
                     public void onFailure(HttpException e, String s) {
                         // A failed seegroup request leaves the list empty and sets no click
                         // listener.
                         U.showNetErr(ProvinceOnlineApplyMoreActivity.this);
                         U.closeDialog();
                     }
                 });



    }



    /**
     * Adapter for the process list: one row per array element, showing processName and keeping
     * processKey, sp_code and processName as keyed tags for the click listener.
     */
    class MyAdapter extends BaseAdapter{
        private Context context;
        private JSONArray  jsonArray;
        public MyAdapter(Context context, JSONArray jsonArray){
            this.context=context;
            this.jsonArray=jsonArray;
        }
        @Override
        public int getCount() {
            // Row count is the array length, so an empty array gives an empty list.
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Rows are not available through getItem or getItemId; the click listener works from
            // view tags instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoler holer;
            // A layout is inflated only for a new row; recycled views reuse the holder kept in
            // their plain tag.
            if (convertView==null){
                convertView=View.inflate(context,R.layout.province_online_apply_more_list_item,null);
                holer = new ViewHoler();
                holer.tv_event= convertView.findViewById(R.id.province_online_apply_list_item_tv_event);
                holer.tv_online= convertView.findViewById(R.id.province_online_apply_list_item_tv_online);
                // setTag(Object) holds the view holder, while setTag(int, Object) stores row data
                // under its own keys, so the two do not overwrite each other.
                convertView.setTag(holer);

            }else {
                holer=(ViewHoler) convertView.getTag();
            }
            try {
                // getString throws JSONException when a key is missing; the catch only prints it,
                // so a recycled view keeps the text and tags of its earlier row.
                JSONObject object = jsonArray.getJSONObject(position);
                String processName = object.getString("processName");
               String processKey = object.getString("processKey");
                String sp_code = object.getString("sp_code");
                // Refreshed on every bind, so recycled views always carry the keys of their
                // current position.
                convertView.setTag(R.id.tag_processKey,processKey);
                holer.tv_event.setText(processName);
                convertView.setTag(R.id.sp_code, sp_code);
                convertView.setTag(R.id.fxmc, processName);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHoler{
            TextView tv_event;
            TextView tv_online;
        }
    }




    /**
     * Adapter for the group list: shows each element's groupName and stores its id under tag_id
     * for the click listener; it uses the same item layout as MyAdapter.
     */
    class MoreAdapter extends BaseAdapter{

        private Context context;
        private JSONArray array;

        public MoreAdapter(Context context, JSONArray array) {
            this.context = context;
            this.array = array;
        }

        @Override
        public int getCount() {
            // Row count follows the parsed array length.
            return array.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            viewHolder holer;
            // Same holder reuse as in MyAdapter: inflate once, then fetch the holder from the
            // plain tag.
            if (convertView==null){
                convertView=View.inflate(context,R.layout.province_online_apply_more_list_item,null);
                holer = new viewHolder();
                holer.more_tv_groupName=convertView.findViewById(R.id.province_online_apply_list_item_tv_event);
                holer.more_tv_online= convertView.findViewById(R.id.province_online_apply_list_item_tv_online);
                convertView.setTag(holer);

            }else {
                holer=(viewHolder) convertView.getTag();
            }
            try {
                // A missing groupName or id throws JSONException, which is only printed, leaving
                // the row's earlier content.
                JSONObject object = array.getJSONObject(position);
                String more_groupName = object.getString("groupName");
                String more_id = object.getString("id");
                // Stored before the text is set, so the id is saved even if updating the text
                // fails.
                convertView.setTag(R.id.tag_id,more_id);
                holer.more_tv_groupName.setText(more_groupName);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class viewHolder{
            TextView more_tv_groupName;
            TextView more_tv_online;
        }
    }


}
