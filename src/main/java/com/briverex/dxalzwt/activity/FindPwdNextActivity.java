/*
 * Runs the second step of password recovery, verifying the user either by an SMS code or by a
 * security answer. onCreate parses the JSON passed from step one into the json_* fields and
 * user_id. It shows the stored phone locked and offers the answer mode in the spinner only when
 * the stored answer is not empty. getYZM() makes a six-digit code, keeps it in sentYzm, sends it
 * to the server with the phone, and starts a one-second timer. The timer thread drives a countdown
 * through handler, which clears the code when the countdown runs out. phoneNext() compares the
 * entered code with sentYzm, and mibaoNext() compares the entered answer with json_answer. Both
 * pass user_id on to FindPwdCompleteActivity.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 功能：找回密码（第二步）<br>
 * 概要：两种方式：手机验证  密保问题<br>
 */

@SuppressLint("HandlerLeak")
public class FindPwdNextActivity extends Activity {

    private TitleBar titlebar;
    private Spinner spinner;
    private EditText et_phone;              // 手机号码
    private EditText et_yzm;                // 验证码
    private EditText et_answer;             // 密保答案
    private TextView tv_yzm;
    private TextView tv_question;           // 密保问题
    private LinearLayout ll_mibao;
    private LinearLayout ll_phone;

    /**
     * The json_* fields and user_id are filled once in onCreate. They stay null if parsing fails.
     */
    private String json_phone;
    private String json_question;
    private String json_question_type;
    private String json_answer;
    private String user_id;
    /**
     * Null until the first getYZM call. It is reset to "" when the countdown ends, so an expired
     * code can no longer match: phoneNext rejects empty input before it compares codes.
     */
    private String sentYzm;

    /**
     * Replaced by a new Timer on each getYZM call. The initial instance is never scheduled.
     */
    private Timer timer = new Timer();

    /**
     * These labels must stay identical to the strings compared in onItemSelected, because the
     * listener picks the panel by label text.
     */
    private String[] singleMode = new String[]{"手机号码方式找回"};
    private String[] bothModes = new String[]{"手机号码方式找回", "密保方式找回"};

