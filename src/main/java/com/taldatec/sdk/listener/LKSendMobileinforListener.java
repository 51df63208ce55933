package com.taldatec.sdk.listener;

/** 发送手机信息的回调接口 */
public interface LKSendMobileinforListener extends LKBaseListener {
}
