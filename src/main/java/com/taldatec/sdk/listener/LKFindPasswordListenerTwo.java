package com.taldatec.sdk.listener;

/** 找回密码第二步的回调接口 */
public interface LKFindPasswordListenerTwo extends LKBaseListener {
}
