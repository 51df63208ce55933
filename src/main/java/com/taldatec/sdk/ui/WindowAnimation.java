/*
 * Over 250 ms, each frame passes the interpolated progress (from 0 to 1) and the fixed start value
 * to the callback, which must not be null.
 */
package com.taldatec.sdk.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 把动画进度交给回调，由回调自己移动窗口
 */
public class WindowAnimation extends Animation {

	public interface AnimationCallback {
		void callback(float ratio, int start);
	}

	private AnimationCallback mCallback;
	private int mStart;

	public WindowAnimation(AnimationCallback callback, int start) {
		mCallback = callback;
		mStart = start;
		setDuration(250);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// t is not changed, so the view running this animation is not transformed itself.
		mCallback.callback(interpolatedTime, mStart);
	}
}
