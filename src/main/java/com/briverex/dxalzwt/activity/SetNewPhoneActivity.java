/*
 * Verifies the user's current phone number with an SMS code before a new number is set. onCreate
 * looks up the logged-in user (U.USERNAME) in the local userinfo table to get user_id and fill in
 * the phone field. getYZM makes a six-digit code, keeps it in sentYzm, asks the server to text it,
 * and starts a 60-second countdown that a Timer drives through the Handler on the main thread.
 * When the countdown ends, the code is cleared and the button works again. next compares the typed
 * code with sentYzm and passes user_id to SetNewPhoneNextActivity.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.helper.UserInfoOpenHelper;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 设置新的手机号码
 */
@SuppressLint("HandlerLeak")
public class SetNewPhoneActivity extends Activity {
    private TitleBar         titleBar;
    private TextView         set_new_phone_tv_yzm;
    private EditText         et_oldPhone, et_yzm;
    /**
     * Code last made in getYZM; null until a code is requested, and set to an empty string when
     * the countdown ends, which next() then rejects as a mismatch.
     */
    private String           sentYzm;
    private Timer            timer    = new Timer();
    /**
     * Seconds left in the countdown; decremented on the timer thread and reset to 60 by the
     * handler when it reaches zero.
     */
    private int              total_time = 60;
    private UserInfoOpenHelper helper;
    private SQLiteDatabase     database;

    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_new_phone);
        titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle("更改手机号");
        set_new_phone_tv_yzm = findViewById(R.id.set_new_phone_tv_yzm);
        et_yzm = findViewById(R.id.set_new_phone_et_yzm);
        et_oldPhone = findViewById(R.id.set_new_phone_et_oldphone);

        // 给获取验证码 加下划线
        set_new_phone_tv_yzm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        set_new_phone_tv_yzm.setText("获取验证码");

        // 绑定数据库
        helper = new UserInfoOpenHelper(this);
        database = helper.getWritableDatabase();
        // 从数据库中查询数据
        String[] col = { U.USERNAME };
        // The username of the logged-in user, taken from U, is bound to the ? placeholder.
        Cursor cursor = database.query("userinfo", null, "username=?", col, null, null, null);

        // If no row matches, user_id stays null and the phone field stays empty.
        if (cursor.moveToFirst()) {
            user_id = cursor.getString(cursor.getColumnIndex("user_id"));
            // 查找手机号码
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            et_oldPhone.setText(phone);
        }
        // The connection is closed as soon as the single query is done.
        database.close();

    }

    public void getYZM(View v) {
        String oldPhone = et_oldPhone.getText().toString().trim();
        if (TextUtils.isEmpty(oldPhone)) {
            U.toast(this, "手机号码不能为空");
        } else {
            // 生成随机验证码
            int allcode = new SecureRandom().nextInt(900000) + 100000;
            String yzm = String.valueOf(allcode);
            sentYzm = yzm;

            // 60s内不能重复获取验证码
            timer = new Timer();
            // The button stays unclickable until the handler sees the countdown reach zero.
            v.setClickable(false);
            // 倒计时功能
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 每秒进来一次
                    total_time--;
                    // The first tick comes after one second and then every second; the timer
                    // thread must not touch views, so it posts what=1 to the handler.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }, 1000, 1000);

            // 调用后台接口 根据验证码和电话号码发送短信
            String url = U.HOST + "/mpt/mptphonemessage?phone=" + oldPhone + "&yzm=" + yzm;
            Log.e("获取验证码",U.HOST+"/mpt/mptphonemessage?phone="+oldPhone);
            // The selected city's value from U.DISHI is sent along with the request.
            url += "&city=" + U.DISHI;
            U.get(url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    // The server answers the literal text true on success; any other body is
                    // reported as a failed send, while the countdown keeps running.
                    if (result.equals("true")) {
                        U.toast(SetNewPhoneActivity.this, "验证码已发送到手机上，请您注意查收");
                    } else {
                        U.toast(SetNewPhoneActivity.this, "验证码接收失败，请您重新获得验证码");
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    U.showNetErr(SetNewPhoneActivity.this);
                }
            });
        }
    }

    // 下一步
    public void next(View v) {
        // 快速双击
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        String oldPhone = et_oldPhone.getText().toString().trim();
        String yzm = et_yzm.getText().toString().trim();
        if (TextUtils.isEmpty(oldPhone)) {
            U.toast(this, "原始电话号码不能为空");
        } else if (TextUtils.isEmpty(yzm)) {
            U.toast(this, "验证码不能为空");
        } else if (sentYzm == null) {
            U.toast(this, "请点击获取验证码");
        } else if (!sentYzm.equals(yzm)) {
            U.toast(this, "验证码输入有误，请重新输入");

        } else {
            Intent intent = new Intent(this, SetNewPhoneNextActivity.class);
            // 给设置新手机号码的下个页面传输user_id
            intent.putExtra("user_id", user_id);

            startActivity(intent);
            // Finishing here takes the verification screen off the back stack, so going back from
            // the next page does not return to it.
            finish();
        }
    }

    // 取消
    public void cancel(View v) {
        finish();
    }

    /**
     * Created on the main thread, so handleMessage runs there and may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // For example, after 45 ticks total_time is 15 and the label reads 15秒后失效.
                set_new_phone_tv_yzm.setText(total_time + "秒后失效");
                // While time remains, the phone field is locked so the code stays tied to the
                // number it was sent to; at zero the timer is cancelled and the count reset for
                // the next request.
                if (total_time <= 0) {
                    set_new_phone_tv_yzm.setText("获取验证码");
                    set_new_phone_tv_yzm.setClickable(true);
                    timer.cancel();
                    total_time = 60;
                    // 原手机号码可以修改
                    et_oldPhone.setEnabled(true);
                    sentYzm = "";
                } else {
                    // 原手机号码不能修改
                    et_oldPhone.setEnabled(false);
                }
            }
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在界面消失之前  关闭数据库连接
        database.close();
    }

}
