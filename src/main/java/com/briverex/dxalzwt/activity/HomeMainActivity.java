/*
 * Hosts a screen with four bottom tabs, each showing one of four fragments in a single container.
 * Each tap hides the current fragment, shows the chosen one, and restyles all four tabs so that
 * only the chosen tab has its pressed icon and blue text. onCreate must finish before any tap
 * arrives, because changeFragment relies on fragmentManager and topFragment. topFragment is the
 * state shared between those calls: it starts as the home fragment and each tab switch replaces
 * it. On API 23 and later the screen also asks for camera and external-storage permission when it
 * is created.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.fragment.HomeSearchNoAndNameFragment;
import com.briverex.dxalzwt.fragment.MoreFragment;
import com.briverex.dxalzwt.fragment.MyInfoFragment;
import com.briverex.dxalzwt.fragment.ZhuYeFragment;
import com.briverex.dxalzwt.util.ActivityUtil;

/**
 * Serves as the click listener for all four tab views, so onClick's switch is the only place that
 * ties a tab to its fragment.
 */
@SuppressLint({ "ResourceAsColor", "ResourceAsColor" }) public class HomeMainActivity extends FragmentActivity implements View.OnClickListener {
	// Bound in init to tv_tab0, tv_tab1, tv_tab3 and tv_tab4; each shows its icon as a top
	// compound drawable.
	private TextView tv_zhuye,tv_search,tv_myInfo,tv_more;
	private Drawable topDrawable;//上方图标
	private Drawable topDrawable1;
	private Drawable topDrawable3;
	private Drawable topDrawable4;
	private ZhuYeFragment zhuYeFragment;
	private FragmentManager fragmentManager;
	// The fragment now visible in the container. changeFragment hides it before showing the next
	// one, so it must hold one of the four added fragments once onCreate has run.
	private Fragment topFragment;
	private String name;
	private HomeSearchNoAndNameFragment searchNoAndNameFragment;
	private MyInfoFragment myInfoFragment;
	private MoreFragment moreFragment;
	protected void onCreate(Bundle savedInstanceState) {
		// The saved fragments are not restored: the four tabs below are added anew on every create.
		super.onCreate(null);
		setContentView(R.layout.home_main);
		//用于请求用户授予权限
		if (Build.VERSION.SDK_INT >= 23) {
			// 104 is the request code the permission result will carry; the request is made on
			// every create, not only the first.
			requestPermissions(new String[] { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" }, 104);
		}
		ActivityUtil.activities.add(HomeMainActivity.this);
		init();
		if(savedInstanceState!=null){
			name = getIntent().getStringExtra("username");			
		}
		ActivityUtil.activities.add(this);//添加进界面容器用于管理
		// These calls need init to have run after setContentView, otherwise the tab fields are
		// still null.
		tv_zhuye.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		tv_myInfo.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
		zhuYeFragment = new ZhuYeFragment();
		searchNoAndNameFragment = new HomeSearchNoAndNameFragment();
		myInfoFragment = new MyInfoFragment();
		moreFragment = new MoreFragment();
		// All four fragments go into the same container in one transaction, so their views are
		// stacked and every one of them is visible until the next transaction hides three.
		fragmentManager.beginTransaction().add(R.id.ll_home_main, myInfoFragment).add(R.id.ll_home_main,moreFragment).add(R.id.ll_home_main, zhuYeFragment).add(R.id.ll_home_main, searchNoAndNameFragment).commit();
		// Matches the one fragment left visible by the hide transaction below, so the first tap
		// hides the home fragment.
		topFragment = zhuYeFragment;
		fragmentManager.beginTransaction().addToBackStack(null);
		// Committed after the add transaction, and commits run in order, so these hides find the
		// fragments already added and leave only the home fragment showing.
		fragmentManager.beginTransaction().hide(searchNoAndNameFragment).hide(moreFragment).hide(myInfoFragment).commit();
	}
	private void init() {
		tv_zhuye = findViewById(R.id.tv_tab0);
		tv_search = findViewById(R.id.tv_tab1);
		tv_myInfo = findViewById(R.id.tv_tab3);
		tv_more = findViewById(R.id.tv_tab4);
	}
	@Override
	public void onClick(View v) {
		// Every case follows the same pattern. For example, tapping tv_tab3 shows myInfoFragment,
		// gives tv_myInfo the icon_bottom_04_pressed icon and #2196f3 text, and resets the other
		// three tabs to their plain icons and #ff999999.
		switch (v.getId()) {
		case R.id.tv_tab0:					
			changeFragment(zhuYeFragment);
				topDrawable = getResources().getDrawable(R.drawable.icon_bottom_01_pressed);
				// setCompoundDrawables draws a drawable only within the bounds it already has, so
				// each icon is sized to its intrinsic minimum before it is attached.
				topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
				tv_zhuye.setCompoundDrawables(null, topDrawable, null, null);
				tv_zhuye.setTextColor(Color.parseColor("#2196f3"));
				topDrawable1 = getResources().getDrawable(R.drawable.icon_bottom_03);
				topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(), topDrawable1.getMinimumHeight());
				tv_search.setCompoundDrawables(null, topDrawable1, null, null);
				tv_search.setTextColor(Color.parseColor("#ff999999"));
				topDrawable3 = getResources().getDrawable(R.drawable.icon_bottom_04);
				topDrawable3.setBounds(0, 0, topDrawable3.getMinimumWidth(), topDrawable3.getMinimumHeight());
				tv_myInfo.setCompoundDrawables(null, topDrawable3, null, null);//设置图标在文字的哪个方向；
				tv_myInfo.setTextColor(Color.parseColor("#ff999999"));
				topDrawable4 = getResources().getDrawable(R.drawable.icon_bootom_05);
				topDrawable4.setBounds(0, 0, topDrawable4.getMinimumWidth(), topDrawable4.getMinimumHeight());
				tv_more.setCompoundDrawables(null, topDrawable4, null, null);
				tv_more.setTextColor(Color.parseColor("#ff999999"));
			break;

		case R.id.tv_tab1:
			changeFragment(searchNoAndNameFragment);
				Drawable drawable3 = getResources().getDrawable(R.drawable.icon_bottom_03_pressed);
				drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
				tv_search.setCompoundDrawables(null, drawable3, null, null);
				tv_search.setTextColor(Color.parseColor("#2196f3"));
				topDrawable = getResources().getDrawable(R.drawable.icon_bottom_01);
				topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
				tv_zhuye.setCompoundDrawables(null, topDrawable, null, null);
				tv_zhuye.setTextColor(Color.parseColor("#ff999999"));
				topDrawable3 = getResources().getDrawable(R.drawable.icon_bottom_04);
				topDrawable3.setBounds(0, 0, topDrawable3.getMinimumWidth(), topDrawable3.getMinimumHeight());
				tv_myInfo.setCompoundDrawables(null, topDrawable3, null, null);
				tv_myInfo.setTextColor(Color.parseColor("#ff999999"));
				topDrawable4 = getResources().getDrawable(R.drawable.icon_bootom_05);
				topDrawable4.setBounds(0, 0, topDrawable4.getMinimumWidth(), topDrawable4.getMinimumHeight());
				tv_more.setCompoundDrawables(null, topDrawable4, null, null);
				tv_more.setTextColor(Color.parseColor("#ff999999"));
			break;

		case R.id.tv_tab3:
			 changeFragment(myInfoFragment);
				Drawable drawable4 = getResources().getDrawable(R.drawable.icon_bottom_04_pressed);
				drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
				tv_myInfo.setCompoundDrawables(null, drawable4, null, null);
				tv_myInfo.setTextColor(Color.parseColor("#2196f3"));
				topDrawable = getResources().getDrawable(R.drawable.icon_bottom_01);
				topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
				tv_zhuye.setCompoundDrawables(null, topDrawable, null, null);
				tv_zhuye.setTextColor(Color.parseColor("#ff999999"));
				Drawable drawable1 = getResources().getDrawable(R.drawable.icon_bottom_03);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				tv_search.setCompoundDrawables(null, drawable1, null, null);
				tv_search.setTextColor(Color.parseColor("#ff999999"));
				topDrawable4 = getResources().getDrawable(R.drawable.icon_bootom_05);
				topDrawable4.setBounds(0, 0, topDrawable4.getMinimumWidth(), topDrawable4.getMinimumHeight());
				tv_more.setCompoundDrawables(null, topDrawable4, null, null);
				tv_more.setTextColor(Color.parseColor("#ff999999"));
			break;

		case R.id.tv_tab4:
				changeFragment(moreFragment);
				Drawable drawable5 = getResources().getDrawable(R.drawable.icon_bootom_05_pressed);
				drawable5.setBounds(0, 0, drawable5.getMinimumWidth(), drawable5.getMinimumHeight());
				tv_more.setCompoundDrawables(null, drawable5, null, null);
				tv_more.setTextColor(Color.parseColor("#2196f3"));
				topDrawable = getResources().getDrawable(R.drawable.icon_bottom_01);
				topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
				tv_zhuye.setCompoundDrawables(null, topDrawable, null, null);
				tv_zhuye.setTextColor(Color.parseColor("#ff999999"));
				Drawable drawable = getResources().getDrawable(R.drawable.icon_bottom_03);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_search.setCompoundDrawables(null, drawable, null, null);
				tv_search.setTextColor(Color.parseColor("#ff999999"));
				Drawable drawable2 = getResources().getDrawable(R.drawable.icon_bottom_04);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
				tv_myInfo.setCompoundDrawables(null, drawable2, null, null);
				tv_myInfo.setTextColor(Color.parseColor("#ff999999"));
			break;
		// Only the four tab views register this listener, so any other id falls through with no
		// change.
		default:
			break;
		}
	}

	// Hides the current fragment and shows the target in one transaction, which keeps exactly one
	// fragment visible as long as topFragment is accurate.
	public void changeFragment(Fragment targetFragment){
		fragmentManager.beginTransaction().hide(topFragment).show(targetFragment).commit();
		// Updated right after commit is scheduled, even though the transaction runs later, so a
		// fast second tap already hides the new target.
		topFragment = targetFragment;
	}
	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		// Calls super first, so the framework writes its own state before the two extra keys are
		// added.
		super.onSaveInstanceState(outstate);
		Intent intent = new Intent();	
		String pwd  = intent.getStringExtra("password");
		String name = intent.getStringExtra("username");
		outstate.putString("password", pwd);
		outstate.putString("username", name);
	}
}
