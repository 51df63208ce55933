package com.taldatec.sdk.listener;

/** 把问题提交给游戏server的回调接口 */
public interface LKSendQuestionListener extends LKBaseListener {
}
