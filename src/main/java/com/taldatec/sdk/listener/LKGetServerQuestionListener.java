package com.taldatec.sdk.listener;

/** 获取游戏配置的常见问题的回调接口 */
public interface LKGetServerQuestionListener extends LKBaseListener {
}
