package com.taldatec.sdk.listener;

/**
 * lk sdk 提供的下载监听接口
 */
public interface LKDownLoadListener extends LKBaseListener {
}
