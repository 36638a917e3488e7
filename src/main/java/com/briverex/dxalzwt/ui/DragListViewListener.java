package com.briverex.dxalzwt.ui;

/**
 * DragListView 的监听：下拉头部松手时刷新，到达尾部（滑到最后或点“加载更多”）时加载更多
 */
public interface DragListViewListener {

	void onRefresh();

	void onLoadMore();
}
