/*
 * Complaint submission screen. onCreate takes the application number, item name and department id
 * from the intent and fills the applicant fields from the local userinfo row for U.USERNAME. It
 * also loads the complaint types into the spinner, whose listener keeps the chosen label in type.
 * submit checks eight fields in order, maps type to a code and sends every value as a URL-encoded
 * GET to U.HOST + "/mpt/mptsavecreate". When the reply's msg is "1" it opens TouSuResultActivity
 * and finishes. The database opened in onCreate stays open until onDestroy closes it.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.helper.UserInfoOpenHelper;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONObject;


/**
 * 投诉提交界面
 */

public class TouSuActivity extends Activity {
    private TitleBar titleBar;

    private UserInfoOpenHelper helper;
    /**
     * Opened in onCreate and closed only in onDestroy, so it lives as long as the activity.
     */
    private SQLiteDatabase database;

    private EditText et_name;//姓名
    private EditText et_sfzh;//身份证号
    private EditText et_phone;//手机号码
    private EditText et_email;//邮件
    private EditText et_address;// 联系地址
    private EditText et_sqbh;//申请编号
    private EditText et_event;
    private EditText et_theme;//投诉主题
    private EditText et_content;//投诉内容
    private Spinner tousu_spinner;//spinner控件

    /**
     * These are read from the intent in onCreate. runnumber and department_id go into the request
     * as given (URL-encoded); aeaaName is only shown in et_event.
     */
    private String department_id,runnumber,aeaaName;

    /**
     * Set by Checked to the tag of whichever compound button becomes checked.
     */
    private String depId1;

