package com.taldatec.sdk.listener;

/** 获取精品列表的回调接口 */
public interface LKFetchBoutiqueListener extends LKBaseListener {
}
