/*
 * Shows a paged list of records whose insState is 不予批准 for the city in U.DISHI, with
 * pull-to-refresh and load-more, and opens a record's notice attachments on tap. loadDate and a
 * pull-refresh both fetch page 1 and build a new adapter over the reply's sj array. Load-more
 * fetches the next page and appends its items into that same array, which the adapter reads
 * directly. The reply's count total, at 20 rows a page, decides in loadFinish when load-more is
 * turned off. Each row keeps its insId and processKey as view tags so that the click handler can
 * request the attachment content.
 */
package com.briverex.dxalzwt.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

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

public class SPGSBPZFragment extends Fragment {
    /**
     * page is the last page requested; onLoadMore copies it into param, which loadFinish compares
     * against the page total.
     */
    private int page=1;
    /**
     * Total row count from the server's count field, set on each page-1 load.
     */
    private int count;
    private DragListView listView;
    private int param = 0;
    /**
     * Shared with the adapter: load-more appends to this same object, so a new page shows after
     * notifyDataSetChanged without a new adapter.
     */
    private JSONArray jsonArray;
    private SPGSBPZAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spgs_bypz_listview, container, false);
        listView = view.findViewById(R.id.spgs_bypz_listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setRefreshTime(U.refreshTime(System.currentTimeMillis()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastDoubleClick()){//防止重复响应
                    return;
                }
                // Tags written by the adapter's getView for this row; both are sent to the server
                // to fetch the attachment content.
                String insId = view.getTag(R.id.spgs_insId).toString();
                String processKey = view.getTag(R.id.spgs_processKey).toString();
                U.showLoadingDialog(getActivity());
                U.get(U.HOST + "/mpc/wsgsContent?insId=" + insId
                        + "&processKey=" + processKey, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        U.closeDialog();
                        // An empty body and the text null both mean there are no attachments;
                        // otherwise the raw reply goes to GongShiActivity with type gsfj.
                        if(result.equals("")||result.equals("null")){
                            U.toast(getActivity(),"公示附件为空");
                        }else{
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
        // 设置刷新和加载更多的回调接口
        listView.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                // 刷新重新从第一页开始
                page = 1;
                // Same page-1 query as loadDate, but without the literal-null check; a body that
                // isn't JSON throws, the error is only printed, and the old list stays.
                U.get(U.HOST + "/mpc/wsgslist?insState=不予批准&" +"page=1&vmcityout="+
                        U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            jsonArray = new JSONArray(jsonObject.get("sj").toString());
                            count=Integer.parseInt(jsonObject.get("count").toString());
                            // A new adapter over the fresh array drops the rows that earlier
                            // load-more calls appended, and load-more is turned on again.
                            adapter = new SPGSBPZAdapter(getActivity(),jsonArray);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            listView.setPullLoadEnable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshFinish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        U.showNetErr(getActivity());
                        refreshFinish();
                    }
                });
            }

            @Override
            public void onLoadMore() {
                // page is incremented before the request, for example from 1 to 2, and param keeps
                // that value for loadFinish.
                param = ++page;
                U.get(U.HOST + "/mpc/wsgslist?insState=不予批准&"+"page="+param+"&vmcityout="+
                        U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray1 = new JSONArray(jsonObject.get("sj").toString());
                            // Each item of the new page is appended to the shared array in its
                            // reply order.
                            for (int i = 0;i<jsonArray1.length();i++){
                                JSONObject jso=jsonArray1.getJSONObject(i);
                                jsonArray.put(jso);
                            }
                            adapter.notifyDataSetChanged();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        loadFinish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        U.showNetErr(getActivity());
                        // 这一页没有取到，下次加载更多仍取这一页
                        param = --page;
                        loadFinish();
                    }
                });
            }
        });

        return view;
    }

    /**
     * Loads page 1 for the first time; unlike onRefresh, it treats a literal null reply as empty,
     * and it resets page to 1 only after a parse succeeds.
     */
    public void loadDate(){
        U.get(U.HOST + "/mpc/wsgslist?insState=不予批准&"+"page=1&vmcityout="+
                U.DISHI, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if(result.equals("null")){
                    U.toast(getActivity(),"内容为空");
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonArray = new JSONArray(jsonObject.get("sj").toString());
                        count=Integer.parseInt(jsonObject.get("count").toString());
                        adapter = new SPGSBPZAdapter(getActivity(),jsonArray);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        page = 1;
                        listView.setPullLoadEnable(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                U.showNetErr(getActivity());
            }
        });
    }

    /**
     * Stops the pull-refresh animation; both callbacks of onRefresh call it, so the header stops
     * after a failure too.
     */
    public void refreshFinish() {
        listView.stopRefresh();
        // 同时更新刷新时间
        listView.setRefreshTime(U.refreshTime(System.currentTimeMillis()));
    }

    /**
     * Stops the load-more animation and turns load-more off once the last page has been reached.
     */
    public void loadFinish() {
        listView.stopLoadMore();
        // l is the number of full 20-row pages; fewer than 20 rows in total (l == 0) means
        // everything fits on the first page.
        int l = count / 20;
        if (l < 1) {
            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
        }
        // The page total is l, plus one for a partial last page. For count 45: l is 2, the
        // remainder is 5, and there are 3 pages, so loading stops once param reaches 3; for count
        // 40 it stops at 2.
        int i = count % 20;
        if (param >= (i != 0 ? l + 1 : l)) {
            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
        }
    }
    /**
     * Row adapter that reads straight from the JSONArray it was given, so appends to that array
     * show up on the next notifyDataSetChanged.
     */
    class SPGSBPZAdapter extends BaseAdapter {
        private Context context;
        private JSONArray jsonArray;
        public SPGSBPZAdapter(Context context , JSONArray jsonArray){
            this.context = context ;
            this.jsonArray = jsonArray;
        }
        @Override
        public int getCount() {
            return jsonArray.length();
        }

        /**
         * Returns the JSON item, or the position itself as an Integer if the item can't be read.
         */
        @Override
        public Object getItem(int i) {
            try {
                return jsonArray.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view1, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // View holder reuse: a new row is inflated only when no recycled view is passed in,
            // and its TextViews are kept in the holder tag.
            if (view1 == null) {
                view1 = View.inflate(context,R.layout.spgs_bypz_list_item,null);
                holder = new ViewHolder();
                holder.tv_apply_time = view1.findViewById(R.id.bpz_tv_apply_time);
                holder.tv_dept = view1.findViewById(R.id.bpz_tv_dept);
                holder.tv_event = view1.findViewById(R.id.bpz_tv_event);
                holder.tv_no = view1.findViewById(R.id.bpz_tv_no);
                holder.tv_byzp_time = view1.findViewById(R.id.bpz_tv_bpz_time);
                holder.tv_username = view1.findViewById(R.id.bpz_tv_username);
                view1.setTag(holder);
            }else {
                holder = (ViewHolder)view1.getTag();
            }
            JSONObject json = null;
            // getString throws if a key is absent, so a row's texts and tags are updated only when
            // all eight fields are present.
            try {
                json = jsonArray.getJSONObject(i);
                String appPersonName = json.getString("appPersonName");
                String runnumber = json.getString("runnumber");
                String processName = json.getString("processName");
                String department_name= json.getString("department_name");
                String receviedTime = json.getString("receviedTime");
                String completeTime = json.getString("completeTime");
                String insId = json.getString("insId");
                String processKey = json.getString("processKey");
                holder.tv_apply_time.setText(receviedTime);
                holder.tv_dept.setText(department_name);
                holder.tv_event.setText(processName);
                holder.tv_no.setText(runnumber);
                holder.tv_byzp_time.setText(completeTime);
                holder.tv_username.setText(appPersonName);
                // These keyed tags sit beside the holder set with setTag(Object), so the click
                // listener can read insId and processKey without the holder.
                view1.setTag(R.id.spgs_insId,insId);
                view1.setTag(R.id.spgs_processKey,processKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view1;
        }
        class ViewHolder{
            TextView tv_username;
            TextView tv_apply_time;
            TextView tv_dept;
            TextView tv_event;
            TextView tv_no;
            TextView tv_byzp_time;
        }
    }
}
