/*
 * Supplies a ListView as the refreshable child and reports reaching the end in two ways: the base
 * class's upward-swipe test, and a scroll listener that checks when scrolling stops. Both paths go
 * through the same pending-refresh guard, so one gesture yields at most one onRefresh until
 * onRefreshComplete.
 */
package com.taldatec.sdk.third.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可上拉加载更多的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This runs on the outer instance; mRefreshableView is already set by the time any
				// scrolling happens.
				if (scrollState == SCROLL_STATE_IDLE && isReadyForPullEnd()) {
					onScrolledToEnd();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = mRefreshableView;
		int count = listView.getCount();
		// An empty list is never at its end, and neither is a list whose last item is off screen.
		if (count == 0 || listView.getLastVisiblePosition() != count - 1) {
			return false;
		}
		int last = listView.getChildCount() - 1;
		// The last child must be fully shown: with a height of 800 and bottom padding of 20, its
		// bottom must be at most 780. Zero children, as before layout, gives false.
		return last >= 0 && listView.getChildAt(last).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}
