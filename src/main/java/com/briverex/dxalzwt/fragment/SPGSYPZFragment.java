/*
 * Shows a server-paged list of records in a pull-to-refresh list, and opens the detail of a tapped
 * record in GongShiActivity. loadDate and the refresh handler both fetch page 1 and rebuild
 * jsonArray, count and a new adapter. Load-more fetches page ++page and appends its rows into the
 * same jsonArray that the adapter holds. count, the total the server reports, lets loadFinish turn
 * load-more off after the last page. Each network callback closes the loading dialog shared
 * through U, and each row view carries the insId and processKey that the click handler sends to
 * the detail request.
 */
package com.briverex.dxalzwt.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.activity.GongShiActivity;
import com.briverex.dxalzwt.ui.DragListView;
import com.briverex.dxalzwt.ui.DragListViewListener;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPGSYPZFragment extends Fragment {

    /**
     * Loads page 1 and replaces the list. It rebuilds jsonArray, count and adapter, and paging
     * starts again after page 1.
     */
    public void loadDate(){
        // U.DISHI is read into the query at call time, so a changed city takes effect on the next
        // call.
        U.get(U.HOST + "/mpc/wsgslist?insState=批准&page=1&vmcityout=" + U.DISHI, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                // SPGSActivity's constructor asks too; an answer that comes before this page is
                // attached is dropped, and onCreateView's own request fills the list.
                if (getActivity() == null) {
                    return;
                }
                String result = stringResponseInfo.result;
                // A body of exactly the text null counts as no data: a toast is shown, and the
                // current list and paging stay as they were.
                if(result.equals("null")){
                    U.toast(getActivity(),"内容为空");
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // sj is taken with get().toString() and parsed again, so it works whether
                        // it arrives as an array or as a string holding one.
                        jsonArray = new JSONArray(jsonObject.get("sj").toString());
                        count = Integer.parseInt(jsonObject.get("count").toString());
                        // The adapter keeps a reference to this jsonArray, so rows appended later
                        // by load-more show up without building a new adapter.
                        adapter = new SPGSPZAdapter(getActivity(), jsonArray);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Paging restarts, so the next load-more asks for page 2. Pull-to-load is
                        // switched back on in case loadFinish had switched it off.
                        page = 1;
                        listView.setPullLoadEnable(true);
                        U.closeDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An empty or unreadable answer closes the dialog too.
                U.closeDialog();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (getActivity() == null) {
                    return;
                }
                U.showNetErr(getActivity());
                U.closeDialog();
            }
        });
    }

    /**
     * Rows on screen; the adapter holds this same object.
     */
    private JSONArray jsonArray;
    private DragListView listView;
    private SPGSPZAdapter adapter;
    private int page = 1;// 当前页数
    private int param = 0;// 最近一次加载更多请求的页数
    /**
     * Total rows reported with the last page-1 answer; loadFinish works out the page count from
     * it.
     */
    private int count;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spgs_ypz_list, container, false);
        listView = view.findViewById(R.id.spgs_ypz_list);

        // The request starts before the dialog is shown; its callbacks close the dialog.
        loadDate();
        U.showLoadingDialog(getActivity());
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        long currentTimeMillis = System.currentTimeMillis();
        listView.setRefreshTime(U.refreshTime(currentTimeMillis));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // A tap that comes too soon after the last one is dropped, so only one detail
                // request is sent.
                if (CommonUtils.isFastDoubleClick()){
                    return;
                }
                // The ids come from tags that getView set on this row view, not from jsonArray by
                // position.
                final String insId = view.getTag(R.id.spgs_insId).toString();
                String processKey = view.getTag(R.id.spgs_processKey).toString();
                U.showLoadingDialog(getActivity());
                Log.e("审批公示测试接口",U.HOST + "/mpc/wsgsContent?insId="+insId+"&processKey="+processKey);
                U.get(U.HOST + "/mpc/wsgsContent?insId="+insId+"&processKey="+processKey, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        U.closeDialog();
                        if(result.equals("null") ||  result.equals("")){
                            U.toast(getActivity(),"内容为空");
                        }else {
                            // The raw response text is passed on unparsed, with the type extra
                            // gsfj.
                            Intent intent = new Intent(getActivity(),GongShiActivity.class);
                            intent.putExtra("type","gsfj");
                            intent.putExtra("result",result);
                            startActivity(intent);
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        U.showNetErr(getActivity());
                        U.closeDialog();
                    }
                });
            }
        });
        listView.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                U.showLoadingDialog(getActivity());
                // Same query as loadDate, but with no check for the text null. Such a body fails
                // in new JSONObject, and the catch leaves the list unchanged.
                U.get(U.HOST + "/mpc/wsgslist?insState=批准&page=1&vmcityout=" + U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        String result = stringResponseInfo.result;

                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // count is read before sj here, so a bad count stops the
                                    // rebuild before jsonArray is replaced.
                                    count = Integer.parseInt(jsonObject.get("count").toString());
                                    jsonArray = new JSONArray(jsonObject.get("sj").toString());
                                    adapter = new SPGSPZAdapter(getActivity(), jsonArray);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    page = 1;
                                    listView.setPullLoadEnable(true);
                                    U.closeDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        // Runs whether or not parsing succeeded, so the refresh header always
                        // stops and the dialog closes.
                        refreshFinish();
                        U.closeDialog();

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        U.showNetErr(getActivity());
                        refreshFinish();
                        U.closeDialog();
                    }
                });
            }

            @Override
            public void onLoadMore() {
                U.showLoadingDialog(getActivity());
                // page advances before the request, and param records it for loadFinish. Starting
                // from page 1, this asks for page 2.
                param = ++page;
                U.get(U.HOST + "/mpc/wsgslist?insState=批准&page="+param+"&vmcityout=" + U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        String result = stringResponseInfo.result;
                        if(!result.equals("null")) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray jsonArray1 = new JSONArray(jsonObject.get("sj").toString());
                                // Each new row goes into the shared jsonArray, so getCount grows
                                // and notifyDataSetChanged redraws the longer list.
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jo = jsonArray1.getJSONObject(i);
                                    jsonArray.put(jo);
                                }
                                adapter.notifyDataSetChanged();
                                U.closeDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        loadFinish();
                        U.closeDialog();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_LONG).show();
                        // The page was not fetched, so the next load-more asks for it again.
                        param = --page;
                        loadFinish();
                        U.closeDialog();
                    }
                });
            }
        });
        return view;
    }
    /**
     * Stops the refresh header and stamps the current time. Refresh calls it on both success and
     * failure.
     */
    public void refreshFinish() {
        listView.stopRefresh();
        listView.setRefreshTime(U.refreshTime(System.currentTimeMillis()));
    }

    /**
     * Turns pull-to-load off once the last page has been requested, assuming 20 rows per page.
     * Example: count 45 gives i = 2 full pages plus a partial third, so loading stops when param
     * reaches 3. Count 12 gives i = 0 and stops at once. When count is an exact multiple of 20,
     * e.g. 40, loading stops when param reaches 2.
     */
    public void loadFinish() {
        listView.stopLoadMore();
        int i = count / 20;
        // Fewer than 20 rows fit on one page, so load-more turns off whatever param is.
        if (i< 1) {
            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
        }if(param >= (count % 20 != 0 ? i + 1 : i)){
            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
        }
    }


    /**
     * Binds each JSONObject of the shared array to a row. getCount follows the array's current
     * length.
     */
    class SPGSPZAdapter extends BaseAdapter{
        private JSONArray jsonArray;
        private Context context;
        @Override
        public int getCount() {
            return jsonArray.length();
        }
        public SPGSPZAdapter (Context context, JSONArray jsonArray){
            this.context = context;
            this.jsonArray = jsonArray;
        }
        @Override
        public Object getItem(int position) {
            try {
                // An index out of range makes get throw JSONException, and the position is then
                // returned as an Integer.
                return jsonArray.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated, and its TextViews looked up, only when no recycled view is given.
            // The holder is kept in the view's default tag.
            if(convertView == null){
                convertView = View.inflate(context, R.layout.spgs_ypz_list_item,null);
                holder = new ViewHolder();
                holder.tv_apply_time = convertView.findViewById(R.id.pz_tv_apply_time);
                holder.tv_dept = convertView.findViewById(R.id.pz_tv_dept);
                holder.tv_event = convertView.findViewById(R.id.pz_tv_event);
                holder.tv_no = convertView.findViewById(R.id.tv_pz_no);
                holder.tv_pz_time = convertView.findViewById(R.id.pz_tv_time);
                holder.tv_username = convertView.findViewById(R.id.pz_tv_username);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // getString throws on a missing key and skips the rest of this block, so a
                // recycled row keeps the texts and id tags it had before.
                JSONObject obj = jsonArray.getJSONObject(position);
                String appPersonName = obj.getString("appPersonName");
                String runnumber = obj.getString("runnumber");
                String processName = obj.getString("processName");
                String department_name = obj.getString("department_name");
                String receviedTime = obj.getString("receviedTime");
                String completeTime = obj.getString("completeTime");
                String insId = obj.getString("insId");
                String processKey = obj.getString("processKey");

                holder.tv_apply_time.setText(receviedTime);
                holder.tv_dept.setText(department_name);
                holder.tv_event.setText(processName);
                holder.tv_no.setText(runnumber);
                holder.tv_pz_time.setText(completeTime);
                holder.tv_username.setText(appPersonName);
                // These keyed tags sit beside the holder in the default tag. The item click
                // handler reads them.
                convertView.setTag(R.id.spgs_insId,insId);
                convertView.setTag(R.id.spgs_processKey,processKey);
            }catch (Exception e){
                e.printStackTrace();
            }

            return convertView;
        }
        class  ViewHolder{
            TextView tv_username;
            TextView tv_dept;
            TextView tv_no;
            TextView tv_event;
            TextView tv_apply_time;
            TextView tv_pz_time;
        }
    }
}