    /**
     * Seconds left on the current code. It is decremented on the timer thread and read and reset
     * on the main thread.
     */
    private int total_time = 60;
    /**
     * Created while the activity is built on the main thread, so handleMessage runs on that thread
     * and may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 更新倒计时
                tv_yzm.setText(total_time + "秒后失效");
                if (total_time <= 0) {
                    tv_yzm.setText("获取验证码");
                    tv_yzm.setClickable(true);
                    // Stopping the timer here ends the ticks. Resetting to 60 makes the next
                    // getYZM count down from a full minute.
                    timer.cancel();
                    total_time = 60;
                    // After the countdown the phone field becomes editable, even though onCreate
                    // locked it.
                    et_phone.setEnabled(true);
                    sentYzm = "";
                } else {
                    et_phone.setEnabled(false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pwd_next);

        // 获取控件
        titlebar = findViewById(R.id.find_pwd_next_titlebar);
        titlebar.setTitle("找回密码");
        spinner = findViewById(R.id.find_pwd_next_spinner);
        et_phone = findViewById(R.id.find_pwd_next_et_phone);
        et_yzm = findViewById(R.id.find_pwd_next_et_yzm);
        et_answer = findViewById(R.id.find_pwd_next_et_answer);
        tv_yzm = findViewById(R.id.find_pwd_next_tv_yzm);
        tv_question = findViewById(R.id.find_pwd_next_mibao_question);
        ll_mibao = findViewById(R.id.find_pwd_next_ll_mibao);
        ll_phone = findViewById(R.id.find_pwd_next_ll_phone);

        // setFlags replaces every paint flag, so anti-aliasing is listed again next to the
        // underline.
        tv_yzm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // 获得数据
        String result = getIntent().getStringExtra("result");

        // 解析数据
        try {
            // getString throws when any of the five keys is missing. The catch below then skips
            // setting up the spinner.
            JSONObject json = new JSONObject(result);
            json_phone = json.getString("phone");
            json_question = json.getString("question");
            json_question_type = json.getString("question_type");
            json_answer = json.getString("answer");
            user_id = json.getString("user_id");

            et_phone.setText(json_phone);
            et_phone.setEnabled(false);

            // 有密保答案时两种方式都可用
            if (!json_answer.equals("")) {
                ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, bothModes);
                spinner.setAdapter(adapter);
                // 监听
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String spin_selected = (String) spinner.getItemAtPosition(i);
                        if (spin_selected.equals("手机号码方式找回")) {
                            et_phone.setText(json_phone);
                            et_phone.setEnabled(false);
                            ll_phone.setVisibility(View.VISIBLE);
                            ll_mibao.setVisibility(View.GONE);
                        } else if (spin_selected.equals("密保方式找回")) {
                            ll_mibao.setVisibility(View.VISIBLE);
                            ll_phone.setVisibility(View.GONE);
                            // 显示密保问题
                            if (json_question.equals("null")) {
                                tv_question.setText("");
                            } else {
                                tv_question.setText(json_question);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            } else {
                // 只有手机号码
                ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, singleMode);
                spinner.setAdapter(adapter);
                // 监听
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String spin_selected = (String) spinner.getItemAtPosition(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        } catch (Exception e) {
            // After a parse failure, json_phone stays null, so phoneNext always reports the number
            // as wrong.
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码
     */
    public void getYZM(final View view){
        // 获取手机号码
        String phone = et_phone.getText().toString().trim();
        // 判断手机号码
        if(TextUtils.isEmpty(phone)){
            U.toast(this, "手机号码不能为空");
        }else{
            // 产生六位随机数字
            int yzm = new SecureRandom().nextInt(900000) + 100000;
            sentYzm = String.valueOf(yzm);
            // 开始计算
            timer = new Timer();
            // Stops repeat taps during the countdown. The handler later makes tv_yzm clickable
            // again.
            view.setClickable(false);
            // The first tick comes after 1 s and then one every second. The task runs on the
            // timer's own thread, so it posts a message to handler instead of touching views.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    total_time--;
                    Message m = new Message();
                    m.what = 1;
                    handler.sendMessage(m);
                }
            }, 1000, 1000);

            // 链接服务器
            U.get(U.HOST + "/mpt/mptphonemessage?phone=" + phone + "&yzm=" + yzm + "&city=" + U.DISHI,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            // Only the exact body "true" is treated as sent. sentYzm keeps the new
                            // code whatever the reply is.
                            if (result.equals("true")) {
                                U.toast(FindPwdNextActivity.this, "验证码已发送到手机上，请您注意查收");
                            } else {
                                U.toast(FindPwdNextActivity.this, "验证码接收失败，请您重新获得验证码");
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            U.showNetErr(FindPwdNextActivity.this);
                        }
                    });
        }
    }

    /**
     * 下一步（手机验证）
     */
    public void phoneNext(View view) {
        if (CommonUtils.isFastDoubleClick())
            return;
        // 获取数据
        String phone = et_phone.getText().toString().trim();
        String yzm = et_yzm.getText().toString().trim();
        // 验证数据
        if (phone.length() != 11) {
            U.toast(this, "手机号码为11位");
        } else if (!phone.equals(json_phone)) {
            U.toast(this, "手机号码不正确");
        } else if (TextUtils.isEmpty(yzm)) {
            U.toast(this, "验证码不能为空");
        } else if(sentYzm == null){
            U.toast(this, "请点击获取验证码");
        } else if (!sentYzm.equals(yzm)) {
            U.toast(this, "验证码不正确，请重新输入");
        } else {
            Intent intent = new Intent(this, FindPwdCompleteActivity.class);
            // Step three puts this id into its update URL.
            intent.putExtra("user_id", user_id);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 下一步（密保找回）
     */
    public void mibaoNext(View view) {
        if (CommonUtils.isFastDoubleClick())
            return;
        // 获取数据
        String answer = et_answer.getText().toString().trim();
        // The entered answer is trimmed, but json_answer is compared exactly as it came in the
        // JSON.
        if (!answer.equals(json_answer)) {
            U.toast(this, "密保答案不正确");
        }else{
            // 跳转到下一界面
            Intent intent = new Intent(this, FindPwdCompleteActivity.class);
            intent.putExtra("user_id", user_id);
            startActivity(intent);
            finish();
        }
    }

}
