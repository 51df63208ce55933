package com.taldatec.sdk.listener;

/** 游戏传递用户信息的回调接口 */
public interface LKSendUserinfroListener extends LKBaseListener {
}
