package com.taldatec.sdk.listener;

/** 注销的回调接口 */
public interface LkLogoutListener extends LKBaseListener {
}
