/*
 * Shows a paged list of items whose insState is 已撤销 for the city in U.DISHI, loaded as JSON from
 * the wsgslist endpoint. Each row shows a revoke time taken from completeTime. Pull-to-refresh
 * replaces the list with page 1, and load-more appends later pages into the same jsonArray the
 * adapter reads; count, page and param decide when paging stops. listView is set only in
 * onCreateView, so loadDate and the callbacks depend on that having run. A tap fetches wsgsContent
 * for the row's insId and processKey and opens GongShiActivity with the response.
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

public class SPGSYCXFragment extends Fragment{
    private DragListView listView;
    private JSONArray jsonArray ;
    private SPGSYCXAdapter adapter;
    /**
     * page is the last page shown: back to 1 when page 1 is shown again, and back one when a
     * load-more fails. param holds the page of the latest load-more request and is what
     * loadFinish checks.
     */
    private int page = 1;
    private int param = 0;
    /**
     * Server-reported total from the count field. loadFinish turns it into a last page number,
     * using 20 rows per page.
     */
    private int count;

    /**
     * Requests page 1 and, on a parseable body, swaps in a new array, a new adapter, page 1 and
     * load-more on. The literal text null only shows a toast, a parse error is only logged, and a
     * network failure shows the error message. It must follow onCreateView because it touches
     * listView.
     */
    public void loadDate(){
        String url = U.HOST + "/mpc/wsgslist?insState=已撤销&page=1" + "&vmcityout=" + U.DISHI;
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
                        // The adapter keeps the array it is given, so after jsonArray is replaced
                        // it needs a new adapter to see the new rows.
                        adapter = new SPGSYCXAdapter(getActivity(), jsonArray);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        page = 1;
                        // Re-enables load-more, which loadFinish may have switched off while an
                        // earlier list was shown.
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
        View view = inflater.inflate(R.layout.spgs_ycx_list, container, false);
        listView = view.findViewById(R.id.spgs_ycx_listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // The last-refresh label begins with the view's creation time; refreshFinish replaces it
        // after each refresh.
        long time = System.currentTimeMillis();
        String timeStr = U.refreshTime(time);
        listView.setRefreshTime(timeStr);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // A tap that CommonUtils treats as a fast repeat is ignored, so no duplicate
                // request or screen results.
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
                // Both values are read from keyed tags that getView set on this row, which is why
                // a row must be bound before it can be tapped.
                String insId = view.getTag(R.id.spgs_insId).toString();
                String processKey = view.getTag(R.id.spgs_processKey).toString();
                U.showLoadingDialog(getActivity());
                String url = U.HOST + "/mpc/wsgsContent?insId=" + insId + "&processKey=" + processKey;
                U.get(url, new RequestCallBack<String>(){
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo){
                        String result = responseInfo.result;
                        // The loading dialog closes first, whichever branch follows, so neither
                        // the toast nor the new screen leaves it open.
                        U.closeDialog();
                        // An empty body or the text null shows the empty toast. Any other body is
                        // forwarded whole to GongShiActivity as the result extra with type gsfj.
                        if (result.equals("") || result.equals("null")){
                            U.toast(getActivity(),"内容为空");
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
        // onRefresh rebuilds the list from page 1; onLoadMore fetches page + 1 and appends it.
        listView.setDragListViewListener(new DragListViewListener(){
            @Override
            public void onRefresh(){
                String url = U.HOST + "/mpc/wsgslist?insState=已撤销&page=1" + "&vmcityout=" + U.DISHI;
                U.get(url, new RequestCallBack<String>(){
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo){
                        String str = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String sj = jsonObject.get("sj").toString();
                            jsonArray = new JSONArray(sj);
                            String countStr = jsonObject.get("count").toString();
                            count = Integer.parseInt(countStr);
                            adapter = new SPGSYCXAdapter(getActivity(), jsonArray);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            page = 1;
                            listView.setPullLoadEnable(true);
                        } catch (Exception e) {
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
                    // page is raised before the request and param takes the new value. After page
                    // 1 is shown, this asks for page 2, and loadFinish tests param against the
                    // last page.
                    param = ++ page ;
                    String url = U.HOST + "/mpc/wsgslist?insState=已撤销&page=" + param +
                            "&vmcityout=" + U.DISHI;
                    U.get(url, new RequestCallBack<String>(){
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo){
                            String str = responseInfo.result;
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                String sj = jsonObject.get("sj").toString();
                                // Shadows the field array. Each fetched row is put into the field
                                // array, which the adapter shares, so notifyDataSetChanged is
                                // enough to show the appended rows.
                                JSONArray jsonArray = new JSONArray(sj);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    SPGSYCXFragment.this.jsonArray.put(jsonObject1);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reached whether the page parsed or not, so the footer stops and the
                            // last-page test runs every time.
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
     * Ends a load-more and disables further ones when no page is left. Worked example: count 61
     * gives sum 3, and the remainder of 1 makes the last page 4, so load-more is disabled once
     * param is 4 or more. count 60 makes the last page 3. count 0 to 19 gives sum 0, which
     * disables load-more straight away.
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
     * Adapter that reads rows straight from the JSONArray reference it is constructed with; rows
     * put into that array later show up after notifyDataSetChanged.
     */
    class SPGSYCXAdapter extends BaseAdapter{

        private Context context;
        private JSONArray jsonArray;

        @Override
        public int getCount(){
            return jsonArray.length();
        }

        public SPGSYCXAdapter(Context context, JSONArray jsonArray){
            this.context = context;
            this.jsonArray =jsonArray;
        }

        @Override
        public Object getItem(int i){
            try{
                return jsonArray.get(i);
            } catch (JSONException j){
                j.printStackTrace();
            }
            return i ;
        }

        @Override
        public long getItemId(int i){
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup){
            ViewHolder holder = null;
            if (view == null){
                view = View.inflate(context, R.layout.spgs_ycx_list_item, null);
                holder = new ViewHolder();
                holder.tv_apply_time = view.findViewById(R.id.ycx_tv_apply_time);
                holder.tv_dept = view.findViewById(R.id.ycx_tv_dept);
                holder.tv_event = view.findViewById(R.id.ycx_tv_event);
                holder.tv_no = view.findViewById(R.id.ycx_tv_no);
                holder.tv_revoke_time = view.findViewById(R.id.ycx_tv_revoke_time);
                holder.tv_username = view.findViewById(R.id.ycx_tv_username);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A missing key makes getString throw. The exception is logged, and every setText and
            // setTag call after the failing read is skipped.
            try {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                String username = itemObject.getString("appPersonName");
                String no = itemObject.getString("runnumber");
                String event = itemObject.getString("processName");
                String dept = itemObject.getString("department_name");
                String applyTime = itemObject.getString("receviedTime");
                String revokeTime = itemObject.getString("completeTime");
                String insId = itemObject.getString("insId");
                String processKey = itemObject.getString("processKey");
                holder.tv_apply_time.setText(applyTime);
                holder.tv_dept.setText(dept);
                holder.tv_event.setText(event);
                holder.tv_no.setText(no);
                holder.tv_username.setText(username);
                holder.tv_revoke_time.setText(revokeTime);
                // These keyed tags sit beside the plain tag that holds the ViewHolder without
                // replacing it, and onItemClick reads them to build the content request.
                view.setTag(R.id.spgs_insId,insId);
                view.setTag(R.id.spgs_processKey,processKey);
            }catch (Exception e){
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Holds the six TextViews of one row so rebinding a recycled view needs no further
         * lookups.
         */
        class ViewHolder {
            TextView tv_apply_time,tv_username,tv_no,tv_event,tv_dept,tv_revoke_time;
        }
    }
}
