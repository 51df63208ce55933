/*
 * Adds onCancel, with a message, to the inherited success and failure callbacks.
 */
package com.taldatec.sdk.listener;

/** 支付的回调接口 */
public interface LKPayListener extends LKBaseListener {
	public void onCancel(String msg);
}
