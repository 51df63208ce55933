/*
 * A RelativeLayout that watches every touch passing through it without stopping it. Once a
 * listener is set, each event is fed to a GestureDetector for taps, scrolls and flings. The view
 * also reports the offset from the down point on each move and on up or cancel. Events then
 * continue to the children as usual, so their clicks still work.
 */
package com.taldatec.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 支付内容容器：观察经过它的触摸，报告手势以及相对按下点的位移，不影响子视图的点击
 */
public class GestureView extends RelativeLayout {

	/**
	 * Redeclares the detector callbacks as abstract so that every implementation must handle each
	 * of them, in addition to the two offset callbacks.
	 */
	public static abstract class GestureListener extends GestureDetector.SimpleOnGestureListener {
		public abstract boolean onDown(MotionEvent e);

		public abstract void onLongPress(MotionEvent e);

		public abstract boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

		public abstract boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

		public abstract boolean onSingleTapUp(MotionEvent e);

		public abstract boolean onDoubleTap(MotionEvent e);

		/** 移动中，相对按下点的位移 */
		public abstract void onMove(float offsetX, float offsetY);

		/** 抬起或取消，相对按下点的位移 */
		public abstract void onFinish(float offsetX, float offsetY);
	}

	private GestureListener mListener;
	private GestureDetector mDetector;
	private float mDownX;
	private float mDownY;

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureListener(GestureListener listener) {
		mListener = listener;
		// mDetector is non-null exactly when mListener is, which dispatchTouchEvent relies on.
		mDetector = listener == null ? null : new GestureDetector(getContext(), listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mListener != null) {
			mDetector.onTouchEvent(ev);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Offsets use the first pointer: a down at (100, 200) followed by a move to (130,
				// 180) reports (30, -20).
				mListener.onMove(ev.getX() - mDownX, ev.getY() - mDownY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mListener.onFinish(ev.getX() - mDownX, ev.getY() - mDownY);
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 有监听时接住整段触摸，才能收到移动和抬起
		return mListener != null || super.onTouchEvent(event);
	}
}
