/*
 * Shows the current user's applications that the server marked as not approved (不予批准), and lets
 * the user act on each one. onCreate fetches the list as a JSON array and stores it in the
 * jsonArray field. The BYPZAdapter rows and the four action methods (pingyi, tousu, bypzgzd,
 * gongshi) all index that same field by list position, so it must hold the parsed list before any
 * row is clicked. A broadcast with action PINGYI_ACTION makes the activity restart itself, which
 * fetches the list again; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 不予批准申请列表
 *
 */
@SuppressLint("ResourceAsColor") public class BYPZActivity extends Activity {

  private TitleBar titleBar;
  private ListView listView;
  /**
   * Filled only when the list request succeeds with a non-empty body. The adapter gets the same
   * array reference, so rows and click handlers read the same objects at the same positions.
   */
  private JSONArray jsonArray;

  @Override protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.list);
    listView = findViewById(R.id.list);
    titleBar = findViewById(R.id.titlebar);
    titleBar.setTitle("不予批准申请");
    // Adds this instance to the shared activity list kept by ActivityUtil; nothing in this class
    // removes it.
    ActivityUtil.activities.add(this);
    U.showLoadingDialog(this);
    // Sets the xUtils HTTP cache expiry to 1000 ms before the GET. A cached response for the same
    // URL is then only reused within about a second, so the list is normally fetched fresh.
    U.httpUtils.configCurrentHttpCacheExpiry(1000);
    U.get(U.HOST + "/mpt/insinfo?userid=" + U.APPPERONID+"&insstate=不予批准", new RequestCallBack<String>() {
      @Override public void onSuccess(ResponseInfo<String> info) {
        String result = info.result;
        U.closeDialog();
        // Three bodies count as "no data": an empty JSON array, the literal text null, and an
        // empty string. Any of them shows a toast, leaves jsonArray unset and never attaches an
        // adapter.
        if(result.equals("[]")||result.equals("null")||result.equals("")){
          U.toast(BYPZActivity.this,"内容为空");
        }else{
          try {
            // A body that is not a JSON array throws here and is only logged. The list then stays
            // without an adapter.
            jsonArray = new JSONArray(result);
            // The adapter inflates rows with the application context rather than the activity.
            BYPZAdapter adapter = new BYPZAdapter(getApplicationContext(),jsonArray);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }


      @Override public void onFailure(HttpException e, String s) {
        // On a network failure the error is shown first and the loading dialog is closed
        // afterwards, so the dialog opened in onCreate is closed on both outcomes.
        U.showNetErr(BYPZActivity.this);
        U.closeDialog();
      }
    });

    //注册一个广播
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("net.wisdom.dxalzwt.action.PINGYI_ACTION");
    // Must stay paired with unregisterReceiver in onDestroy; the receiver is created at field
    // initialisation, so it is already non-null here.
    registerReceiver(receiver,intentFilter);
  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override public void onReceive(android.content.Context context, Intent intent) {
      // Reloading works by starting a fresh BYPZActivity and finishing this one. The new instance
      // repeats the whole onCreate request instead of refreshing the adapter in place.
      if(intent.getAction().equals("net.wisdom.dxalzwt.action.PINGYI_ACTION")){
        //刷新页面
        Intent intent1 = new Intent(BYPZActivity.this,BYPZActivity.class);
        startActivity(intent1);
        finish();
      }
    }
  };

  @Override protected void onDestroy() {
    super.onDestroy();
    //注销广播接收器
    unregisterReceiver(receiver);
  }

  /**
   * Binds each row directly from jsonArray by position. getItem and getItemId return constants, so
   * nothing in the list can map a row back to its JSON object except the position.
   */
  public class BYPZAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    public BYPZAdapter(Context context, JSONArray jsonArray) {
      this.context = context;
      this.jsonArray = jsonArray;
    }

    /**
     * Caches the row's child views in the row's tag. A recycled row then skips the findViewById
     * calls.
     */
    class ViewHolder {
      TextView bypz_tv_no;
      TextView bypz_tv_event;
      TextView bypz_tv_state;
      TextView bypz_tv_dept;
      TextView bypz_tv_time;
      TextView bypz_btn_print;
      TextView bypz_btn_getmethod;
      TextView bypz_btn_pingyi;
      TextView bypz_btn_tousu;
      TextView bypz_btn_bypzgzd;
      TextView bypz_btn_gongshi;
      TextView bypz_tv_tip;
    }

    @Override public int getCount() {
      return jsonArray.length();
    }

    @Override public Object getItem(int i) {
      return null;
    }

    @Override public long getItemId(int i) {
      return 0;
    }

    @Override public View getView(final int position, View view, ViewGroup group) {
      ViewHolder holder;
      if (view == null) {
        // Inflated with a null parent, so the row layout's root layout parameters are not applied
        // from the ListView.
        view = View.inflate(context, R.layout.bypz_list_item, null);
        holder = new ViewHolder();
        holder.bypz_tv_no = view.findViewById(R.id.bypz_tv_no);
        holder.bypz_tv_event = view.findViewById(R.id.bypz_tv_event);
        holder.bypz_tv_dept = view.findViewById(R.id.bypz_tv_dept);
        holder.bypz_tv_state = view.findViewById(R.id.bypz_tv_state);
        holder.bypz_tv_time = view.findViewById(R.id.bypz_tv_time);
        holder.bypz_btn_tousu = view.findViewById(R.id.bypz_btn_tousu);//投诉
        holder.bypz_btn_pingyi = view.findViewById(R.id.bypz_btn_pingyi);//评议
        holder.bypz_btn_gongshi = view.findViewById(R.id.bypz_btn_gongshi);//公示信息
        holder.bypz_btn_bypzgzd = view.findViewById(R.id.bypz_btn_bypzgzd);//工作单
        holder.bypz_tv_tip = view.findViewById(R.id.bypz_tv_tip);//提示
        view.setTag(holder);
      } else {
        // A recycled row still carries the texts, colours, enabled state and listeners from the
        // position it showed last. The code below overwrites them for the new position.
        holder = (ViewHolder) view.getTag();
      }

      // All binding for a row runs inside one try. The fields are read with optString and optInt,
      // so a missing or JSON null field (shown as "" or "null", pyNum as 0) does not stop the rest
      // of that row, including the click listeners.
      try {
        holder.bypz_tv_no.setText(jsonArray.getJSONObject(position).optString("runnumber"));
        holder.bypz_tv_event.setText(
            jsonArray.getJSONObject(position).optString("aeaaName"));  //事项名称
        holder.bypz_tv_dept
            .setText(jsonArray.getJSONObject(position).optString("department_name")); //部门
        holder.bypz_tv_state
            .setText(jsonArray.getJSONObject(position).optString("insState"));  //审批状态
        holder.bypz_tv_time
            .setText(jsonArray.getJSONObject(position).optString("createtime"));  //申请时间

        //评议
        int pyNum = jsonArray.getJSONObject(position).optInt("pyNum");
        // Traced example: pyNum 1 gives the text 已评议 in grey #999999 with the button disabled.
        // pyNum 0, which is also what a missing pyNum yields, gives 评议 in blue #2196f3 and
        // enabled. For any other value the button keeps whatever the recycled view last showed.
        if(pyNum==1){
          holder.bypz_btn_pingyi.setText("已评议");
          holder.bypz_btn_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
          holder.bypz_btn_pingyi.setTextColor(Color.parseColor("#999999"));
          holder.bypz_btn_pingyi.setClickable(false);
          holder.bypz_btn_pingyi.setEnabled(false);
        }else if(pyNum==0){
          holder.bypz_btn_pingyi.setText("评议");
          holder.bypz_btn_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
          holder.bypz_btn_pingyi.setClickable(true);
          holder.bypz_btn_pingyi.setEnabled(true);
          holder.bypz_btn_pingyi.setTextColor(Color.parseColor("#2196f3"));
        }

        // setFlags replaces all paint flags. Underline and anti-alias are therefore the only flags
        // left on these four buttons.
        holder.bypz_btn_bypzgzd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.bypz_btn_tousu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.bypz_btn_gongshi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.bypz_btn_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        holder.bypz_btn_pingyi.setTag(position);
        holder.bypz_btn_tousu.setTag(position);
        holder.bypz_btn_bypzgzd.setTag(position);
        holder.bypz_btn_gongshi.setTag(position);

        //公示
        holder.bypz_btn_gongshi.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            // isFastDoubleClick returning true drops the click. This keeps a quick double tap from
            // opening the same screen twice.
            if (CommonUtils.isFastDoubleClick()) {
              return;
            }
            gongshi(position);
          }
        });

        //评议
        holder.bypz_btn_pingyi.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            if (CommonUtils.isFastDoubleClick()) {
              return;
            }
            pingyi(position);
          }
        });

        //投诉
        holder.bypz_btn_tousu.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            if (CommonUtils.isFastDoubleClick()) {
              return;
            }
            tousu(position);
          }
        });

        //不予批准工作单
        holder.bypz_btn_bypzgzd.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            if (CommonUtils.isFastDoubleClick()) {
              return;
            }
            bypzgzd(position);
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }

      return view;
    }
  }

  /**
   * 评议
   */
  private void pingyi(int position) {
    try {
      // Unlike the row binding, get() plus a String cast is used here. A missing key throws
      // JSONException and a non-string value throws ClassCastException; either is caught below, so
      // the click does nothing.
      final String runnumber = (String) jsonArray.getJSONObject(position).get("runnumber");
      final String createtime = (String) jsonArray.getJSONObject(position).get("createtime");
      final String department_name =
          (String) jsonArray.getJSONObject(position).get("department_name");
      final String aeaaName = (String) jsonArray.getJSONObject(position).get("aeaaName");
      final String insState = (String) jsonArray.getJSONObject(position).get("insState");
      final String insId = (String) jsonArray.getJSONObject(position).get("insId");
      U.get(
          U.HOST + "/mpt/mptcouncilcx?insid=" + insId + "&userid=" + U.APPPERONID,
          new RequestCallBack<String>() {
            @Override public void onSuccess(ResponseInfo<String> info) {
              // The server is asked about this application's evaluation first. Only when its body
              // is not the literal text null does PYActivity open with the six row fields;
              // otherwise the click ends silently.
              if (!info.result.equals("null")) {
                //跳转到评议页面
                Intent intent = new Intent(BYPZActivity.this, PYActivity.class);
                intent.putExtra("runnumber", runnumber);
                intent.putExtra("createtime", createtime);
                intent.putExtra("department_name", department_name);
                intent.putExtra("aeaaName", aeaaName);
                intent.putExtra("insState", insState);
                intent.putExtra("insId", insId);
                startActivity(intent);
              }
            }

            @Override public void onFailure(HttpException e, String s) {
              U.showNetErr(BYPZActivity.this);
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 投诉
   */
  public void tousu(int position) {
    try {
      final String runnumber = (String) jsonArray.getJSONObject(position).get("runnumber");
      final String aeaaName = (String) jsonArray.getJSONObject(position).get("aeaaName");
      // processKey is the only value sent to the server. runnumber and aeaaName are held in the
      // callback and passed straight on to TouSuActivity.
      final String processKey = (String) jsonArray.getJSONObject(position).get("processKey");

      U.httpUtils.configCurrentHttpCacheExpiry(1000);
      U.get(
          U.HOST + "/mpt/mptcreate?isIndex=N&processkey=" + processKey,
          new RequestCallBack<String>() {
            @Override public void onSuccess(ResponseInfo<String> info) {
              String result = info.result;
              try {
                // The response must be a JSON object with a department_id string. If parsing fails
                // or the key is absent, the exception is logged and the complaint screen is not
                // opened.
                final String department_id =
                    new JSONObject(result).getString("department_id");
                //跳到投诉界面
                Intent intent = new Intent(BYPZActivity.this, TouSuActivity.class);
                intent.putExtra("runnumber", runnumber);
                intent.putExtra("aeaaName", aeaaName);
                intent.putExtra("department_id", department_id);
                startActivity(intent);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            @Override public void onFailure(HttpException e, String s) {
              U.showNetErr(BYPZActivity.this);
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 不予批准工作单
   */
  public void bypzgzd(int position) {
    // Needs no network call: all eight values come from the row. Any one missing key throws before
    // startActivity, so BYPZGZDActivity is only opened when the row has every field.
    try {

      final String aeaaName = jsonArray.getJSONObject(position).getString("aeaaName");
      final String department_name =
          (String) jsonArray.getJSONObject(position).get("department_name");
      final String runnumber = jsonArray.getJSONObject(position).getString("runnumber");
      final String startTime = jsonArray.getJSONObject(position).getString("startTime");
      final String appPersonName =
          jsonArray.getJSONObject(position).getString("appPersonName");
      final String insId = (String) jsonArray.getJSONObject(position).get("insId");
      final String processKey = jsonArray.getJSONObject(position).getString("processKey");
      final String acceptPeriod = jsonArray.getJSONObject(position).getString("acceptPeriod");

      Intent intent = new Intent(this, BYPZGZDActivity.class);
      intent.putExtra("department_name", department_name);
      intent.putExtra("runnumber", runnumber);
      intent.putExtra("startTime", startTime);
      intent.putExtra("aeaaName", aeaaName);
      intent.putExtra("appPersonName", appPersonName);
      intent.putExtra("insId", insId);
      intent.putExtra("processKey", processKey);
      intent.putExtra("acceptPeriod", acceptPeriod);
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 公示
   */
  public void gongshi(int position) {
    try {
      final String insId = (String) jsonArray.getJSONObject(position).get("insId");
      final String processKey = jsonArray.getJSONObject(position).getString("processKey");
      final String runnumber = jsonArray.getJSONObject(position).getString("runnumber");
      // insId, processKey and runnumber are appended to the URL without encoding.
      U.get(U.HOST
          + "/mpt/mptpublicFile?insId="
          + insId+"&processKey="+processKey+"&runnumber="+runnumber, new RequestCallBack<String>() {
        @Override public void onSuccess(ResponseInfo<String> info) {
          String result = info.result;
          // The response body is passed on unparsed as the result extra. GongShiActivity opens for
          // any successful response, including an empty one.
          Intent intent = new Intent(BYPZActivity.this, GongShiActivity.class);
          intent.putExtra("result", result);
          startActivity(intent);
        }

        @Override public void onFailure(HttpException e, String s) {
          U.showNetErr(BYPZActivity.this);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
