/*
 * Shows four fragment pages under a tab bar, with an indicator one quarter of the screen wide
 * sliding beneath the tabs. The constructor creates the pages and adds them to list, and VpAdapter
 * serves them by position. The indicator is moved from three places: drag offsets in
 * onPageScrolled, settling in onPageScrollStateChanged, and tab clicks in TabListener. tabflag
 * tells the scroll callback that a tab click started the move. A tab click also calls loadDate on
 * its fragment before switching page.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.fragment.SPGSBPZFragment;
import com.briverex.dxalzwt.fragment.SPGSGSZFragment;
import com.briverex.dxalzwt.fragment.SPGSYCXFragment;
import com.briverex.dxalzwt.fragment.SPGSYPZFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批公示
 *
 */
public class SPGSActivity extends FragmentActivity {
    private ViewPager vp;
    private TextView tvtab;
    private TextView tab1;
    private TextView tab2;
    private TextView tab3;
    private TextView tab4;

    /**
     * Page order fixes tab order: positions 0 to 3 match tab1 to tab4.
     */
    List<Fragment> list = new ArrayList<>();
    int screenWidth = 0;
    /**
     * Page index at the moment a tab was clicked, used as the start of the indicator's slide.
     */
    int start = 0;
    /**
     * True from a tab click until the pager goes idle; while true, onPageScrolled recolours tabs
     * instead of following the drag.
     */
    boolean tabflag = false;
    SPGSYPZFragment spgsypzFragment = null;
    SPGSBPZFragment spgsbpzFragment = null;
    SPGSGSZFragment spgsgszFragment = null;
    SPGSYCXFragment spgsycxFragment = null;

    public SPGSActivity() {


        spgsypzFragment = new SPGSYPZFragment();
        spgsbpzFragment = new SPGSBPZFragment();
        spgsgszFragment = new SPGSGSZFragment();
        spgsycxFragment = new SPGSYCXFragment();
        // Only the first page starts loading here, before onCreate runs; the other pages load when
        // their tab is clicked.
        spgsypzFragment.loadDate();
        list.add(spgsypzFragment);
        list.add(spgsbpzFragment);
        list.add(spgsgszFragment);
        list.add(spgsycxFragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spgs);
        vp = findViewById(R.id.spgs_viewpager);// 视图翻页对象
        tvtab = findViewById(R.id.spgs_tv_tag);// 页卡指示条
        // screenWidth is in pixels. The indicator is a quarter of it and 2 pixels tall,
        // e.g. 1080 gives 270.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 4, 2);
        tvtab.setLayoutParams(params);

        // 页卡1、2、3、4标签
        tab1 = findViewById(R.id.spgs_tv_tab1);
        tab2 = findViewById(R.id.spgs_tv_tab2);
        tab3 = findViewById(R.id.spgs_tv_tab3);
        tab4 = findViewById(R.id.spgs_tv_tab4);

        //初始化监听事件
        TabListener tabListener = new TabListener();
        tab1.setOnClickListener(tabListener);
        tab2.setOnClickListener(tabListener);
        tab3.setOnClickListener(tabListener);
        tab4.setOnClickListener(tabListener);

        // Page 0 starts highlighted in blue; the other tabs keep their layout colour.
        tab1.setTextColor(Color.parseColor("#2196f3"));

        FragmentManager fm = getSupportFragmentManager();
        vp.setAdapter(new VpAdapter(fm));

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
                // State 0 is idle. The start and end positions are equal, so the indicator snaps
                // to index quarters, e.g. width 1080 and index 2 give 540. Tab-click mode then
                // ends.
                if (arg0 == 0) {
                    int index = vp.getCurrentItem();
                    TranslateAnimation animation = new TranslateAnimation(screenWidth
                            / 4 * index, index * (screenWidth / 4), 0, 0);
                    animation.setFillAfter(true);
                    tvtab.startAnimation(animation);
                    tabflag = false;
                }


            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                int item = vp.getCurrentItem();
                // arg0 is the left page and arg2 the offset in pixels. During a drag, the
                // indicator sits at arg0 quarters plus a quarter of the offset: width 1080, arg0 1
                // and offset 540 give 270 + 135 = 405.
                if (arg2 > 0 && tabflag == false) {
                    TranslateAnimation mAnimation = new TranslateAnimation(screenWidth / 4
                            * arg0 + arg2 / 4, arg0 * (screenWidth / 4) + arg2 / 4, 0, 0);
                    mAnimation.setFillAfter(true);// true表示图片停在动画结束位置
                    mAnimation.setDuration(1000);
                    tvtab.startAnimation(mAnimation);
                } else {
                    // At rest, or during a scroll started by a tab click, all tabs are reset and
                    // the tab at arg0 turns blue.
                    TextView tv = new TextView[] { tab1, tab2, tab3, tab4 }[arg0];
                    clearcolor();
                    tv.setTextColor(Color.parseColor("#2196f3"));

                }
            }

            @Override
            public void onPageSelected(int arg0) {
            }
        });

    }

    /**
     * Handles all four tab labels: it loads the clicked page's data, switches page and slides the
     * indicator from the old page to the new one.
     */
    class TabListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Recorded before switching so that the slide starts from the previously shown tab.
            start = vp.getCurrentItem();
            tabflag = true;
            switch (v.getId()) {
                case R.id.spgs_tv_tab1:
                    spgsypzFragment.loadDate();
                    vp.setCurrentItem(0);

                    break;

                case R.id.spgs_tv_tab2:
                    spgsbpzFragment.loadDate();
                    vp.setCurrentItem(1);
                    break;
                case R.id.spgs_tv_tab3:
                    spgsgszFragment.loadDate();
                    vp.setCurrentItem(2);

                    break;
                case R.id.spgs_tv_tab4:
                    spgsycxFragment.loadDate();
                    vp.setCurrentItem(3);

                    break;
                default:
                    break;
            }

            int index = vp.getCurrentItem();
            // For example, with width 1080, moving from tab 0 to tab 3 slides from 0 to 810 over
            // 200 ms.
            TranslateAnimation animation = new TranslateAnimation(start
                    * (screenWidth / 4), index * (screenWidth / 4), 0, 0);
            animation.setFillAfter(true); // True:图片停在动画结束位置
            animation.setDuration(200);

            tvtab.startAnimation(animation);

        }

    }


    protected void onCreateView(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {

        // A zero-duration animation puts the indicator back at the current page's quarter; vp is
        // set in onCreate, which runs before onResume.
        int index = vp.getCurrentItem();
        TranslateAnimation animation = new TranslateAnimation(screenWidth / 4 * index,
                index * (screenWidth / 4), 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(0);
        tvtab.startAnimation(animation);

        super.onResume();
    }

    /**
     * Hands the pager the same fragment instances that the constructor built, so getCount is
     * always 4.
     */
    class VpAdapter extends FragmentPagerAdapter {

        public VpAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int postion) {
            return list.get(postion);
        }

        @Override
        public int getCount() {
            return list.size();
        }


    }

    /**
     * Resets all four tabs to black; callers then colour the selected one.
     */
    public void clearcolor() {
        tab1.setTextColor(Color.parseColor("#000000"));
        tab2.setTextColor(Color.parseColor("#000000"));
        tab3.setTextColor(Color.parseColor("#000000"));
        tab4.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * Takes a View so it fits the click-handler signature; it closes this screen.
     */
    public void back(View v) {
        finish();
    }

    public void search(View v) {
        Intent intent = new Intent(SPGSActivity.this, SearchSPGSActivity.class);
        startActivity(intent);
    }


}
