/*
 * Inflates the second guide page from guide_c and has no behaviour of its own. The false flag
 * leaves attaching the view to the fragment system.
 */
package com.briverex.dxalzwt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briverex.dxalzwt.R;

/**
 * 引导页第二页
 */
public class GuideCFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_c, container, false);
	}
}
