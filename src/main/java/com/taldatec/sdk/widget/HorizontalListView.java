/*
 * Lays out every adapter item side by side in one horizontal LinearLayout inside a scroll view,
 * without recycling views. A data-set observer rebuilds all children on any change, and the two
 * scroll methods move one item at a time using the children's left edges.
 */
package com.taldatec.sdk.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向排列适配器中所有项目的列表
 */
public class HorizontalListView extends HorizontalScrollView {
	private LinearLayout mContainer;
	private ListAdapter mAdapter;

	/**
	 * A change and an invalidation both trigger the same full rebuild.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Stops listening to the old adapter so its later changes no longer rebuild this list.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillItems();
	}

	private void fillItems() {
		mContainer.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// convertView is always null, so every item view is created anew on each rebuild.
			mContainer.addView(mAdapter.getView(i, null, mContainer),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** 滚动到当前第一个可见项目之后的一项 */
	public void scrollToNext() {
		int x = getScrollX();
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			View child = mContainer.getChildAt(i);
			// With 100 px items and scrollX at 150, the left edges are 0, 100 and 200, so it
			// scrolls to 200; at scrollX 100 it also picks 200. smoothScrollTo clamps to the
			// scroll range, and beyond the last edge nothing happens.
			if (child.getLeft() > x) {
				smoothScrollTo(child.getLeft(), 0);
				return;
			}
		}
	}

	/** 滚动到当前第一个可见项目之前的一项 */
	public void scrollToPrevious() {
		int x = getScrollX();
		for (int i = mContainer.getChildCount() - 1; i >= 0; i--) {
			View child = mContainer.getChildAt(i);
			// With 100 px items, scrollX 150 goes to 100, scrollX 100 goes to 0, and at 0 nothing
			// happens.
			if (child.getLeft() < x) {
				smoothScrollTo(child.getLeft(), 0);
				return;
			}
		}
	}
}
