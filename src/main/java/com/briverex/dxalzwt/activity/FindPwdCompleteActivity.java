/*
 * Runs the last step of password recovery: the user enters and confirms a new password for the
 * user_id passed from step two. A focus listener checks the new-password field against a pattern
 * whenever it loses focus and stores the outcome in password_state. complete() runs its checks in
 * a fixed order, then builds an update URL holding the URI-encoded password and user_id. The
 * screen closes only when the server's body is exactly "true".
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.net.Uri;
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
 * 功能：找回密码（第三步）<br>
 * 概要：输入新密码并提交<br>
 */

public class FindPwdCompleteActivity extends Activity {

    private TitleBar titleBar;                      // 标题栏
    private EditText et_new_password;        // 密码
    private EditText et_confirm;                    // 确认密码
    /**
     * Set from the "user_id" extra that both next-step methods of FindPwdNextActivity put on the
     * intent.
     */
    private String user_id;
    /**
     * 0 means the last check passed and 1 means the pattern matched. The value changes only when
     * the field loses focus, so complete() uses the result of the most recent focus loss.
     */
    private int password_state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pwd_complete);

        titleBar = findViewById(R.id.find_pwd_complete_titlebar);
        titleBar.setTitle("找回密码");
        et_new_password = findViewById(R.id.find_pwd_complete_et_new_pwd);
        et_confirm = findViewById(R.id.find_pwd_complete_et_confirm_pwd);

        user_id = getIntent().getStringExtra("user_id");

        // 设置密码监听
        et_new_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // A false flag means the field has just lost focus. Only then is the current text
                // checked.
                if (!b) {
                    String password = et_new_password.getText().toString().trim();
                    // String.matches needs the whole trimmed text to fit the pattern, not just
                    // part of it.
                    if (password.matches(" [`~!@#$^&*()=|{}':;'\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'？]")) {
                        U.toast(FindPwdCompleteActivity.this, "密码不合法");
                        password_state = 1;
                    } else {
                        password_state = 0;
                    }
                }
            }
        });
    }

    /**
     * 完成按钮
     */
    public void complete(View view) {
        // Returns at once when isFastDoubleClick() reports true, so that tap sends no request.
        if(CommonUtils.isFastDoubleClick())
            return;
        // 获取数据
        String password = et_new_password.getText().toString().trim();
        String confirm = et_confirm.getText().toString().trim();
        // 数据验证
        if (TextUtils.isEmpty(password)) {
            U.toast(this, "新密码不能为空");
        }else if(password.length() < 6){
            U.toast(this, "密码不少于6位");
        } else if (password_state == 1) {
            // The checks run in order and only the first failure is reported. For example, "abc"
            // gets the length message even if password_state is 1.
            U.toast(this, "新密码不合法");
        } else if (TextUtils.isEmpty(confirm)) {
            U.toast(this, "确认密码不能为空");
        } else if (!password.equals(confirm)) {
            U.toast(this, "两次输入的密码不一致");
        } else {
            // 向服务器提交数据
            U.get(U.HOST + "/mpt/updatepassword?password=" + Uri.encode(password) + "&user_id=" + user_id, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Only the exact body "true" counts as success. Any other text, including
                    // "false", shows the failure message and keeps the screen open.
                    if (responseInfo.result.equals("true")) {
                        // Steps one and two finished themselves, so closing this screen returns to
                        // whatever screen opened step one.
                        finish();
                    } else {
                        U.toast(FindPwdCompleteActivity.this, "找回密码失败");
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    U.showNetErr(FindPwdCompleteActivity.this);
                }
            });
        }
    }

}
