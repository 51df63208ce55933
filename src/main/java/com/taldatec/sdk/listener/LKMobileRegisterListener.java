package com.taldatec.sdk.listener;

/** 手机号注册的回调接口 */
public interface LKMobileRegisterListener extends LKBaseListener {
}
