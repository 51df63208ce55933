/*
 * Wraps one scrollable child in a vertical LinearLayout and tells an OnRefreshListener when the
 * user reaches the child's end. A subclass builds the child in createRefreshableView and decides
 * in isReadyForPullEnd whether the end is showing. An upward swipe caught in dispatchTouchEvent,
 * or a subclass call to onScrolledToEnd, leads to refresh. refresh fires only in PULL_FROM_END
 * mode, only with a listener set, and only while no refresh is pending; the caller must call
 * onRefreshComplete to allow the next one.
 */
package com.taldatec.sdk.third.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 包住一个可滚动视图，在其尾部上拉时通知刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	private Mode mMode = Mode.DISABLED;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing = false;
	private float mDownY;
	private int mTouchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This runs from the constructor before subclass fields are initialized, so
		// implementations must not rely on their own instance fields here.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 是否已到尾部 */
	protected abstract boolean isReadyForPullEnd();

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** 到头部或尾部时是否允许越界拉出空白 */
	public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mRefreshableView.setOverScrollMode(enabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			// dy is negative for an upward move. With a touch slop of 8 px, the finger must rise
			// more than 16 px between down and up.
			if (dy < -mTouchSlop * 2 && isReadyForPullEnd()) {
				onScrolledToEnd();
			}
			break;
		default:
			break;
		}
		// The event is always passed on, so children still scroll and click; this method only
		// observes.
		return super.dispatchTouchEvent(ev);
	}

	/** 可滚动视图到达尾部时调用 */
	protected void onScrolledToEnd() {
		if (mMode == Mode.PULL_FROM_END) {
			refresh();
		}
	}

	private void refresh() {
		if (!mRefreshing && mOnRefreshListener != null) {
			// The flag is set before the callback so that a second trigger during onRefresh is
			// ignored.
			mRefreshing = true;
			mOnRefreshListener.onRefresh(this);
		}
	}
}
