/*
 * Hosts two list fragments in a ViewPager under two text tabs, with a thin indicator bar beneath
 * them that TranslateAnimation moves. Tab clicks, page scrolls and scroll-idle events all
 * reposition the bar at page index times half the screen width. The tabflag field marks that a tab
 * click, not a swipe, started the change, so the scroll callback recolors the tabs. A search icon
 * opens SearchEventActivity.
 */
package com.briverex.dxalzwt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.fragment.HomeApplyListEventFragment;
import com.briverex.dxalzwt.fragment.HomeApplyListProvinceFragment;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 办事易
 */
public class ApplyActivity extends FragmentActivity {

	ViewPager vp = null;
	TextView tvtab = null;
	TextView tab1, tab2;
	List<Fragment> list = new ArrayList<Fragment>();
	/**
	 * Screen width in pixels, set in onCreate; each tab and the indicator are x / 2 wide.
	 */
	int x = 0;
	/**
	 * Page index at the moment a tab was clicked, used as the start of the indicator slide.
	 */
	int start = 0;
	HomeApplyListEventFragment pufragment = null;
	HomeApplyListProvinceFragment prfragment = null;
	/**
	 * True from a tab click until the pager goes idle.
	 */
	boolean tabflag = false;
	private ImageView iv_search;

	public ApplyActivity() {
		super();
		pufragment = new HomeApplyListEventFragment();
		prfragment = new HomeApplyListProvinceFragment();
		// The order fixes the pages: index 0 is the province list under tab1, and index 1 is the
		// event list under tab2.
		list.add(prfragment);
		list.add(pufragment);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply);
		// Adds this activity to the shared static list held by CloseApplyActivity.
		CloseApplyActivity.closeApplyActivitys.add(this);
		iv_search = findViewById(R.id.apply_search);
		vp = findViewById(R.id.apply_viewPager);
		tvtab = findViewById(R.id.tvtag);
		tab1 = findViewById(R.id.tab1);
		tab2 = findViewById(R.id.tab2);
		iv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(CommonUtils.isFastDoubleClick()){
					return;
				}
				Intent intent = new Intent(ApplyActivity.this, SearchEventActivity.class);
				startActivity(intent);
			}
		});
		x = getWindowManager().getDefaultDisplay().getWidth();
		// The indicator is half the screen wide and 4 pixels tall.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(x / 2, 4);
		tvtab.setLayoutParams(params);
		TabListener tablistener = new TabListener();
		tab1.setOnClickListener(tablistener);
		tab2.setOnClickListener(tablistener);
		tab1.setTextColor(Color.parseColor("#2196f3"));
		FragmentManager fm = getSupportFragmentManager();
		VpAdapter adapter = new VpAdapter(fm);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (arg2 <= 0 || tabflag == true) {
					// Resolves the tab view by adding the page index to R.id.tab1, so page 1 needs
					// tab2's id to equal tab1's id plus one.
					TextView tv = findViewById(arg0 + R.id.tab1);
					clearcolor();
					tv.setTextColor(Color.parseColor("#2196f3"));
				} else {
					// Start and end are equal, so the bar jumps rather than slides: on a
					// 1080-pixel screen, page 0 with a 400-pixel offset places it at 0 + 400 / 2 =
					// 200.
					TranslateAnimation ani = new TranslateAnimation(arg0
							* (x / 2) + arg2 / 2, (arg0) * (x / 2) + arg2 / 2,
							0, 0);
					ani.setFillAfter(true);
					ani.setDuration(1000);
					tvtab.startAnimation(ani);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// State 0 is idle: snap the bar onto the current page and end tab-click mode.
				if (arg0 == 0) {
					int i = vp.getCurrentItem();
					TranslateAnimation ani = new TranslateAnimation(i * (x / 2),
							i * (x / 2), 0, 0);
					ani.setFillAfter(true);
					tvtab.startAnimation(ani);
					tabflag = false;
				}
			}
		});
	}

	class VpAdapter extends FragmentPagerAdapter {

		public VpAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class TabListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			start = vp.getCurrentItem();
			tabflag = true;
			switch (v.getId()) {
			case R.id.tab1:
				vp.setCurrentItem(0);
				break;
			case R.id.tab2:
				vp.setCurrentItem(1);
				break;
			}
			int i = vp.getCurrentItem();
			// Slides from the old page to the new one; going from tab1 to tab2 on a 1080-pixel
			// screen moves the bar from 0 to 540 in 200 ms.
			TranslateAnimation ani = new TranslateAnimation(start * (x / 2), i
					* (x / 2), 0, 0);
			ani.setFillAfter(true);
			ani.setDuration(200);
			tvtab.startAnimation(ani);
		}
	}

	public void clearcolor() {
		tab1.setTextColor(Color.parseColor("#4c4c4c"));
		tab2.setTextColor(Color.parseColor("#4c4c4c"));
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onResume() {
		// Reapplies the bar position with a zero-length animation so the bar sits under the
		// current page when the screen resumes.
		int i = vp.getCurrentItem();
		TranslateAnimation ani = new TranslateAnimation(i * (x / 2), i
				* (x / 2), 0, 0);
		ani.setFillAfter(true);
		ani.setDuration(0);
		tvtab.startAnimation(ani);
		super.onResume();
	}

	protected void onCreateView(Bundle savedInstanceState) {

	}

}
