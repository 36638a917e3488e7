package com.briverex.dxalzwt.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 头部一个（位置 0，条目从位置 1 开始），尾部一个；头尾都不可选，点击不会传给 OnItemClickListener。
 * 头部拉开超过刷新高度后松手调用 onRefresh，直到 stopRefresh；
 * 滑到最后一条停下或点击尾部“加载更多”时调用 onLoadMore，stopLoadMore 结束加载。
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener {

	/** 手指移动的距离与头部拉开的距离之比 */
	private static final float PULL_RATIO = 2f;

	private final TextView mHeaderText;
	private final TextView mFooterText;
	/** 松手即刷新的头部高度，刷新中头部停在这个高度 */
	private final int mRefreshHeight;

	private DragListViewListener mListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshing;
	private String mRefreshTime;
	private float mLastY = -1;
	private boolean mPulling;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRefreshHeight = (int) (60 * density);
		int padding = (int) (12 * density);

		// 头部：文字高度随下拉变化，平时为 0
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setTextColor(Color.DKGRAY);
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		// 尾部：点击即加载更多
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setTextColor(Color.DKGRAY);
		mFooterText.setPadding(padding, padding, padding, padding);
		mFooterText.setText("加载更多");
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		setOnScrollListener(this);
		updateHeaderText();
	}

	public void setDragListViewListener(DragListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!enable && !mRefreshing) {
			setHeaderHeight(0);
		}
	}

	/** 关闭后尾部隐藏，不再加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 头部显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mRefreshTime = time;
		updateHeaderText();
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
		updateHeaderText();
	}

	public void stopLoadMore() {
		mFooterText.setText("加载更多");
	}

	private void startLoadMore() {
		if (!mPullLoadEnable) {
			return;
		}
		mFooterText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		mHeaderText.getLayoutParams().height = Math.max(0, height);
		mHeaderText.requestLayout();
		updateHeaderText();
	}

	private void updateHeaderText() {
		String state;
		if (mRefreshing) {
			state = "正在刷新...";
		} else if (getHeaderHeight() > mRefreshHeight) {
			state = "松开刷新";
		} else {
			state = "下拉刷新";
		}
		mHeaderText.setText(mRefreshTime == null ? state : state + "\n上次更新：" + mRefreshTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastY;
			mLastY = ev.getY();
			// 列表在顶部时下拉（或头部已拉开时上推）改变头部高度，不滚动列表
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				mPulling = true;
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPulling) {
				mPulling = false;
				if (getHeaderHeight() > mRefreshHeight) {
					mRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				// 下拉的手势不算点击条目
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停下时最后一条（尾部）露出来了
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
