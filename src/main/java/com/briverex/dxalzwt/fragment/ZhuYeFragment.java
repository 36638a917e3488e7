/*
 * Builds the home screen. Each tile and the city label are wired to onClick, which drops too-quick
 * repeat taps and then opens the matching activity. Two tiles open LoginActivity unless
 * U.LOGIN_STATE is 1. The rmsp tile first fetches its list and passes the raw response on. A
 * receiver, registered with the host activity in onCreateView and unregistered in onDestroy,
 * redraws the city label from U.CITY when the city-selection broadcast arrives.
 */
package com.briverex.dxalzwt.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.activity.ApplyActivity;
import com.briverex.dxalzwt.activity.BJCXActivity;
import com.briverex.dxalzwt.activity.BJTongJiActivity;
import com.briverex.dxalzwt.activity.HomeIndexSelectCityActivity;
import com.briverex.dxalzwt.activity.LoginActivity;
import com.briverex.dxalzwt.activity.PublicAnnouncementActivity;
import com.briverex.dxalzwt.activity.RMSPActivity;
import com.briverex.dxalzwt.activity.SPGSActivity;
import com.briverex.dxalzwt.activity.WebviewActivity;
import com.briverex.dxalzwt.activity.ZCFGActivity;
import com.briverex.dxalzwt.activity.ZhuYeTouSuActivity;
import com.briverex.dxalzwt.activity.ZhuYeZiXunActivity;
import com.briverex.dxalzwt.ui.SlideShowView;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

@SuppressLint("ShowToast")
public class ZhuYeFragment extends Fragment implements View.OnClickListener {

    /**
     * The city name is read from U.CITY, not from the intent, so the sender has to set U.CITY
     * before broadcasting.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("net.wisdom.dxalzwt.action.SELECT_CITY")) {
                tv_select_city.setText(U.CITY);
            }

        }
    };
    private SlideShowView slideShowView;
    private TextView tv_select_city;
    private TextView tv_internet;
    private LinearLayout iv_zcfg;
    private LinearLayout iv_rmsp;
    private LinearLayout iv_spgs;
    private LinearLayout iv_bjcx;
    private LinearLayout iv_tongji;
    private LinearLayout iv_apply;
    private LinearLayout iv_tousu;
    private LinearLayout iv_zixun;
    private LinearLayout iv_online_chat;
    private LinearLayout ll_news ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zhuye, container, false);
        iv_zcfg = view.findViewById(R.id.iv_zcfg);
        iv_rmsp = view.findViewById(R.id.iv_rmsp);
        iv_spgs = view.findViewById(R.id.iv_spgs);
        iv_bjcx = view.findViewById(R.id.iv_bjcx);
        iv_tongji = view.findViewById(R.id.iv_tongji);
        iv_apply = view.findViewById(R.id.iv_apply);
        slideShowView = view.findViewById(R.id.slideshowView);
        iv_tousu = view.findViewById(R.id.iv_tousu);
        iv_zixun = view.findViewById(R.id.iv_zixun);
        iv_online_chat = view.findViewById(R.id.iv_online_chat);
        tv_select_city = view.findViewById(R.id.zhuye_select_city);
        tv_internet = view.findViewById(R.id.tv_internet_failure);
        ll_news = view.findViewById(R.id.ll) ;

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 屏幕宽度（像素）
        int height = dm.heightPixels; // 屏幕高度（像素）
        float density = dm.density; // 屏幕密度（1.5 / 1.0 / 0.75）
        // Integer division by 160 truncates: 480 dpi gives 3, but 240 dpi gives 1, not 1.5.
        int densityScale = dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT; // 每寸像素相对 160 的倍数
        // The fragment handles every click itself, and onClick tells the views apart by id.
        iv_zcfg.setOnClickListener(this);
        iv_spgs.setOnClickListener(this);
        iv_rmsp.setOnClickListener(this);
        iv_bjcx.setOnClickListener(this);
        iv_tongji.setOnClickListener(this);
        iv_apply.setOnClickListener(this);
        iv_tousu.setOnClickListener(this);
        iv_zixun.setOnClickListener(this);
        iv_online_chat.setOnClickListener(this);
        tv_select_city.setOnClickListener(this);
        ll_news.setOnClickListener(this);

        // Shows the current city at once; after that, the receiver keeps it current.
        tv_select_city.setText(U.CITY);
        //注册接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.wisdom.dxalzwt.action.SELECT_CITY");
        // Registered on the host activity, so it has to be unregistered there; onDestroy does this
        // with the same receiver object.
        getActivity().registerReceiver(receiver, filter);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this depends on onCreateView having run first.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View view) {
        // Each case first checks isFastDoubleClick and returns on a too-quick repeat, so a double
        // tap opens one screen.
        switch (view.getId()) {
            case R.id.iv_zcfg:
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                startActivity(new Intent(getActivity(), ZCFGActivity.class));
                break;
            case R.id.iv_rmsp:
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                // This tile fetches the list for the current U.DISHI before opening anything, and
                // opens RMSPActivity only for a usable body. No loading dialog is shown while it
                // waits.
                U.get(U.HOST + "/mpc/rmsplist?vmcityout=" + U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        String result = stringResponseInfo.result;
                        // A body of exactly the text null shows a toast instead of opening the
                        // screen.
                        if(result.equals("null")) {
                            U.toast(getActivity(), "结果为空");
                        }else {
                            Intent intent = new Intent(getActivity(), RMSPActivity.class);
                            // The raw response text is the only data passed on, as the result
                            // extra.
                            intent.putExtra("result", result);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failed request only reports the network error, and nothing is opened.
                        U.showNetErr(getActivity());
                    }
                });
                break;
            case R.id.iv_spgs:
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                startActivity(new Intent(getActivity(), SPGSActivity.class));
                break;
            case R.id.iv_bjcx:
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                startActivity(new Intent(getActivity(), BJCXActivity.class));
                break;
            case R.id.iv_tongji:
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                startActivity(new Intent(getActivity(), BJTongJiActivity.class));
                break;
            case R.id.iv_apply:
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
                startActivity(new Intent(getActivity(), ApplyActivity.class));
                break;
            case R.id.iv_tousu:
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
                // Only a LOGIN_STATE of 1 opens ZhuYeTouSuActivity; any other value opens
                // LoginActivity instead.
                if(U.LOGIN_STATE == 1) {
                    startActivity(new Intent(getActivity(), ZhuYeTouSuActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.iv_zixun:
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
                // Same login check as the tousu tile, here for ZhuYeZiXunActivity.
                if(U.LOGIN_STATE == 1) {
                    startActivity(new Intent(getActivity(), ZhuYeZiXunActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.iv_online_chat:
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
                startActivity(new Intent(getActivity(), PublicAnnouncementActivity.class));
                break;
            case R.id.zhuye_select_city:
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
                // The label is not refreshed when this screen returns; only onCreateView and the
                // receiver set it.
                startActivity(new Intent(getActivity(), HomeIndexSelectCityActivity.class));
                break;
            // Opens a fixed page in WebviewActivity.
            case R.id.ll:
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
                Intent intent = new Intent(getActivity(),WebviewActivity.class);
                intent.putExtra("url","http://www.gov.cn/xinwen/2018-09/20/content_5323786.htm");
                startActivity(intent);

                break;
        }
    }


}
