package com.taldatec.sdk.listener;

/** 登录的回调接口 */
public interface LKLoginListener extends LKBaseListener {
}
