/*
 * Searches a keyword typed into et_key against the /mpt/seespbyspName endpoint and shows the
 * matches in a paged DragListView; tapping a row opens OneTimeToldSingleActivity. onClick loads
 * page 1 and sets key, which onRefresh and onLoadMore reuse, so the pull gestures repeat the last
 * search. Each response is a JSON object whose sj array holds the rows and whose count gives the
 * total. page, param, count, jsonArray and adapter are shared by the three request paths: a
 * first-page response replaces jsonArray and adapter, while load-more appends to jsonArray and
 * notifies the existing adapter. loadFinish uses count and param to decide when load-more is
 * switched off. Row data reach begin through view tags set in getView.
 */
package com.briverex.dxalzwt.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.activity.OneTimeToldSingleActivity;
import com.briverex.dxalzwt.helper.UserInfoOpenHelper;
import com.briverex.dxalzwt.ui.DragListView;
import com.briverex.dxalzwt.ui.DragListViewListener;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchNoAndNameFragment extends Fragment implements View.OnClickListener {

    private TextView btn_search;//查询
    private EditText et_key;
    /**
     * Set only when the search button passes the empty check; the refresh and load-more URLs reuse
     * it.
     */
    private String key;
    private UserInfoOpenHelper helper;
    private SQLiteDatabase database;
    private String temp;
    private DragListView listView;
    private JSONArray jsonArray;
    private SearchEventAdapter adapter;
    private List<Map<String, String>> list;
    /**
     * The page the list currently ends at; a successful first-page load resets it to 1.
     */
    private int page = 1;
    /**
     * The page number of the most recent load-more, moved back by one when that request fails;
     * loadFinish compares it with the page count.
     */
    private int param;
    /**
     * Total number of matches reported by the server in its count field, updated only by
     * first-page loads.
     */
    private int count;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_no_and_name, container, false);
        listView = v.findViewById(R.id.search_no_and_name_list);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        et_key = v.findViewById(R.id.search_no_and_name_et_key);
        btn_search = v.findViewById(R.id.search_no_and_name_btn_search);
        btn_search.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                // Gets its data from the tags getView set on the tapped row view.
                begin(view);
            }
        });
        listView.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for page 1 of the last search. Unlike onClick it does not check for
                // the text null: that body fails to parse as an object, the catch logs it, and the
                // list keeps its old rows.
                U.get(U.HOST+"/mpt/seespbyspName?sp_name=" + Uri.encode(key) + "&page=1&vmcityout=" + U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            /*json对象*/
                            JSONObject jsonObject = new JSONObject(result);
                            jsonArray = new JSONArray(jsonObject.get("sj").toString());
                            // A non-numeric count throws NumberFormatException, which the generic
                            // catch also handles, leaving the adapter and page as they were.
                            count = Integer.parseInt(jsonObject.get("count").toString());
                            adapter = new SearchEventAdapter(getActivity(), jsonArray);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            page = 1;
                            // Load-more is re-enabled because an earlier loadFinish may have
                            // switched it off for the previous result set.
                            listView.setPullLoadEnable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing failed, so the pull header always stops.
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
                // param holds the page being requested. page goes back if the request fails.
                param = ++page;
                // With page at 1, param and page both become 2 and the URL asks for page=2.
                U.get(U.HOST+"/mpt/seespbyspName?sp_name=" + Uri.encode(key) + "&page=" + param + "&vmcityout=" + U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray arr = new JSONArray(jsonObject.get("sj").toString());
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject jb = arr.getJSONObject(i);
                                // The rows go into the same array the current adapter reads, so
                                // notifyDataSetChanged is enough. If no search has succeeded yet,
                                // jsonArray is null and the catch below handles the resulting
                                // exception.
                                jsonArray.put(jb);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadFinish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        U.showNetErr(getActivity());
                        // param moves back together with page, so loadFinish tests the last page
                        // that actually loaded: a failed page 2 leaves both at 1.
                        param = --page;
                        loadFinish();
                    }
                });
            }
        });

        return v;
    }

    /*点击搜索按钮*/
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_no_and_name_btn_search) {
            key = et_key.getText().toString().trim();
            // The text is trimmed first, so input made only of spaces is refused like empty input.
            if (TextUtils.isEmpty(key)) {
                U.toast(getActivity(), "关键字不能为空");
                return;
            } else {
                U.get(U.HOST+"/mpt/seespbyspName?sp_name=" + Uri.encode(key) + "&page=1&vmcityout=" + U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            // A body of exactly null means no matches: the list is hidden instead
                            // of being cleared.
                            if (result.equals("null")) {
                                U.toast(getActivity(), "对不起，您要查询的申请事项不存在");
                                listView.setVisibility(View.GONE);
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    jsonArray = new JSONArray(jsonObject.get("sj").toString());
                                    count = Integer.parseInt(jsonObject.get("count").toString());
                                    adapter = new SearchEventAdapter(getActivity(), jsonArray);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    // Shows the list again in case an earlier null result hid it.
                                    listView.setVisibility(View.VISIBLE);
                                    page = 1;
                                    // The first page does not call loadFinish, so load-more stays
                                    // enabled even when count is 20 or less; the first load-more
                                    // then switches it off.
                                    listView.setPullLoadEnable(true);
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
                        U.showNetErr(getActivity());
                    }
                });
            }
        }
    }

    /**
     * Reads rows straight from the shared JSONArray. getItemId returns the position, and getItem
     * returns the row, or the Integer position if reading it throws.
     */
    class SearchEventAdapter extends BaseAdapter {

        private Context context;
        private JSONArray jsonArray;

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        public SearchEventAdapter(Context context, JSONArray jsonArray) {
            this.context = context;
            this.jsonArray = jsonArray;
        }

        @Override
        public Object getItem(int position) {
            try {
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
            final ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.search_event_result_item, null);
                holder = new ViewHolder();
                holder.tv_dept = convertView.findViewById(R.id.search_event_result_tv_dept);//部门
                holder.tv_event = convertView.findViewById(R.id.search_event_result_tv_event);//事项名称
                holder.tv_type = convertView.findViewById(R.id.search_event_result_tv_type);//事项分类
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(position);
                // The String casts throw ClassCastException if the server sends a number or null,
                // and get throws on a missing key; either way the catch leaves the recycled row's
                // old text and tags.
                String processName = (String) jsonObject.get("processName");
                String department_name = (String) jsonObject.get("department_name");
                String sp_type = (String) jsonObject.get("sp_type");
                String processKey = (String) jsonObject.get("processKey");
                String sp_object = (String) jsonObject.get("sp_object");
                // sp_object and processKey are stored under separate keyed tags so that begin can
                // read both from the tapped view.
                convertView.setTag(R.id.sp_object, sp_object);
                holder.tv_dept.setText(department_name);
                holder.tv_event.setText(processName);
                holder.tv_type.setText(sp_type);
                convertView.setTag(R.id.tag_cxevent_processkey, processKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_dept;//部门
            TextView tv_event;//事项名称
            TextView tv_type;//事项分类
            Button btn_online_apply;//申请
        }
    }

    /**
     * Stops the header spinner and stamps the label with the completion time; load-more state is
     * left to loadFinish.
     */
    public void refreshFinish() {
        listView.stopRefresh();
        long currentTime = System.currentTimeMillis();
        listView.setRefreshTime(U.refreshTime(currentTime));
    }

    /**
     * The server pages 20 results at a time. For count 45: num 2, remainder 5, so loading stops
     * once param reaches 3. For count 15: num 0, so loading is disabled at once. For count 40: no
     * remainder, so loading stops once param reaches 2.
     */
    public void loadFinish() {
        // Each load-more ends here on success and on failure; the two checks below only decide
        // whether further loads stay allowed.
        listView.stopLoadMore();//刷新完毕
        int num = count / 20;
        if (num < 1) {
            listView.stopLoadMore();//刷新完毕
            listView.setPullLoadEnable(false);
        }
        if (param >= (count % 20 != 0 ? num + 1 : num)) {
            listView.stopLoadMore();//刷新完毕
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * Reads the tags that SearchEventAdapter.getView set on this row view. The processKey goes
     * into the intent extra and is also copied into U.PROCESSKEY, and sp_object is copied into
     * U.SP_OBJECT.
     */
    public void begin(View view) {
        Intent intent = new Intent(getActivity(), OneTimeToldSingleActivity.class);
        intent.putExtra("processKey", view.getTag(R.id.tag_cxevent_processkey).toString());
        U.PROCESSKEY = view.getTag(R.id.tag_cxevent_processkey).toString();
        U.SP_OBJECT = view.getTag(R.id.sp_object).toString();
        startActivity(intent);
    }
}
