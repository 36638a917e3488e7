/*
 * Read-only profile screen. onCreate binds the views, queries the userinfo table for U.USERNAME
 * and copies each column into a field. It then closes the database, sets the business rows'
 * visibility from flag, and fills each text view. Before display, every stored literal "null"
 * becomes empty text.
 */
package com.briverex.dxalzwt.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.helper.UserInfoOpenHelper;
import com.briverex.dxalzwt.ui.TitleBar;
import com.briverex.dxalzwt.util.U;

/**
 * 用户个人资料
 */

public class UsernameInfoActivity extends Activity {

    private TitleBar titleBar;

    private TextView tv_real_name;//姓名
    private TextView tv_id_card;//身份证号
    private TextView tv_phone;//手机号
    private TextView tv_address;//地址
    private TextView tv_business_name;
    private TextView tv_business_person;//法定代表人
    private TextView tv_business_id_card;//法定代表人身份证号
    private TextView tv_create_time;//注册时间
    private TextView tv_last_login_time;//上次登录时间
    private TextView tv_zzcodenumber;//企业组织结构代码证

    /**
     * The four layout rows holding the business-only details, toggled together by flag.
     */
    private LinearLayout ll_fddbr;
    private LinearLayout ll_fddbrsfzh;
    private LinearLayout ll_qymc;
    private LinearLayout ll_zzjgdmz;

    /**
     * Separators paired with the four business rows, so they are hidden or shown along with them.
     */
    private View view_fddbr;
    private View view_fddbrsfzh;
    private View view_qymc;
    private View view_zzjgdmz;

    /**
     * The fields start null, so when no row is found each one stays null and its view shows empty.
     */
    private String address = null;//地址
    private String business_id_card = null;//法人身份证
    private String business_name = null;
    private String business_person = null;
    private String id_card = null;//身份证
    private String real_name = null;//真实姓名
    private String phone = null;//电话
    private String last_login_time = null;//上次登录时间
    private String create_time = null;//注册时间
    private String business_zzcodenumber = null;//企业组织结构代码证
    /**
     * "1" hides the four business-only rows; "2" shows them. Any other value, or null when there
     * is no stored row, leaves the layout's own visibility.
     */
    private String flag=null;//标记  ‘1’是个人     ‘2’是法人

