/*
 * Runs the first step of password recovery: the user enters a username, and the code checks it on
 * the server before moving on. next() trims the username and rejects an empty one, then builds a
 * lookup URL for U.get. A success body other than the literal text "null" is passed unparsed to
 * FindPwdNextActivity, and this screen closes. Any other reply, or a network failure, shows a
 * message and leaves the screen open.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

/**
 * 功能：找回密码（第一步）<br>
 * 概要：输入用户名进行下一步<br>
 */

public class FindPwdActivity extends Activity {

    private TitleBar titleBar;              // 标题栏
    private EditText et_username;           // 用户名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pwd);

        titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle("找回密码");
        et_username = findViewById(R.id.find_pwd_et_username);
    }

    /**
     * 点击下一步
     */
    public void next(View view){
        // Returns at once when isFastDoubleClick() reports true, so that tap sends no lookup.
        if(CommonUtils.isFastDoubleClick())
            return;
        // 获得数据
        String username = et_username.getText().toString().trim();
        // 验证数据
        if(TextUtils.isEmpty(username)){
            U.toast(this, "用户名不能为空");
        }else{
            // 拼接get链接请求服务器
            U.get(U.HOST + "/mpt/querybyname?user_name=" + username, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    // This compares against the four-character text "null", not a Java null. Any
                    // other body counts as a found user and goes on to step two, where it is
                    // parsed as JSON.
                    if (!result.equals("null")) {
                        // 跳转到下一步
                        Intent intent = new Intent(FindPwdActivity.this, FindPwdNextActivity.class);
                        // The raw body is the only data step two gets. FindPwdNextActivity reads
                        // phone, question, question_type, answer and user_id from it.
                        intent.putExtra("result", result);
                        startActivity(intent);
                        // Finishing here takes step one off the back stack, so Back from step two
                        // does not return to it.
                        finish();
                    } else {
                        U.toast(FindPwdActivity.this, "用户名不存在");
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    U.showNetErr(FindPwdActivity.this);
                }
            });
        }
    }

}
