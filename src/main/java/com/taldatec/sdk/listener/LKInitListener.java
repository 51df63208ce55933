package com.taldatec.sdk.listener;

/** 初始化的回调接口 */
public interface LKInitListener extends LKBaseListener {
}
