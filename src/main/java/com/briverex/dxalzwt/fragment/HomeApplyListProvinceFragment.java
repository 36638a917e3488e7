/*
 * Shows a pull-to-refresh list of departments returned by the /mpt/mptsptj endpoint for the city
 * value in U.DISHI, and opens OnlineApplyProvinceActivity for the tapped department. onCreateView
 * sends the first request and then wires the item click and the DragListView refresh and load-more
 * listeners. All three request paths either replace the shared jsonArray field or append to it,
 * then build a new MyAdapter over it. The adapter stores each row's department_id as a view tag,
 * and that tag is how the click handler learns which department was picked. The page field counts
 * the pages requested so far: refresh resets it to 1 and load-more raises it.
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

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.activity.OnlineApplyProvinceActivity;
import com.briverex.dxalzwt.ui.DragListView;
import com.briverex.dxalzwt.ui.DragListViewListener;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeApplyListProvinceFragment extends Fragment {

    private DragListView listView;
    private JSONArray jsonArray;
    /**
     * Taken when the fragment instance is created and used only for the first refresh-time label;
     * later labels use the time each refresh completes.
     */
    long time = System.currentTimeMillis();
    private String department_id;
    /**
     * The first request carries no page parameter and counts as page 1, so the first load-more
     * asks for page 2.
     */
    private int page=1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_fragment_apply_list, container, false);
        // The host activity is added to the static closeApplyActivitys list every time this view
        // is created, so recreating the view adds the same activity again.
        CloseApplyActivity.closeApplyActivitys.add(getActivity());
        listView = v.findViewById(R.id.draglist);
        // Both pull gestures start enabled; loadFinish switches load-more off after the first
        // load-more finishes, and nothing in this file turns it back on.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshTime(U.refreshTime(time));
        // Both callbacks below close this dialog, so it does not stay up after success, a parse
        // error or a network failure.
        U.showLoadingDialog(getActivity());
        Log.e("市直单位申报", U.HOST+"/mpt/mptsptj?vmcityout=" + U.DISHI);
        U.get(U.HOST+"/mpt/mptsptj?vmcityout=" + U.DISHI, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                U.closeDialog();
                try {
                    // The body must be a JSON array; an object or the text null throws, the catch
                    // below logs it, and the list is left without an adapter.
                    jsonArray = new JSONArray(result);//解析
                    // Each pass overwrites department_id, so after the loop it holds the last
                    // row's value; a row without that key throws before the adapter is set.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        department_id = jsonObject.getString("department_id");
                    }
                    // The adapter holds the same jsonArray reference as the field, so rows that
                    // load-more appends later are the rows it reads.
                    MyAdapter adapter = new MyAdapter(getActivity(), jsonArray);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    U.closeDialog();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                U.showNetErr(getActivity());
                U.closeDialog();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), OnlineApplyProvinceActivity.class);
                // The tag was set by MyAdapter.getView for the row last bound to this view, so the
                // value sent is that row's department_id.
                intent.putExtra("department_id", view.getTag(R.id.tag_department_id).toString());//传部门ID
                startActivity(intent);
            }
        });
        listView.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                U.showLoadingDialog(getActivity());
                // Refresh repeats the first request exactly, with no page parameter.
                U.get(U.HOST+"/mpt/mptsptj?vmcityout=" + U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // page is reset only on success; after a failed refresh it keeps its old
                        // value.
                        page = 1;
                        String result = responseInfo.result;
                        try {
                            jsonArray = new JSONArray(result);
                            MyAdapter adapter = new MyAdapter(getActivity(), jsonArray);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        U.closeDialog();
                        // refreshFinish runs whether or not parsing succeeded, so the pull header
                        // always closes.
                        refreshFinish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        refreshFinish();
                        U.closeDialog();
                    }

                    // Stops load-more as well as refresh, so a footer still loading is also
                    // cleared, and stamps the label with the time the refresh completed.
                    private void refreshFinish() {
                        long currentTime = System.currentTimeMillis();
                        listView.stopRefresh();//刷新完毕
                        listView.stopLoadMore();//刷新完毕
                        listView.setRefreshTime(U.refreshTime(currentTime));
                    }
                });
            }

            @Override
            public void onLoadMore() {
                U.showLoadingDialog(getActivity());
                // The pre-increment changes page before the URL is built: page 1 requests page=2
                // and leaves page at 2. A failure does not roll it back.
                U.get(U.HOST+"/mpt/mptsptj?vmcityout=" + U.DISHI + "&page="+ (++page), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            // The new page is appended to the rows already shown.
                            JSONArray more = new JSONArray(result);
                            for (int i = 0; i < more.length(); i++) {
                                // getJSONObject throws on an element that is not an object; rows
                                // put before it stay in jsonArray, but the adapter is not rebuilt.
                                jsonArray.put(more.getJSONObject(i));
                            }
                            MyAdapter adapter = new MyAdapter(getActivity(), jsonArray);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadFinish();
                        U.closeDialog();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loadFinish();
                        U.closeDialog();
                    }

                    // Runs after both success and failure, so after one load-more the gesture is
                    // disabled until the fragment's view is built again.
                    private void loadFinish() {
                        listView.stopLoadMore();//刷新完毕
                        listView.setPullLoadEnable(false);
                    }
                });

            }
        });
        return v;
    }

    /**
     * Reads rows straight from the JSONArray. getItem returns null and getItemId returns 0, so the
     * click handler gets its data from view tags instead of from the adapter.
     */
    class MyAdapter extends BaseAdapter {

        private Context context;
        private JSONArray jsonArray;

        public MyAdapter(Context context, JSONArray jsonArray) {
            this.context = context;
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            // Reads the live length, so rows appended to the shared array are counted on the next
            // pass.
            return jsonArray.length();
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
            // The holder goes in the untagged setTag slot and the department id in the keyed slot,
            // so the two do not overwrite each other.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.home_fragment_apply_list_item, null);
                holder = new ViewHolder();
                holder.tv_dept = convertView.findViewById(R.id.tv_dept);//部门名称
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(position);
                // getString throws when simple_name is missing; the row then keeps the text and
                // tag of whatever row last used this view.
                String simple_name = jsonObject.getString("simple_name");
                holder.tv_dept.setText(simple_name);
                String department_id = jsonObject.getString("department_id");
                U.i(department_id);
                convertView.setTag(R.id.tag_department_id, department_id);//设置标识
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_dept;
        }
    }
}
