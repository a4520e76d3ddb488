/*
 * Stand-in for AndBase's AbOnListViewListener (AndBase is served by no registry): what an
 * AbPullListView calls on a refresh and on a load-more.
 */
package com.ab.view.listener;

public interface AbOnListViewListener {

	void onRefresh();

	void onLoadMore();
}
