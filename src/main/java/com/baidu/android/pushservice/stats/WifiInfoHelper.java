/*
 * Builds a WifiBehavior with a fixed action id and the current time. Its wifiInfo is a JSON object
 * holding lbsInfo plus a wifiInfos array of the given strings, and the record is saved through
 * PushStatsManager. Returns true only when the save returns an id other than -1.
 */
package com.baidu.android.pushservice.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.android.pushservice.PushEnv;

public class WifiInfoHelper {

    public static boolean reportWifiInfo(Context ctx, String lbsInfo, List<String> wifiInfo) {
        // A null context, empty lbsInfo, or a null or empty list returns false before any record
        // is built.
        if (ctx == null) {
            return false;
        }
        if (TextUtils.isEmpty(lbsInfo)) {
            return false;
        }
        if (wifiInfo == null || wifiInfo.size() == 0) {
            return false;
        }
        WifiBehavior behavior = new WifiBehavior();
        behavior.actionId = "030501";
        behavior.timestamp = System.currentTimeMillis();
        JSONObject mainObj = new JSONObject();
        JSONArray array = new JSONArray();
        for (String info : wifiInfo) {
            array.put(info);
        }
        long resultId;
        // JSON building and the save share one try block, so an exception from either one logs
        // when logging is on and returns false.
        try {
            mainObj.put("lbsInfo", lbsInfo);
            mainObj.put("wifiInfos", array);
            behavior.wifiInfo = mainObj.toString();
            resultId = PushStatsManager.saveWifiBehavior(ctx, behavior);
        } catch (Exception e) {
            if (PushEnv.isLogEnabled()) {
                Log.e("WifiInfoHelper", "constuct wifiInfo json error");
            }
            return false;
        }
        if (resultId != -1) {
            return true;
        }
        return false;
    }
}
