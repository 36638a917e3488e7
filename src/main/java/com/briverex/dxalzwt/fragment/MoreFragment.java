/*
 * Builds a settings screen with three text entries (clear cache, about, bind account), a switch
 * that starts or stops the ServiceManager service, and a seek bar that sets screen brightness. The
 * switch state is kept in the config SharedPreferences under switchState as 开 or 关. onCreateView
 * reads that value to set the switch and to start or stop the service, and the switch listener
 * writes it back. The seek bar writes the system brightness when the app may, then reads it back
 * and applies it to the host window. onClick handles the three text entries; binding runs only
 * when U.LOGIN_STATE is 1, and otherwise LoginActivity opens.
 */
package com.briverex.dxalzwt.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.activity.AboutActivity;
import com.briverex.dxalzwt.activity.BindOtherNoActivity;
import com.briverex.dxalzwt.activity.LoginActivity;
import com.briverex.dxalzwt.client.ServiceManager;
import com.briverex.dxalzwt.ui.WiperSwitch;
import com.briverex.dxalzwt.util.U;

import java.io.File;

public class MoreFragment extends Fragment implements View.OnClickListener {

    private TextView tv_about;
    private TextView tv_qlhc;
    private WiperSwitch wiperSwitch;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private SeekBar seekBar;
    private TextView tv_bind;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_fragment_more, container, false);
        tv_qlhc = v.findViewById(R.id.tv_qlhc);//清除缓存
        tv_about = v.findViewById(R.id.tv_about);//关于我们
        tv_qlhc.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        tv_bind = v.findViewById(R.id.tv_bind);//绑定账号
        tv_bind.setOnClickListener(this);
        /*切换开关*/
        wiperSwitch = v.findViewById(R.id.wiperSwitch1);
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        String switchState = sp.getString("switchState", "");//核对状态
        //初始化控件状态
        if (switchState.equals("") || switchState.equals("关")) {
            wiperSwitch.setChecked(false);
            ServiceManager serviceManager = new ServiceManager(getActivity());
            serviceManager.setNotificationIcon(R.drawable.notification);
            serviceManager.stopService();
        } else if (switchState.equals("开")) {
            wiperSwitch.setChecked(true);
            ServiceManager serviceManager = new ServiceManager(getActivity());
            serviceManager.setNotificationIcon(R.drawable.notification);
            serviceManager.startService();
        }
        // One editor is created here and reused by every switch change; each change is committed
        // before the listener returns.
        editor = sp.edit();
        //监听开关状态的切换事件
        wiperSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                // Each branch builds a fresh ServiceManager with the same notification icon before
                // starting or stopping the service.
                if (checkState == true) {
                    //----设置开启保持连接的服务---
                    ServiceManager serviceManager = new ServiceManager(getActivity());
                    serviceManager.setNotificationIcon(R.drawable.notification);
                    serviceManager.startService();
                    editor.putString("switchState", "开");
                } else if (checkState == false) {
                    //----设置关闭保持连接的服务---
                    ServiceManager serviceManager = new ServiceManager(getActivity());
                    serviceManager.setNotificationIcon(R.drawable.notification);
                    serviceManager.stopService();
                    editor.putString("switchState", "关");
                }
                editor.commit();
            }
        });
        seekBar = v.findViewById(R.id.seekBar);
        int max = 255;
        // 255 matches the system brightness scale; when the setting is missing the bar starts at
        // 255.
        seekBar.setMax(max);
        int value = Settings.System.getInt(this.getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int curValue = seekBar.getProgress();
                // Values below 80 are raised to 80 before use. For example, releasing at 30
                // applies 80, while the thumb itself stays at 30.
                if (curValue < 80) {
                    curValue = 80;
                }
                // Writing Settings.System needs the WRITE_SETTINGS permission. On newer Android
                // versions the user must grant it; without it the system value is left as it is.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(MoreFragment.this.getActivity())) {
                    Settings.System.putInt(MoreFragment.this.getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, curValue);
                }
                int value = -1;
                // The value is read back from the system, so when the write was skipped the window
                // follows the previous system setting, not the slider.
                value = Settings.System.getInt(MoreFragment.this.getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
                WindowManager.LayoutParams layoutParams = MoreFragment.this.getActivity().getWindow()
                        .getAttributes();
                // For example 200 gives about 0.784. A read of 0 or the -1 default gives f of 0 or
                // less, which leaves screenBrightness as it was.
                float f = value / 255.0f;
                if (f > 0 && f <= 1) {
                    layoutParams.screenBrightness = f;
                }
                MoreFragment.this.getActivity().getWindow().setAttributes(layoutParams); //调整亮度
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qlhc://清除缓存
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.logo);
                builder.setTitle("提示信息");
                builder.setMessage("您确认要清除缓存吗？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the contents of the cache directory are removed; the directory
                        // itself remains.
                        deleteContents(getActivity().getCacheDir());
                        U.toast(getActivity(), "清除成功");
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.tv_about://关于我们
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_bind://绑定账号
                // Without a login the request is never sent, because break leaves the switch right
                // after LoginActivity starts.
                if (U.LOGIN_STATE != 1) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    break;
                }
                U.get(U.HOST + U.URL_SELECT_BIND + "?user_id=" + U.USER_ID, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Intent intent = new Intent(getActivity(), BindOtherNoActivity.class);
                        // The raw response body is handed on unparsed, as a string extra.
                        intent.putExtra("result", responseInfo.result);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        U.showNetErr(getActivity());
                    }
                });
                break;
            default:
                break;
        }
    }

    /** 删除文件夹里的全部内容（文件夹本身保留） */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a plain file or when the listing fails. This ends the
        // recursion on files, and the caller then deletes the file itself.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are emptied before f.delete runs, because a directory that still has
            // entries cannot be deleted.
            deleteContents(f);
            f.delete();
        }
    }
}
