/*
 * Runs a policy-and-regulation search from a title field and a document-number field and shows the
 * paged results in a pull-to-refresh list. select() starts a new search at page 1 and puts in a
 * new adapter. The list's refresh callback reloads page 1 with the same terms. Load-more fetches
 * the next page and appends its rows to the shared jsonArray that the adapter reads. The server's
 * total (count) and the page last requested (param) drive loadFinish, which turns load-more off at
 * the last page. Tapping a row reads the id, i_wailian and c_address tags that the adapter stored
 * and opens ZCFGDetailActivity.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.DragListView;
import com.briverex.dxalzwt.ui.DragListViewListener;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 查询政策法规结果
 */
public class SearchZCFGResultActivity extends Activity {
    private TitleBar          titleBar;
    private DragListView      listView;

    private EditText          et_title, et_symbol;
    /**
     * Trimmed search terms, captured only in select(); refresh and load-more reuse them instead of
     * rereading the fields, so they always repeat the terms of the last search.
     */
    private String            title, symbol;

    private SearchZCFGResultAdapter adapter;

    /**
     * Page last requested from the server, counted from 1; it is reset to 1 on each new search or
     * refresh and moved back by one when a load-more request fails.
     */
    private int               page     = 1;
    /**
     * Total number of matching records, taken from the server's count field; loadFinish divides it
     * by the 20-row page size.
     */
    private int               count    = 0;
    /**
     * Copy of page after a load-more attempt, compared with the last page number in loadFinish.
     */
    private int               param;

