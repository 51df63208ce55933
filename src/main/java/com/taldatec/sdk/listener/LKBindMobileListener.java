package com.taldatec.sdk.listener;

/** 绑定手机号的回调接口 */
public interface LKBindMobileListener extends LKBaseListener {
}
