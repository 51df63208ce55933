package com.taldatec.sdk.listener;

/** 获取验证码的回调接口 */
public interface LKGetValiCodeListener extends LKBaseListener {
}
