package com.briverex.dxalzwt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.activity.ShowNewsActivity;
import com.briverex.dxalzwt.util.U;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页图片新闻轮播：取图片新闻列表，自动翻页，点击图片打开新闻内容
 */
public class SlideShowView extends FrameLayout {

	private static final int TIME_INTERVAL = 5000; // 自动翻页的间隔（毫秒）

	private ViewPager viewPager;
	private TextView tv_title;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<String> titles = new ArrayList<String>();
	private Handler handler = new Handler();

	// 定时翻到下一页
	private Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			handler.postDelayed(this, TIME_INTERVAL);
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tv_title = new TextView(context);
		tv_title.setBackgroundColor(0x88000000);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setPadding(10, 6, 10, 6);
		addView(tv_title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tv_title.setText(titles.get(position));
			}
		});
		initData();
	}

	/**
	 * 获取图片新闻：[{"url":图片地址,"content":新闻内容(HTML),"title":标题}]
	 */
	private void initData() {
		U.get(U.HOST + U.URL_NEWS_PICTURE, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONArray array = new JSONArray(responseInfo.result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						final String content = object.getString("content");
						ImageView imageView = new ImageView(getContext());
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						U.getBitmapUtils(getContext()).display(imageView, object.getString("url"));
						// 点击图片查看新闻
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getContext(), ShowNewsActivity.class);
								intent.putExtra("content", content);
								getContext().startActivity(intent);
							}
						});
						imageViews.add(imageView);
						titles.add(object.optString("title"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (imageViews.size() > 0) {
					viewPager.setAdapter(new SlideAdapter());
					tv_title.setText(titles.get(0));
					handler.postDelayed(slideTask, TIME_INTERVAL);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 停止自动翻页
		handler.removeCallbacks(slideTask);
	}

	class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
