/*
 * Shows the complaint number and password that TouSuActivity passes as the "count" and "password"
 * extras, each after a label. Its submit handler only finishes the screen.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.TitleBar;

/**
 * 投诉结果界面
 */

public class TouSuResultActivity extends Activity {

    private TextView tv_no,tv_pwd;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tousu_result);

        tv_no= findViewById(R.id.tousu_result_no);
        tv_pwd= findViewById(R.id.tousu_result_pwd);
        titleBar= findViewById(R.id.tousu_result_titlebar);
        titleBar.setTitle("投诉结果");
        Intent intent=getIntent();
        // A missing extra is appended by string concatenation as the text "null".
        tv_no.setText("投诉编号是："+intent.getStringExtra("count"));
        tv_pwd.setText("投诉密码是："+intent.getStringExtra("password"));


    }

    public void submit(View v){
        finish();

    }







}
