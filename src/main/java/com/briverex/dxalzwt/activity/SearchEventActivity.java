/*
 * Searches service items by name and shows them page by page in a pull-to-refresh list, then opens
 * a detail screen for a tapped row. select() reads the search box into event and fetches page 1.
 * onRefresh fetches page 1 again for that same event, and onLoadMore fetches the next page and
 * appends it to the shared jsonArray. Each response is either the text "null" or an object whose
 * "sj" field holds the rows. SearchEventAdapter renders those rows and tags each row view with its
 * sp_object and processKey, which the click path reads back.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.DragListView;
import com.briverex.dxalzwt.ui.DragListViewListener;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class SearchEventActivity extends Activity {

    private DragListView listView;
    /**
     * Rows currently shown. select() and onRefresh replace it, onLoadMore grows it in place, and
     * each new adapter receives it by reference.
     */
    private JSONArray jsonArray;
    private SearchEventAdapter adapter;
    private EditText et_event;
    /**
     * Last query text taken in select(). Refresh and load-more reuse this value rather than
     * reading the search box again.
     */
    private String event;
    /**
     * page counts the pages requested so far, and param copies it for the URL. Starting from 1,
     * the first load-more asks for page 2 and the next asks for page 3.
     */
    private int param = 0, page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_event_result_list);
        listView = findViewById(R.id.search_event_result_list);
        et_event = findViewById(R.id.et_event_name);
        // Both pull gestures start enabled. loadFinish later turns pull-to-load off.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        long timeMillis = System.currentTimeMillis();
        listView.setRefreshTime(U.refreshTime(timeMillis));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps inside the double-click window are dropped, so one row cannot start two
                // detail screens.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }

                // The sp_object tag that getView set on this row is stored in the static
                // U.SP_OBJECT before begin() starts the next screen.
                U.SP_OBJECT = view.getTag(R.id.sp_object).toString();

                begin(view);
            }
        });

        listView.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                U.showLoadingDialog(SearchEventActivity.this);
                // Always asks for page 1 with the last searched name and U.DISHI. The name is
                // URL-encoded so spaces and non-ASCII characters survive in the query string.
                U.get(U.HOST + "/mpt/seespbyspName?sp_name=" + Uri.encode(event) + "&page=" + 1 + "&vmcityout=" + U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        // The server answers with the literal text null when nothing matches. The
                        // list is then hidden rather than left showing earlier rows.
                        if (json.equals("null")) {
                            U.toast(SearchEventActivity.this,"查询结果为空");
                            listView.setVisibility(View.GONE);
                        } else {
                            try {
                                JSONObject obj = new JSONObject(json);
                                // Parsing the text of "sj" again gives a fresh array, which later
                                // load-more calls append to.
                                jsonArray = new JSONArray(obj.get("sj").toString());

                                adapter = new SearchEventAdapter(SearchEventActivity.this, jsonArray);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                listView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Both branches reach these calls, including after a caught parse error,
                        // so the pull animation and the loading dialog end either way.
                        refreshFinish();
                        U.closeDialog();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        U.showNetErr(SearchEventActivity.this);
                        refreshFinish();
                        U.closeDialog();
                    }
                });

            }

            @Override
            public void onLoadMore() {
                U.showLoadingDialog(SearchEventActivity.this);
                // The pre-increment advances page before it is used, so page = 1 becomes a request
                // for page 2. page stays advanced even if the request fails.
                param = ++page;
                U.get(U.HOST + "/mpt/seespbyspName?sp_name=" + Uri.encode(event) + "&page=" + param + "&vmcityout=" + U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        if (!json.equals("null")) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONArray array = new JSONArray(jsonObject.get("sj").toString());
                                // getString throws when any row lacks "selectoption". Control then
                                // jumps to the catch and the whole page is dropped before any row
                                // is appended. The values read here are not used.
                                for (int i = 0; i < array.length(); i++) {
                                    jsonObject = array.getJSONObject(i);
                                    jsonObject.getString("selectoption");
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    // Rows are added to the shared jsonArray in the order the
                                    // server sent them.
                                    jsonArray.put(array.get(i));
                                }

                                // The fetched page is appended to the rows already shown.
                                SearchEventAdapter becomeAdapter = new SearchEventAdapter(SearchEventActivity.this, jsonArray);
                                listView.setAdapter(becomeAdapter);
                                becomeAdapter.notifyDataSetChanged();
                                listView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // loadFinish also turns pull-to-load off. After one load-more the list
                        // accepts no further load-more gesture, because nothing in this activity
                        // turns it back on.
                        loadFinish();
                        U.closeDialog();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        U.showNetErr(SearchEventActivity.this);
                        loadFinish();
                        U.closeDialog();
                    }
                });
            }
        });
    }

    /**
     * Row adapter over a JSONArray it holds by reference. Position also serves as the item id, so
     * ids follow array order.
     */
    class SearchEventAdapter extends BaseAdapter {

        private Context context;
        private JSONArray jsonArray;

        public SearchEventAdapter(Context context, JSONArray jsonArray) {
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
                return jsonArray.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                // For a bad index, the position itself is returned as the item, boxed as an
                // Integer.
                return position;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            JSONObject jsonObject;
            // Row views are recycled. A new view is inflated, and its three TextViews cached in a
            // ViewHolder, only when no convertView is given. Otherwise the holder comes back from
            // the view's plain tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.search_event_result_item, null);
                holder = new ViewHolder();
                holder.tv_dept = convertView.findViewById(R.id.search_event_result_tv_dept);
                holder.tv_event = convertView.findViewById(R.id.search_event_result_tv_event);
                holder.tv_type = convertView.findViewById(R.id.search_event_result_tv_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                jsonObject = jsonArray.getJSONObject(position);
                // optString gives a non-string field as its text and a missing one as "", so every
                // row gets its own texts and tags.
                String event = jsonObject.optString("processName");
                String dept = jsonObject.optString("department_name");
                String type = jsonObject.optString("sp_type");
                String processKey = jsonObject.optString("processKey");
                String spObject = jsonObject.optString("sp_object");

                // These keyed tags sit beside the holder tag. onItemClick reads sp_object from
                // them, and begin() reads processKey.
                convertView.setTag(R.id.sp_object, spObject);
                holder.tv_dept.setText(dept);
                holder.tv_event.setText(event);
                holder.tv_type.setText(type);

                convertView.setTag(R.id.tag_cxevent_processkey, processKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_dept, tv_event, tv_type;
            Button btn_online_apply;
        }
    }

    /**
     * Starts OneTimeToldSingleActivity with the tapped row's processKey. v must be a row view from
     * getView, since that is where the tag is set.
     */
    public void begin(View v) {
        Intent intent = new Intent(SearchEventActivity.this, OneTimeToldSingleActivity.class);
        intent.putExtra("processKey", v.getTag(R.id.tag_cxevent_processkey).toString());
        startActivity(intent);
    }

    public void back(View v) {
        finish();
    }

    /**
     * Reads and trims the search text, then loads page 1 into a new adapter. The "null" and "sj"
     * handling matches onRefresh, but there is no loading dialog and no refresh-finish call.
     */
    public void select(View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }

        // Kept in event so that refresh and load-more repeat this same query.
        event = et_event.getText().toString().trim();
        if (TextUtils.isEmpty(event)) {
            U.toast(SearchEventActivity.this,"查询的事项名称不能为空");
        } else {
            U.get(U.HOST + "/mpt/seespbyspName?sp_name=" + Uri.encode(event) + "&page=" + 1 + "&vmcityout=" + U.DISHI, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String json = responseInfo.result;
                    if (json.equals("null")) {
                        U.toast(SearchEventActivity.this,"查询结果为空");
                        listView.setVisibility(View.GONE);
                    } else {
                        try {
                            JSONObject obj = new JSONObject(json);
                            jsonArray = new JSONArray(obj.get("sj").toString());

                            adapter = new SearchEventAdapter(SearchEventActivity.this, jsonArray);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            listView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    U.showNetErr(SearchEventActivity.this);
                }
            });
        }
    }

    /**
     * Ends the pull-down animation and updates the refresh label with the current time.
     */
    public void refreshFinish() {
        listView.stopRefresh();
        long currentTime = System.currentTimeMillis();
        listView.setRefreshTime(U.refreshTime(currentTime));
    }

    /**
     * Ends the load-more animation and turns pull-to-load off.
     */
    private void loadFinish() {
        listView.stopLoadMore();
        listView.setPullLoadEnable(false);
    }
}
