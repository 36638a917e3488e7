/*
 * Presents three guide fragments, in the order B, C, D, as swipeable pages in a ViewPager.
 * onCreate fills list and then gives MyAdapter to the pager. The adapter reads that same list for
 * both the page count and each page, so list must be filled before setAdapter is called.
 */
package com.briverex.dxalzwt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.fragment.GuideBFragment;
import com.briverex.dxalzwt.fragment.GuideCFragment;
import com.briverex.dxalzwt.fragment.GuideDFragment;
import com.briverex.dxalzwt.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomActivity extends FragmentActivity {

    private List<Fragment> list = new ArrayList<Fragment>();
    private ViewPager viewPager;//activity_wel 里面提供了viewpager。
    private FragmentManager fm;
    private GuideBFragment fb;
    private GuideCFragment fc;
    private GuideDFragment fd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wel);
        ActivityUtil.activities.add(this);
        viewPager = findViewById(R.id.search_event_result_list);//viewpager已经得到
        fm = getSupportFragmentManager();//得到碎片管理者


        fb = new GuideBFragment();
        fc = new GuideCFragment();
        fd = new GuideDFragment();


        list.add(fb);//将所有的Fragment放入集合
        list.add(fc);
        list.add(fd);


        viewPager.setAdapter(new MyAdapter(fm));
    }

    /**
     * FragmentPagerAdapter keeps each fragment it has attached in the FragmentManager. It
     * therefore calls getItem only for a position whose page has no fragment yet.
     */
    class MyAdapter extends FragmentPagerAdapter {



        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
         public Fragment getItem(int position) {//得到Fragment
            return list.get(position);//返回position 位置的Fragment
         }

        @Override
         public int getCount() {
            return list.size();//得到内容的个数
         }

     }
}
