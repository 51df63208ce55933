package com.taldatec.sdk.listener;

/** 找回历史账号的回调接口 */
public interface LKFindHistoryAccountListener extends LKBaseListener {
}
