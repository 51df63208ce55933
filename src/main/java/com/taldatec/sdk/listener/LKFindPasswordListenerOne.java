package com.taldatec.sdk.listener;

/** 找回密码第一步的回调接口 */
public interface LKFindPasswordListenerOne extends LKBaseListener {
}
