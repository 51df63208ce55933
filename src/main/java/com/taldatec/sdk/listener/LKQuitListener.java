package com.taldatec.sdk.listener;

/** 退出的回调接口 */
public interface LKQuitListener extends LKBaseListener {
}
