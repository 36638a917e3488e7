package com.baidu.android.pushservice.message.publicmsg;

import com.baidu.android.pushservice.message.PublicMsg;

import org.json.JSONObject;

/**
 * Stand-in for the Baidu push SDK's PublicMsgParser: reads a public message, UTF-8 JSON
 * {"title":"…","description":"…"}.
 */
public class PublicMsgParser {

    /**
     * 解析失败或标题、内容都为空时返回null
     */
    public static PublicMsg parse(String pushId, String appId, byte[] message) {
        if (message == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(new String(message, "UTF-8"));
            PublicMsg msg = new PublicMsg();
            msg.mTitle = obj.optString("title");
            msg.mDescription = obj.optString("description");
            if (msg.mTitle.length() == 0 && msg.mDescription.length() == 0) {
                return null;
            }
            return msg;
        } catch (Exception e) {
            return null;
        }
    }
}
