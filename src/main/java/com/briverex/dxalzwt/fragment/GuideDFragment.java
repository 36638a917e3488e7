/*
 * Last guide page: its start button records in the "config" preferences that the guide was seen,
 * then starts MainActivity and finishes the host activity, so Back does not return to the guide.
 */
package com.briverex.dxalzwt.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.activity.MainActivity;

/**
 * 引导页最后一页：记下已看过引导，再由启动页继续（未登录进入 Loading 页，已保存账号自动登录）
 */
public class GuideDFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_d, container, false);
		view.findViewById(R.id.guide_btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录已经看过引导页
				getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
						.putBoolean("wel", true).commit();
				startActivity(new Intent(getActivity(), MainActivity.class));
				getActivity().finish();
			}
		});
		return view;
	}
}
