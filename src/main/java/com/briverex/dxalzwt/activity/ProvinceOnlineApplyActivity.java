/*
 * Redirects as soon as it is created. onCreate adds itself to the static lists
 * ActivityUtil.activities and CloseApplyActivity.closeApplyActivitys and stores department_id in
 * U.BUSINESSDEP and U.SONLEVELDEP. It then starts OneTimeToldSingleActivity or
 * ProvinceOnlineApplyMoreActivity, chosen by the "pc" extra, and finishes.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.U;

/**
 * 跳转网上申报界面,一次告知单一下的办事流程
 * 
 */
public class ProvinceOnlineApplyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_online_apply);
        // Registration in both lists happens before the redirect, so the activity is in them even
        // though it finishes within this same onCreate.
        ActivityUtil.activities.add(this);
        CloseApplyActivity.closeApplyActivitys.add(this);
        Intent intent = getIntent();
        String pc = intent.getStringExtra("pc");
        // 事项Id
        String sp_code = intent.getStringExtra("sp_code");
         // 部门ID
        String department_id = intent.getStringExtra("department_id");
        //processKey
        String processKey = intent.getStringExtra("processKey");
        //部门名称
        String department_name = intent.getStringExtra("department_name");
        // Both fields receive the same department_id, which may be null if the extra was not set.
        U.BUSINESSDEP = department_id;
        U.SONLEVELDEP = department_id;
        // 一次告知单
        if (pc.equals("1")) {
            Intent intent_onetime = new Intent(this,
                    OneTimeToldSingleActivity.class);
            intent_onetime.putExtra("department_id", department_id);
            intent_onetime.putExtra("processKey", processKey);
            intent_onetime.putExtra("sp_code", sp_code);
            intent_onetime.putExtra("processName", U.SP_NAME);
            startActivity(intent_onetime);
            // Finishing right after starting the next screen keeps this screen out of the back
            // stack, so going back skips it.
            finish();
        } else {
            // 不是一次性告知单
            Intent intent_apply = new Intent(this,
                    ProvinceOnlineApplyMoreActivity.class);
            intent_apply.putExtra("appid", sp_code);
            intent_apply.putExtra("department_id", department_id);
            intent_apply.putExtra("processKey", processKey);
            intent_apply.putExtra("department_name", department_name);
            startActivity(intent_apply);
            finish();
        }
    }
}