    /**
     * Opened and closed within onCreate, so no connection outlives the screen's setup.
     */
    private SQLiteDatabase database;
    private UserInfoOpenHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.username_info);
        initView();


        helper=new UserInfoOpenHelper(this);
        database=helper.getWritableDatabase();
        // Selects every column of the rows whose username equals U.USERNAME.
        Cursor cursor= database.query("userinfo",null,"username=?",new String[]{U.USERNAME},null,null,null);
        if (cursor.moveToFirst()){
            // The cursor is never advanced inside the loop, so each pass reads the same first row.
            // With several matching rows, the values shown are those of the first.
            for (int i=0;i<cursor.getCount();i++){

                flag=cursor.getString(cursor.getColumnIndex("flag"));
                address=cursor.getString(cursor.getColumnIndex("address"));
                business_id_card=cursor.getString(cursor.getColumnIndex("business_id_card"));
                create_time=cursor.getString(cursor.getColumnIndex("create_time"));
                last_login_time=cursor.getString(cursor.getColumnIndex("last_login_time"));
                phone=cursor.getString(cursor.getColumnIndex("phone"));
                real_name=cursor.getString(cursor.getColumnIndex("real_name"));
                id_card=cursor.getString(cursor.getColumnIndex("id_card"));
                business_person=cursor.getString(cursor.getColumnIndex("business_person"));
                business_name=cursor.getString(cursor.getColumnIndex("business_name"));
                business_zzcodenumber=cursor.getString(cursor.getColumnIndex("business_zzcodenumber"));
            }

        }
        // All values are already copied into fields, so the database can be closed before the
        // views are filled.
        database.close();
        if ("1".equals(flag)){
            ll_fddbr.setVisibility(View.GONE);
            ll_fddbrsfzh.setVisibility(View.GONE);
            ll_qymc.setVisibility(View.GONE);
            ll_zzjgdmz.setVisibility(View.GONE);

            view_fddbr.setVisibility(View.GONE);
            view_fddbrsfzh.setVisibility(View.GONE);
            view_qymc.setVisibility(View.GONE);
            view_zzjgdmz.setVisibility(View.GONE);
        }else if ("2".equals(flag)){
            ll_fddbr.setVisibility(View.VISIBLE);
            ll_fddbrsfzh.setVisibility(View.VISIBLE);
            ll_qymc.setVisibility(View.VISIBLE);
            ll_zzjgdmz.setVisibility(View.VISIBLE);
            view_fddbr.setVisibility(View.VISIBLE);
            view_fddbrsfzh.setVisibility(View.VISIBLE);
            view_qymc.setVisibility(View.VISIBLE);
            view_zzjgdmz.setVisibility(View.VISIBLE);
        }

        // Like each field below, a stored literal "null" is shown as empty text instead of the
        // word. With no stored row every field is null and is shown empty too.
        if ("null".equals(address)){
            tv_address.setText("");
        }else {
            tv_address.setText(address);
        }

        if ("null".equals(business_id_card)){
            tv_business_id_card.setText("");
        }else {
            tv_business_id_card.setText(business_id_card);
        }

        if ("null".equals(business_name)){
            tv_business_name.setText("");
        }else {
            tv_business_name.setText(business_name);
        }

        if ("null".equals(business_person)){
            tv_business_person.setText("");
        }else {
            tv_business_person.setText(business_person);
        }

        if ("null".equals(create_time)){
            tv_create_time.setText("");
        }else {
            tv_create_time.setText(create_time);
        }

        if ("null".equals(id_card)){
            tv_id_card.setText("");
        }else {
            tv_id_card.setText(id_card);
        }

        if ("null".equals(last_login_time)){
            tv_last_login_time.setText("");
        }else {
            tv_last_login_time.setText(last_login_time);
        }

        if ("null".equals(phone)){
            tv_phone.setText("");
        }else {
            tv_phone.setText(phone);
        }

        if ("null".equals(real_name)){
            tv_real_name.setText("");
        }else {
            tv_real_name.setText(real_name);
        }

        // The organisation-code field follows the same "null"-to-empty rule as the fields above.
        if ("null".equals(business_zzcodenumber)){
            tv_zzcodenumber.setText("");
        }else {
            tv_zzcodenumber.setText(business_zzcodenumber);
        }
    }

    /**
     * Binds every view used in onCreate and sets the title. It must run before the database values
     * are displayed.
     */
    private void initView() {
        titleBar= findViewById(R.id.titlebar);
        titleBar.setTitle("个人资料");
        tv_phone= findViewById(R.id.username_info_tv_phone);
        tv_real_name= findViewById(R.id.username_info_tv_realname);
        tv_id_card= findViewById(R.id.username_info_tv_sfzh);
        tv_address= findViewById(R.id.username_info_tv_address);
        tv_business_name= findViewById(R.id.username_info_tv_business_name);
        tv_zzcodenumber= findViewById(R.id.username_info_tv_zzcodenumber);
        tv_business_person= findViewById(R.id.username_info_tv_business_person);
        tv_business_id_card= findViewById(R.id.username_info_tv_business_id_card);
        tv_create_time= findViewById(R.id.username_info_tv_create_time);
        tv_last_login_time= findViewById(R.id.username_info_tv_last_login_time);

        ll_fddbr= findViewById(R.id.username_info_ll_fddbr);
        ll_fddbrsfzh= findViewById(R.id.username_info_ll_fddbrsfzh);
        ll_qymc= findViewById(R.id.username_info_ll_qymc);
        ll_zzjgdmz= findViewById(R.id.username_info_ll_zzjgdmz);

        view_fddbr= findViewById(R.id.username_info_fddbr_view);
        view_fddbrsfzh= findViewById(R.id.username_info_fddbrsfzh_view);
        view_qymc= findViewById(R.id.username_info_qymc_view);
        view_zzjgdmz= findViewById(R.id.username_info_zzjgdmz_view);
    }


}
