/*
 * Stand-in for AndBase's AbPullListView (AndBase is served by no registry): a ListView with a
 * refresh header (item position 0) and a load-more footer. A click on the header asks the
 * listener to refresh, a click on the footer to load more.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;

public class AbPullListView extends ListView {

	private AbOnListViewListener mListViewListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	private boolean mHasMore = true;

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = newBar(context, "下拉刷新");
		mHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListViewListener != null) {
					mHeaderView.setText("正在刷新...");
					mListViewListener.onRefresh();
				}
			}
		});
		mFooterView = newBar(context, "加载更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListViewListener != null && mHasMore) {
					mFooterView.setText("正在加载...");
					mListViewListener.onLoadMore();
				}
			}
		});
		addHeaderView(mHeaderView, null, false);
		addFooterView(mFooterView, null, false);
	}

	private TextView newBar(Context context, String text) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setPadding(0, 20, 0, 20);
		bar.setText(text);
		return bar;
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mHeaderView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
		if (enable) {
			stopLoadMore(true);
		}
	}

	public void stopRefresh() {
		mHeaderView.setText("下拉刷新");
	}

	public void stopLoadMore(boolean more) {
		mHasMore = more;
		mFooterView.setText(more ? "加载更多" : "没有更多了");
	}
}
