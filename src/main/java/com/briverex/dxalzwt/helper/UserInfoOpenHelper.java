/*
 * Opens the SQLite file userinfo.db at schema version 1 and, on first creation only, builds one
 * userinfo table with an autoincrement _id and text columns for account, personal and business
 * details. Of these, password, real_name, id_card and phone are declared NOT NULL.
 */
package com.briverex.dxalzwt.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserInfoOpenHelper extends SQLiteOpenHelper {
    public UserInfoOpenHelper(Context context) {
        // A null factory gives default cursors; onUpgrade runs only when this version number is
        // raised above the stored one.
        super(context, "userinfo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTb_userinfo = "CREATE TABLE userinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT NOT\u3000NULL,password TEXT NOT NULL,real_name TEXT NOT NULL,id_card TEXT NOT NULL,phone TEXT NOT NULL,user_id TEXT,pwd TEXT,address TEXT,create_time TEXT,last_login_time TEXT,business_name TEXT,business_zzcodenumber TEXT ,business_person TEXT,business_id_card TEXT,business_code TEXT,province TEXT,city TEXT,country TEXT,mail TEXT,tel TEXT,postcode TEXT,business_nowadd TEXT,business_loginadd TEXT,business_type TEXT,business_tel TEXT,business_fax TEXT,business_money TEXT,business_info TEXT,business_scope TEXT,flag TEXT,last_login_ip TEXT,stop_type TEXT,be_stop TEXT,jj_time TEXT,stop_time TEXT,answer TEXT,question TEXT,question_type TEXT,business_flag TEXT,radion_falg TEXT,radion_flag_two TEXT,aeaa_flag TEXT,group_flag TEXT)";
        db.execSQL(createTb_userinfo);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