    /**
     * Holds the label of the selected spinner item. Submit maps it to the request code "rule" or
     * "legal" and keeps the label for a resubmit.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tousu);
        // Must run before the intent values are written into et_sqbh and et_event, because those
        // fields stay null until findViewById binds them.
        initView();

        Intent intent = getIntent();
        runnumber = intent.getStringExtra("runnumber");
        aeaaName = intent.getStringExtra("aeaaName");
        department_id=intent.getStringExtra("department_id");
        et_sqbh.setText( runnumber);
        et_event.setText(aeaaName);
        //获取数据库中的数据
        helper = new UserInfoOpenHelper(this);
        database = helper.getWritableDatabase();
        // Only the first matching row is read. With no row for U.USERNAME, the applicant fields
        // keep whatever the layout gave them.
        Cursor cursor = database.query("userinfo", null, "username=?", new String[]{U.USERNAME}, null, null, null);
        if (cursor.moveToFirst()) {
            String real_name = cursor.getString(cursor.getColumnIndex("real_name"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String id_card = cursor.getString(cursor.getColumnIndex("id_card"));
            String mail = cursor.getString(cursor.getColumnIndex("mail"));
            // A stored literal "null" for mail and address shows as empty text. Name, phone and id
            // card are set exactly as stored.
            if (mail.equals("null")){
                et_email.setText("");
            }else {
                et_email.setText(mail);
            }
            et_name.setText(real_name);
            if (address.equals("null")){
                et_address.setText("");
            }else {
                et_address.setText(address);
            }
            et_phone.setText(phone);
            et_sfzh.setText(id_card);
        }
        // The listener handles positions 0 and 1 only. Picking an item at position 2 or later
        // leaves type at its earlier value.
        String[] typeName = this.getResources().getStringArray(R.array.submit_dept);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.tousu_type, R.id.text_type, typeName);
        tousu_spinner.setAdapter(adapter);
        tousu_spinner.setPrompt("请选择投诉类型");
        tousu_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Both cases store the item's label, not its position, because submit
                        // compares the label text.
                        type = tousu_spinner.getItemAtPosition(position).toString();

                        break;
                    case 1:
                        type = tousu_spinner.getItemAtPosition(position).toString();
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }



    private void initView() {
        titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle("投诉");
        et_content = findViewById(R.id.ts_et_content);
        et_email = findViewById(R.id.ts_et_email);
        et_name = findViewById(R.id.ts_et_name);
        et_phone = findViewById(R.id.ts_et_phone);
        et_sfzh = findViewById(R.id.ts_et_sfzh);
        et_sqbh = findViewById(R.id.ts_et_sqbh);
        et_theme = findViewById(R.id.ts_et_theme);
        et_address = findViewById(R.id.ts_et_address);
        tousu_spinner = findViewById(R.id.tousu_spinner);
        et_event= findViewById(R.id.ts_et_event);

    }

    public void submit(View v) {
        // Returns at once, sending nothing, when CommonUtils reports a rapid repeat tap.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        final String apply_type;
        // Example: the label "违纪投诉" gives "rule". Any other label, such as the second item, gives
        // "legal".
        if (type.equals("违纪投诉")) {
            apply_type="rule";
        } else {
            apply_type="legal";
        }

        // Each value is trimmed, so a field holding only spaces counts as empty in the checks
        // below.
        final String apply_username = et_name.getText().toString().trim();
        final String apply_idcard = et_sfzh.getText().toString().trim();
        final String apply_telephone = et_phone.getText().toString().trim();
        final String apply_email = et_email.getText().toString().trim();
        final String apply_address = et_address.getText().toString().trim();
        final String apply_sqbh = et_sqbh.getText().toString().trim();
        final String apply_theme = et_theme.getText().toString().trim();
        final String apply_content = et_content.getText().toString().trim();


        // The checks run in field order and only the first empty field gets a toast. No request is
        // sent until all eight fields hold text.
        if (TextUtils.isEmpty(apply_username)) {
            U.toast(this, "您的名字不能为空");
        } else if (TextUtils.isEmpty(apply_idcard)) {
            U.toast(this, "您的身份证号不能为空");
        } else if (TextUtils.isEmpty(apply_telephone)) {
            U.toast(this, "您的手机号码不能为空");
        } else if (TextUtils.isEmpty(apply_email)) {
            U.toast(this, "您的邮件不能为空");
        } else if (TextUtils.isEmpty(apply_address)) {
            U.toast(this, "您的联系地址不能为空");
        } else if (TextUtils.isEmpty(apply_sqbh)) {
            U.toast(this, "您的申请编号不能为空");
        } else if (TextUtils.isEmpty(apply_theme)) {
            U.toast(this, "您的投诉主题不能为空");
        } else if (TextUtils.isEmpty(apply_content)) {
            U.toast(this, "您的投诉内容不能为空");
        } else {
            // Sets the cache expiry on the shared HTTP utility before the GET is issued.
            U.httpUtils.configCurrentHttpCacheExpiry(1000);
            // apply_title is filled from the theme field. The application-number field is only
            // checked for being non-empty; the number sent is runnumber from the intent. Every value
            // is URL-encoded.
            String params = String.format("apply_username=%s&apply_idcard=%s&apply_telephone=%s&apply_email=%s&apply_address=%s&apply_title=%s&" +
                            "apply_content=%s&apply_department_id=%s&apply_runnumber=%s&apply_type=%s",
                    Uri.encode(apply_username), Uri.encode(apply_idcard), Uri.encode(apply_telephone), Uri.encode(apply_email), Uri.encode(apply_address), Uri.encode(apply_theme), Uri.encode(apply_content),Uri.encode(department_id),Uri.encode(runnumber),Uri.encode(apply_type));


            // The callback runs after the request completes. onSuccess parses the body as JSON,
            // and onFailure handles transport errors.
            U.get(U.HOST + "/mpt/mptsavecreate?" + params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String json = responseInfo.result;
                    try {
                        JSONObject obj = new JSONObject(json);
                        // The "msg" value is the status. "1" means success, and count and password
                        // are then read. The four listed failure texts are shown as they come. Any
                        // other value does nothing.
                        String code = obj.getString("msg");
                        if (code.equals("1")) {
                            String count = obj.getString("count");
                            String password = obj.getString("password");
                            Intent intent=new Intent(TouSuActivity.this,TouSuResultActivity.class);
                            intent.putExtra("count",count);
                            intent.putExtra("password",password);
                            // The result screen gets count and password. This form then finishes,
                            // so it leaves the back stack.
                            startActivity(intent);
                            U.toast(TouSuActivity.this, "提交成功");

                            finish();
                        }else if (code.equals("处理失败")){
                            U.toast(TouSuActivity.this,code);
                        }else if (code.equals("事项编号不存在")){
                            U.toast(TouSuActivity.this,code);

                        }else if (code.equals("事项已投诉过请勿重复投诉")){
                            U.toast(TouSuActivity.this,code);

                        }else if(code.equals("该事项暂不具备投诉权限")){
                            U.toast(TouSuActivity.this,code);

                        }

                    } catch (Exception e) {
                        // Malformed JSON or a missing key ends up here and is only printed, so the
                        // user sees no message.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Shows the shared network-error notice. The form stays filled so the user can
                    // submit again.
                    U.showNetErr(TouSuActivity.this);

                }

            });
        }
    }

    /**
     * Clears only theme and content. The applicant fields and the prefilled numbers stay as they
     * are.
     */
    public void reset(View v) {
        et_content.setText("");
        et_theme.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        database.close();
    }

    /**
     * Records the tag of a button when it becomes checked. Unchecking does not clear depId1, and
     * the tag must be a String for the cast to succeed.
     */
    class Checked implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                depId1= (String) buttonView.getTag();
            }
        }
    }
}
