/*
 * Shows the user's "my" page. Depending on a global login state, it shows either a login prompt or
 * the user's name and account type, and it routes taps on the menu entries to their screens. When
 * the state marks a pending check, it replays the saved username and password against the server.
 * A successful reply stores the user, sets the state to logged in and sends the NOW_LOGIN
 * broadcast, which the fragment's own receiver catches to redraw the profile panel. Entries that
 * show a list fetch it first and pass the raw reply on, and logout closes the tracked activities,
 * clears the saved credentials and stops the push service.
 */
package com.briverex.dxalzwt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.activity.CollectActivity;
import com.briverex.dxalzwt.activity.LoginActivity;
import com.briverex.dxalzwt.activity.MyApplyActivity;
import com.briverex.dxalzwt.activity.MyTouSuActivity;
import com.briverex.dxalzwt.activity.MyZhangHaoActivity;
import com.briverex.dxalzwt.activity.MyZiXunActivity;
import com.briverex.dxalzwt.client.ServiceManager;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONException;

import java.security.MessageDigest;
import java.util.Iterator;

/**
 * The fragment is the one click listener for every menu view, and onClick picks the action from
 * the view id.
 */
public class MyInfoFragment extends Fragment implements View.OnClickListener {
    private TextView tv_myapply;//我的申请
    private TextView tv_my_collect;//我的收藏
    private TextView tv_my;//我的账号
    private TextView tv_zixun;//我的咨询
    private TextView tv_tousu;//我的投诉
    private Button btn_exit;
    private TextView tv_type;
    private RelativeLayout rl_face;
    private RelativeLayout rl_login;
    private TextView tv_name;
    /**
     * Read only in onCreateView, for the credentials that the background login check sends again.
     */
    private SharedPreferences sp;
    private Button now_login_btn;
    /**
     * Display label for the account type, chosen from U.USER_FLAG; if the flag is neither "1" nor
     * "2", it keeps the value it had before.
     */
    private String user_flag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.home_fragment_my_info, container, false);
        // The host activity is added to both trackers each time the view is created; the logout
        // handler below finishes every activity in ActivityUtil.activities.
        ActivityUtil.activities.add(getActivity());
        CloseApplyActivity.closeApplyActivitys.add(getActivity());
        // 根据id查找控件
        rl_login = view.findViewById(R.id.rl_login);
        rl_face = view.findViewById(R.id.rl_face);
        now_login_btn = view.findViewById(R.id.now_login_btn);
        tv_myapply = view.findViewById(R.id.my_apply);// 我的申请
        tv_my_collect=view.findViewById(R.id.tv_my_collect);//我的收藏
        tv_my = view.findViewById(R.id.tv_my);// 我的账号
        tv_zixun = view.findViewById(R.id.tv_zixun);// 我的咨询
        tv_tousu = view.findViewById(R.id.tv_tousu);// 我的投诉
        btn_exit = view.findViewById(R.id.btn_exit);// 退出登录
        tv_type = view.findViewById(R.id.tv_my_type);// 登录类型
        tv_name = view.findViewById(R.id.tv_my_name);// 登录名字
        // Credentials saved by an earlier login; both default to the empty string when nothing was
        // stored.
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        String username = sp.getString("username", "");
        String password = sp.getString("password", "");
        // Three states are handled: 0 shows the login prompt, 2 starts a background check of the
        // saved credentials, and 1 shows the profile panel straight away.
        if(U.LOGIN_STATE==0){
            rl_login.setVisibility(View.VISIBLE);
            rl_face.setVisibility(View.GONE);
            btn_exit.setVisibility(View.GONE);
        }else if(U.LOGIN_STATE==2){
            // Username and password go into the query string through Uri.encode, so characters
            // such as & or = in them don't split the parameters.
            U.get(U.HOST + "/userCenter/test?username="
                    + Uri.encode(username)+ "&password="+Uri.encode(password), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The reply can arrive after the fragment has left its activity; without this
                    // check getActivity() would be null and the toast or broadcast would throw.
                    if (getActivity() == null) {
                        return;
                    }
                    String result = responseInfo.result;
                    // The server answers with one of these four negative codes when it rejects the
                    // credentials; any other text is taken as the user record.
                    if(result.equals("-1") ||result.equals("-2")||result.equals("-3")||result.equals("-4")){
                        U.toast(getActivity(),"用户名或密码错误");
                    }else{
                        // 与启动页自动登录成功时一样记下用户，并通知各界面已登录
                        try {
                            // If the record can't be parsed, the error is only printed and the
                            // state is still set to logged in below.
                            U.saveUser(result, password);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        U.LOGIN_STATE=1;
                        // This fragment's own receiver handles the broadcast and redraws the
                        // profile panel from U.USERNAME and U.USER_FLAG.
                        getActivity().sendBroadcast(new Intent("net.wisdom.dxalzwt.action.NOW_LOGIN"));
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    if (getActivity() == null) {
                        return;
                    }
                    // When the server can't be reached, the profile panel is still shown from
                    // local data, while LOGIN_STATE stays 2.
                    U.showNetErr(getActivity());
                    rl_face.setVisibility(View.VISIBLE);
                    rl_login.setVisibility(View.GONE);
                    btn_exit.setVisibility(View.VISIBLE);
                    // Here the name comes from the local copy read from SharedPreferences, which
                    // the callback captured, not from U.USERNAME.
                    tv_name.setText(username);
                    if (U.USER_FLAG.equals("1")) {
                        user_flag = "公众";
                    } else if (U.USER_FLAG.equals("2")) {
                        user_flag = "企业";
                    }
                    tv_type.setText(user_flag+"账户");
                }
            });

        }
        // This is a separate if rather than else-if; state 2 passes by it untouched, because the
        // request callbacks above set its panel later.
        if (U.LOGIN_STATE == 1) {
            rl_face.setVisibility(View.VISIBLE);
            rl_login.setVisibility(View.GONE);
            btn_exit.setVisibility(View.VISIBLE);
            tv_name.setText(U.USERNAME);
            if (U.USER_FLAG.equals("1")) {
                user_flag = "公众";
            } else if (U.USER_FLAG.equals("2")) {
                user_flag = "企业";
            }
            tv_type.setText(user_flag+"账户");
        }
        // 设置点击事件
        tv_myapply.setOnClickListener(this);
        tv_my_collect.setOnClickListener(this);
        tv_my.setOnClickListener(this);
        tv_zixun.setOnClickListener(this);
        tv_tousu.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        now_login_btn.setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.wisdom.dxalzwt.action.NOW_LOGIN");
        // Registered on the host activity and removed again in onDestroy, so the receiver lives as
        // long as the fragment, not just as long as its view.
        getActivity().registerReceiver(receiver, intentFilter);
        return view;
    }

    /**
     * Receives NOW_LOGIN broadcasts from the check above or from any other sender of that action,
     * and acts only when the global state is already 1.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("net.wisdom.dxalzwt.action.NOW_LOGIN")) {
                refresh();
            }
        }
        // Does the same as the logged-in branch of onCreateView, except that the type label is set
        // without the account suffix.
        private void refresh(){
            if (U.LOGIN_STATE == 1) {
                rl_face.setVisibility(View.VISIBLE);
                rl_login.setVisibility(View.GONE);
                btn_exit.setVisibility(View.VISIBLE);
                tv_name.setText(U.USERNAME);
                if (U.USER_FLAG.equals("1")) {
                    user_flag = "公众";
                } else if (U.USER_FLAG.equals("2")) {
                    user_flag = "企业";
                }
                tv_type.setText(user_flag);
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreateView; in onDestroy the fragment is still
        // attached, so getActivity() returns the host.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        // Every branch first drops taps that CommonUtils.isFastDoubleClick reports as repeats;
        // entries that need a login open LoginActivity when LOGIN_STATE isn't 1.
        switch (v.getId()) {
            case R.id.my_apply:
                if (CommonUtils.isFastDoubleClick()){
                    return;
                }
                // Returns right after starting the screen, so the login fallback below it is
                // skipped.
                if (U.LOGIN_STATE == 1) {
                    Intent intent = new Intent(getActivity(),MyApplyActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getActivity(),LoginActivity.class);
                startActivity(intent);
                break;
            // The explicit login button opens LoginActivity whatever the state is.
            case R.id.now_login_btn:
                if (CommonUtils.isFastDoubleClick()){
                    return;
                }
                Intent intent2 = new Intent(getActivity(),LoginActivity.class);
                startActivity(intent2);
                break;
            case R.id.tv_my:
                if (CommonUtils.isFastDoubleClick()){
                    return;
                }
                if (U.LOGIN_STATE == 1) {
                    Intent intent3 = new Intent(getActivity(),MyZhangHaoActivity.class);
                    startActivity(intent3);
                    return;
                }
                Intent intent4 = new Intent(getActivity(),LoginActivity.class);
                startActivity(intent4);
                break;
            case R.id.tv_my_collect:
                if (CommonUtils.isFastDoubleClick()){
                    return;
                }
                if(U.LOGIN_STATE==1){
                    // Limits how long xUtils may reuse a cached GET reply to 1000 ms, so opening
                    // the collect list again a second later fetches it anew.
                    U.httpUtils.configCurrentHttpCacheExpiry(1*1000);
                    U.get(U.HOST + "/mpc/sclb?user_id="
                            +U.USER_ID , new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (getActivity() == null) {
                                return;
                            }
                            String result = responseInfo.result;
                            // The server sends the literal text null for an empty list; any other
                            // reply goes unparsed to CollectActivity as the result extra.
                            if(result.equals("null")){
                                U.toast(getActivity(),"收藏列表为空");
                            }else{
                                Intent intent = new Intent(getActivity(),CollectActivity.class);
                                intent.putExtra("result",result);
                                startActivity(intent);
                            }
                        }
                        @Override
                        public void onFailure(HttpException e, String s) {
                            if (getActivity() == null) {
                                return;
                            }
                            U.showNetErr(getActivity());
                        }
                    });
                    return;
                }
                Intent intent6 = new Intent(getActivity(),LoginActivity.class);
                startActivity(intent6);
                break;
            case R.id.tv_zixun:
                if (CommonUtils.isFastDoubleClick()){
                    return;
                }
                if(U.LOGIN_STATE==1){
                    // Same request pattern as the collect list, but the user id is sent under the
                    // user_id_card parameter; the complaints entry below does the same.
                    U.get(U.HOST + "/mpc/grzx?user_id_card="
                            +U.USER_ID , new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (getActivity() == null) {
                                return;
                            }
                            String result = responseInfo.result;
                            if(result.equals("null")){
                                U.toast(getActivity(),"我的咨询列表为空");
                            }else{
                                Intent intent = new Intent(getActivity(),MyZiXunActivity.class);
                                intent.putExtra("result",result);
                                startActivity(intent);
                            }
                        }
                        @Override
                        public void onFailure(HttpException e, String s) {
                            if (getActivity() == null) {
                                return;
                            }
                            U.showNetErr(getActivity());
                        }
                    });
                    return;
                }
                Intent intent7 = new Intent(getActivity(),LoginActivity.class);
                startActivity(intent7);
                break;
            case R.id.tv_tousu:
                if (CommonUtils.isFastDoubleClick()){
                    return;
                }
                if(U.LOGIN_STATE==1){
                    U.get(U.HOST + "/mpc/tsjb?user_id_card="
                            +U.USER_ID , new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (getActivity() == null) {
                                return;
                            }
                            String result = responseInfo.result;
                            if(result.equals("null")){
                                U.toast(getActivity(),"我的投诉列表为空");
                            }else{
                                Intent intent = new Intent(getActivity(),MyTouSuActivity.class);
                                intent.putExtra("result",result);
                                startActivity(intent);
                            }
                        }
                        @Override
                        public void onFailure(HttpException e, String s) {
                            if (getActivity() == null) {
                                return;
                            }
                            U.showNetErr(getActivity());
                        }
                    });
                    return;
                }
                Intent intent5 = new Intent(getActivity(),LoginActivity.class);
                startActivity(intent5);
                break;
            case R.id.btn_exit:
                if (CommonUtils.isFastDoubleClick()){
                    return;
                }
                // 注销功能
                // 1 退出应用的所有的页面
                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                builder.setTitle("提示信息");
                builder.setMessage("您确定要注销吗？");
                builder.setIcon(R.drawable.logo);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes each tracked activity, including this fragment's host, which
                        // onCreateView added; finish() only schedules the close, so getActivity()
                        // below still returns it.
                        Iterator<Activity> iterator = ActivityUtil.activities.iterator();
                        while (iterator.hasNext()) {
                            Activity activity = iterator.next();
                            activity.finish();
                        }
                        // 2 记录用户已经退出的状态
                        SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("username", "");
                        editor.putString("password", "");
                        // commit() writes synchronously, so the cleared credentials are stored
                        // before the login screen starts.
                        editor.commit();
                        U.GO_HOME = 0;
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("username", "");
                        intent.putExtra("password", "");
                        startActivity(intent);
                        // 停止推送服务
                        ServiceManager serviceManager = new ServiceManager(getActivity());
                        serviceManager.setNotificationIcon(R.drawable.notification);
                        serviceManager.stopService();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog=builder.create();
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Hashes the string with MD5 and returns 32 lowercase hex digits, or the empty string when the
     * algorithm can't be obtained.
     */
    public static String MD5(String inStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is narrowed to its low 8 bits, so ASCII text hashes the same as its bytes,
        // while characters above U+00FF lose their high byte.
        char[] charArray = inStr.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++)
            byteArray[i] = (byte) charArray[i];

        byte[] md5Bytes = md5.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff turns the signed byte into a value from 0 to 255; for example,
            // byte -1 becomes 255 and prints as ff.
            int val = ((int) md5Bytes[i]) & 0xff;
            // Pads single-digit values so that every byte takes two characters: 10 prints as 0a,
            // not a.
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * Despite the name, no hash is computed: every char is XORed with the fixed constant 0x6c, so
     * applying it twice gives back the input, and an empty string stays empty.
     */
    public static String encryptmd5(String inStr) {
        char[] a = inStr.toCharArray();
        for (int i = 0; i < a.length; i++) {
            a[i] = (char) (a[i] ^ 0x6c);
        }
        return new String(a);
    }
}
