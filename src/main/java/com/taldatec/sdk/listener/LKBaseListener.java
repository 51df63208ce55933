/*
 * Base callback pair: onSuccess with a message, onFailed with an int code.
 */
package com.taldatec.sdk.listener;

/** lk sdk 回调接口的基类 */
public interface LKBaseListener {
	public void onSuccess(String msg);

	public void onFailed(int code);
}