    /**
     * Rows currently shown; the adapter holds this same array object, so appending to it and
     * calling notifyDataSetChanged shows new pages without building a new adapter.
     */
    private JSONArray         jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_zcfg_result_list);

        titleBar = findViewById(R.id.search_zcfg_result_title_bar);
        titleBar.setTitle("查询政策法规结果");

        et_title = findViewById(R.id.search_zcfg_et_title);
        et_symbol = findViewById(R.id.search_zcfg_et_symbol);

        listView = findViewById(R.id.search_zcfg_result_listview);

        // Load-more starts enabled; loadFinish switches it off at the last page, and each
        // successful refresh or new search switches it back on.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新
                page = 1;
                // Uri.encode escapes the terms, so spaces and Chinese characters survive in the
                // query string.
                String url = U.HOST + "/mpc/zcfgtj?cTitle=" + Uri.encode(title) + "&cSymbol=" + Uri.encode(symbol) + "&page=" + "1";
                U.get(url, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The response must be an object holding count (total hits) and sj
                            // (this page's rows); any parse failure is printed and the list keeps
                            // its old contents.
                            count = Integer.parseInt(jsonObject.get("count").toString());
                            jsonArray = new JSONArray(jsonObject.get("sj").toString());

                            // 初始化Adapter适配器
                            adapter = new SearchZCFGResultAdapter(SearchZCFGResultActivity.this, jsonArray);
                            // 将Adapter适配器与ListView绑定
                            listView.setAdapter(adapter);
                            // 刷新数据
                            adapter.notifyDataSetChanged();
                            // 重新打开加载更多
                            listView.setPullLoadEnable(true);

                            listView.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs after both success and parse failure, so the refresh header always
                        // stops spinning.
                        refreshFinish();

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        U.showNetErr(SearchZCFGResultActivity.this);
                        refreshFinish();
                    }
                });
            }

            @Override
            public void onLoadMore() {
                // 加载更多
                param = ++page;
                String url = U.HOST + "/mpc/zcfgtj?cTitle=" + Uri.encode(title) + "&cSymbol=" + Uri.encode(symbol) + "&page=" + param;
                U.get(url, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            count = Integer.parseInt(jsonObject.get("count").toString());
                            JSONArray array = new JSONArray(jsonObject.get("sj").toString());
                            // Rows are appended to the shared array in server order, so page 2 is
                            // shown below page 1.
                            for (int i = 0; i < array.length(); i++) {
                                // 将新的数据追加到JsonArray数组中
                                jsonArray.put(array.getJSONObject(i));
                            }
                            // 刷新数据
                            adapter.notifyDataSetChanged();

                            listView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A malformed page also moves page back by one, the same as the
                            // network-failure branch.
                            param = --page;
                        }

                        // loadFinish runs in every outcome, so the footer's loading state always
                        // ends.
                        loadFinish();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        U.showNetErr(SearchZCFGResultActivity.this);
                        // 这一页没有取到，下次仍取这一页
                        param = --page;
                        loadFinish();
                    }
                });
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a second tap that comes too soon after the first, so the detail page is
                // not opened twice.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(SearchZCFGResultActivity.this, ZCFGDetailActivity.class);
                // The values come from tags that getView stores on each row view, so no lookup
                // into jsonArray by position is needed here.
                intent.putExtra("id", view.getTag(R.id.zcfg_id).toString());
                intent.putExtra("i_wailian", view.getTag(R.id.i_wailian).toString());
                intent.putExtra("c_address", view.getTag(R.id.c_address).toString());
                startActivity(intent);
            }

        });
    }

    /**
     * Search button handler: reads both fields, requires at least one of them, then fetches page 1
     * and replaces the list contents.
     */
    public void select(View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }

        title = et_title.getText().toString().trim();
        symbol = et_symbol.getText().toString().trim();

        // 判断标题和文号是否都为空
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(symbol)) {
            // 如果标题和文号都为空，则提示用户至少填写一项再进行查询
            U.toast(this, "请至少填写一项再进行查询");
        } else {
            // 否则根据标题和文号到服务器查询
            page = 1;
            String url = U.HOST + "/mpc/zcfgtj?cTitle=" + Uri.encode(title) + "&cSymbol=" + Uri.encode(symbol) + "&page=" + "1";
            U.get(url, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    // 当服务器端为返回结果为null时，即查询结果为空
                    if (result.equals("null")) {
                        U.toast(SearchZCFGResultActivity.this, "结果为空");
                        // 隐藏当前所有的数据
                        listView.setVisibility(View.INVISIBLE);
                    } else {
                        // 查询找到了信息，则将查询的信息显示到页面上
                        try {
                            // 将数据用JsonObject解析
                            JSONObject jsonObject = new JSONObject(result);
                            jsonArray = new JSONArray(jsonObject.get("sj").toString());

                            // 初始化Adapter适配器
                            adapter = new SearchZCFGResultAdapter(SearchZCFGResultActivity.this, jsonArray);
                            // 将Adapter适配器与ListView绑定
                            listView.setAdapter(adapter);
                            // 刷新数据
                            adapter.notifyDataSetChanged();
                            // 新的查询重新打开加载更多
                            listView.setPullLoadEnable(true);

                            listView.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    U.showNetErr(SearchZCFGResultActivity.this);

                }
            });

        }

    }

    /**
     * 下拉刷新完成
     */
    public void refreshFinish() {
        listView.stopRefresh();
        // The header shows the time of this refresh, formatted by U.refreshTime from the current
        // epoch milliseconds.
        listView.setRefreshTime(U.refreshTime(System.currentTimeMillis()));
    }

    /**
     * 加载更多完成
     */
    public void loadFinish() {
        // 停止加载更多
        listView.stopLoadMore();
        // Integer division gives the number of full 20-row pages. For count 45, loadSize is 2 with
        // remainder 5, so the last page is 3 and load-more closes once param reaches 3. For count
        // 40 there are exactly 2 pages, so it closes at param 2. For count 15, loadSize is 0, so
        // it closes at once.
        int loadSize = count / 20;
        // 加载更多:取消加载更多
        if (loadSize < 1) {
            // 停止加载更多
            listView.stopLoadMore();
            // 关闭加载更多
            listView.setPullLoadEnable(false);
        }
        // 加载更多:到达最后一页（末页不满 20 条，或正好 20 条）
        if (count % 20 != 0 && param >= (loadSize + 1) || count % 20 == 0 && param >= loadSize) {
            // 停止加载更多
            listView.stopLoadMore();
            // 关闭加载更多
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * @description 查询政策法规结果的适配器
     */
    class SearchZCFGResultAdapter extends BaseAdapter {
        /**
         * Used only to inflate row layouts.
         */
        private Context   context;
        /**
         * Same array object that the activity appends to, so getCount grows as pages arrive.
         */
        private JSONArray jsonArray;

        public SearchZCFGResultAdapter(Context context, JSONArray jsonArray) {
            this.context = context;
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // If the index is out of range, JSONArray.get throws JSONException and the
                // position number itself is returned as the item.
                return jsonArray.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a view is inflated only when convertView is null, and its
            // ViewHolder, stored in the view's plain tag, caches the two TextViews.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.zcfg_list_item, null);
                holder = new ViewHolder();

                holder.tv_name = convertView.findViewById(R.id.zcfg_tv_name);
                holder.tv_time = convertView.findViewById(R.id.zcfg_tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                // 先根据position参数到JSONArray集合中获取JSONObject
                JSONObject jsonObject = jsonArray.getJSONObject(position);
                // id, c_title and d_publishTime are cast to String, so a non-string value throws
                // ClassCastException, which is caught below and leaves the recycled row's previous
                // text and tags in place; getString, used for i_wailian and c_address, turns
                // numbers into text instead.
                String id = (String) jsonObject.get("id");
                String name = (String) jsonObject.get("c_title");
                String publish_time = (String) jsonObject.get("d_publishTime");
                String i_wailian = jsonObject.getString("i_wailian");
                String c_address = jsonObject.getString("c_address");
                holder.tv_name.setText(name);
                holder.tv_time.setText(publish_time);

                // Tags keyed by resource id store the row's detail fields next to the ViewHolder
                // tag, where the activity's click listener reads them.
                convertView.setTag(R.id.zcfg_id, id);
                convertView.setTag(R.id.i_wailian, i_wailian);
                convertView.setTag(R.id.c_address, c_address);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the row's TextViews so findViewById runs only once per inflated view.
         */
        class ViewHolder {
            TextView tv_name;
            TextView tv_time;
        }

    }

}
