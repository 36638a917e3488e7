/*
 * Shows a paged list of items whose insState is 公示中 for the city in U.DISHI. The rows come as JSON
 * from the wsgslist endpoint, and the list supports pull-to-refresh, load-more and a tap that
 * opens an item's content. The callbacks share the fragment's fields: jsonArray holds every row
 * loaded so far and is the same array the adapter reads, count is the server's total, and page and
 * param track paging. onCreateView must run before loadDate, because loadDate and every callback
 * use listView, which only onCreateView sets. A tap reads the insId and processKey that getView
 * stored on the row, fetches wsgsContent and passes the raw response to GongShiActivity.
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

public class SPGSGSZFragment extends Fragment{
    private DragListView listView;
    private JSONArray jsonArray;
    private SPGSGSZAdapter adapter;
    /**
     * page is the last page shown: back to 1 when page 1 is shown again, and back one when a
     * load-more fails. param copies the page last requested so that loadFinish can compare it
     * with count.
     */
    private int page = 1;
    private int param = 0;
    /**
     * Total number of records, taken from the response's count field; loadFinish divides it by 20,
     * the page size it assumes, to find the last page.
     */
    private int count;

    /**
     * Fetches page 1 and replaces the list with it, building a new adapter over the new array and
     * setting page back to 1. A body of the literal text null shows a toast and leaves the list
     * unchanged, and a body that fails to parse is only logged. It uses listView, so it must be
     * called after onCreateView.
     */
    public void loadDate(){
        String url = U.HOST + "/mpc/wsgslist?insState=公示中&page=1" + "&vmcityout=" + U.DISHI;
        U.get(url, new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo){
                String str = responseInfo.result;
                if(str.equals("null"))
                    U.toast(getActivity(), "内容为空");
                else {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        String sj = jsonObject.get("sj").toString();
                        jsonArray = new JSONArray(sj);
                        String countStr = jsonObject.get("count").toString();
                        count = Integer.parseInt(countStr);
                        // A new adapter is needed because jsonArray now points at a new array, and
                        // the adapter keeps its own reference to the array it was built with.
                        adapter = new SPGSGSZAdapter(getActivity(), jsonArray);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        page = 1;
                        // loadFinish may have turned load-more off for an earlier list, so it is
                        // switched back on for the fresh page 1.
                        listView.setPullLoadEnable(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s){
                U.showNetErr(getActivity());
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.spgs_gsz_list, container, false);
        listView = view.findViewById(R.id.spgs_gsz_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // The header's last-refresh label starts at the time the view is created; refreshFinish
        // updates it after each pull-to-refresh.
        long time = System.currentTimeMillis();
        String timeStr = U.refreshTime(time);
        listView.setRefreshTime(timeStr);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Drops a tap that CommonUtils judges too soon after the previous one, so one row
                // does not start two requests or open two screens.
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
                // insId and processKey come from the tags getView put on this row view, not from
                // the adapter's data, so the row must have been bound by getView.
                String insId = view.getTag(R.id.spgs_insId).toString();
                String processKey = view.getTag(R.id.spgs_processKey).toString();
                U.showLoadingDialog(getActivity());
                String url = U.HOST + "/mpc/wsgsContent?insId=" + insId + "&processKey=" + processKey;
                U.get(url, new RequestCallBack<String>(){
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo){
                        String result = responseInfo.result;
                        // The dialog is closed before the body is checked, so it goes away both
                        // when the content screen opens and when the empty toast shows.
                        U.closeDialog();
                        // An empty body or the text null means there is nothing to show. Otherwise
                        // the whole response string goes to GongShiActivity unchanged, with type
                        // gsfj.
                        if (result.equals("") || result.equals("null")){
                            U.toast(getActivity(),"公示附件为空");
                        } else {
                            Intent intent = new Intent(getActivity(), GongShiActivity.class);
                            intent.putExtra("result",result);
                            intent.putExtra("type","gsfj");
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s){
                        U.showNetErr(getActivity());
                        U.closeDialog();
                    }
                });
            }
        });
        // Pull gestures drive the two paging paths: onRefresh reloads page 1 and onLoadMore
        // appends the next page.
        listView.setDragListViewListener(new DragListViewListener(){
            @Override
            public void onRefresh(){
                String url = U.HOST + "/mpc/wsgslist?insState=公示中&page=1" + "&vmcityout=" + U.DISHI;
                U.get(url, new RequestCallBack<String>(){
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo){
                        String str = responseInfo.result;
                        try{
                            JSONObject jsonObject = new JSONObject(str);
                            String sj = jsonObject.get("sj").toString();
                            jsonArray = new JSONArray(sj);
                            String countStr = jsonObject.get("count").toString();
                            count = Integer.parseInt(countStr);
                            adapter = new SPGSGSZAdapter(getActivity(), jsonArray);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            page = 1;
                            listView.setPullLoadEnable(true);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        refreshFinish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s){
                        U.showNetErr(getActivity());
                        refreshFinish();
                    }
                });
            }

            @Override
            public void onLoadMore(){
                // Pre-increments page and copies it into param. Starting from page 1, the request
                // asks for page 2, and loadFinish later compares 2 with the last page.
                param = ++page;
                String url = U.HOST + "/mpc/wsgslist?insState=公示中&page=" + param +
                        "&vmcityout=" + U.DISHI;
                U.get(url, new RequestCallBack<String>(){
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo){
                        String str = responseInfo.result;
                        try{
                            JSONObject jsonObject = new JSONObject(str);
                            String sj = jsonObject.get("sj").toString();
                            // This local array shadows the field. Its rows are put one by one into
                            // the field array, which the adapter also holds, so
                            // notifyDataSetChanged shows them without a new adapter.
                            JSONArray jsonArray = new JSONArray(sj);
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                SPGSGSZFragment.this.jsonArray.put(jsonObject1);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        // Runs after a parsed page or a parse error alike, so the load-more footer
                        // always stops and the end-of-list check always runs.
                        loadFinish();

                    }

                    @Override
                    public void onFailure(HttpException e, String s){
                        U.showNetErr(getActivity());
                        // The page was not fetched, so the next load-more asks for it again.
                        param = --page;
                        loadFinish();
                    }
                });
            }
        });
        return view;
    }

    public void refreshFinish(){
        listView.stopRefresh();
        long time = System.currentTimeMillis();
        String timeStr = U.refreshTime(time);
        listView.setRefreshTime(timeStr);
    }

    /**
     * Stops the load-more footer and turns load-more off once no later page exists, assuming 20
     * rows per page. For count 45, sum is 2 and the remainder of 5 makes the last page 3, so
     * load-more turns off when param reaches 3. For count 40 the last page is 2. For any count
     * below 20, sum is 0 and load-more turns off at once.
     */
    public void loadFinish(){
        listView.stopLoadMore();
        int sum = count / 20;
        if (sum < 1){
            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
        }
        if (param >= (count % 20 != 0 ? sum + 1 : sum)){
            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * Adapter over the JSONArray passed to it. It keeps that reference, so rows put into the same
     * array appear after notifyDataSetChanged.
     */
    class SPGSGSZAdapter extends BaseAdapter{
        private Context context;
        private JSONArray jsonArray;
        public SPGSGSZAdapter(Context context, JSONArray jsonArray){
            this.context = context;
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount(){
            return jsonArray.length();
        }

        @Override
        public Object getItem(int i){
            try {
                return jsonArray.get(i);
            }catch (JSONException j){
                j.printStackTrace();
            }
            return i;
        }

        @Override
        public long getItemId(int i){
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup){
            ViewHolder holder = null;
            if (view == null){
                view = View.inflate(context, R.layout.spgs_gsz_list_item, null);
                holder = new ViewHolder();
                holder.tv_apply_time = view.findViewById(R.id.gsz_tv_apply_time);
                holder.tv_dept = view.findViewById(R.id.gsz_tv_dept);
                holder.tv_event = view.findViewById(R.id.gsz_tv_event);
                holder.tv_no = view.findViewById(R.id.gsz_tv_no);
                holder.tv_username = view.findViewById(R.id.gsz_tv_username);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // getString throws for a missing key. The exception is only logged, and the setText
            // and setTag calls after the failing read are skipped.
            try {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                String username = itemObject.getString("appPersonName");
                String no = itemObject.getString("runnumber");
                String event = itemObject.getString("processName");
                String dept = itemObject.getString("department_name");
                String applyTime = itemObject.getString("receviedTime");
                String insId = itemObject.getString("insId");
                String processKey = itemObject.getString("processKey");
                holder.tv_apply_time.setText(applyTime);
                holder.tv_dept.setText(dept);
                holder.tv_event.setText(event);
                holder.tv_no.setText(no);
                holder.tv_username.setText(username);
                // Keyed tags are stored apart from the plain tag that holds the ViewHolder, so
                // these calls do not replace the holder; onItemClick reads them back.
                view.setTag(R.id.spgs_insId,insId);
                view.setTag(R.id.spgs_processKey,processKey);
            }catch (Exception e){
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Caches the row's TextViews so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView tv_apply_time,tv_username,tv_no,tv_event,tv_dept ;
        }
    }

}
