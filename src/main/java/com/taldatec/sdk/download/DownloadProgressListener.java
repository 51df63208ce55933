/*
 * Callback that reports a download size together with a state code.
 */
package com.taldatec.sdk.download;

/**
 * 文件下载监听 
 */ 
public interface DownloadProgressListener { 
	 
	public void onDownloadSize(int size, int state); 
}
