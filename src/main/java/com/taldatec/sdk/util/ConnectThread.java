/*
 * Sends one HTTP POST on its own thread and reports the result to an LKBaseListener. The
 * constructor stores a tag, URL and listener. run() fetches the body through createHttpRequest,
 * which yields "{}" on any failure, and then judges the body according to the tag. Callbacks
 * therefore arrive on this worker thread, not the UI thread.
 */
package com.taldatec.sdk.util;

import android.util.Log;

import com.taldatec.sdk.listener.LKBaseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** 
 * 在后台线程中发送请求并把结果回调给监听器
*/ 
public class ConnectThread extends Thread {
	private final static String TAG = "lksdk/http";
	private String mTag = "";
	private String mUrl = "";
	private LKBaseListener mListener;
	
	public ConnectThread(String tag, String url, LKBaseListener listener){
		mTag = tag;
		mUrl = url;
		mListener = listener;
	}
	public void run(){
		try {
			// Question and user-info-save requests succeed only when the body parses as JSON with
			// resultCode 1, and they pass the raw body to onSuccess; anything else gives -202.
			if(mTag.equals(ConnectContent.ACTION_GET_QUESTION)){
				URL url = new URL(mUrl);
				String jsonString = createHttpRequest(url);
				JSONObject json = new JSONObject(jsonString);
				if(!jsonString.equals("{}")){
					if(json.optInt("resultCode") == 1){
						mListener.onSuccess(jsonString);
					}else{
						mListener.onFailed(-202);
					}
				}else{
					mListener.onFailed(-202);
				}
			}else if(mTag.equals(ConnectContent.ACTION_SEND_USER_INFOR)){
				URL url = new URL(mUrl);
				String jsonString = createHttpRequest(url);
				JSONObject json = new JSONObject(jsonString);
				if(!jsonString.equals("{}")){
					if(json.optInt("resultCode") == 1){
						mListener.onSuccess(jsonString);
					}else{
						mListener.onFailed(-202);
					}
				}else{
					mListener.onFailed(-202);
				}
			}else if(mTag.equals(ConnectContent.ACTION_GET_USER_INFOR)){
				URL url = new URL(mUrl);
				String jsonString = createHttpRequest(url);
				if(!jsonString.equals("{}")){
					mListener.onSuccess(jsonString);
				}else{
					mListener.onFailed(-202);
				}
			}else{
				URL url = new URL(mUrl);
				String jsonString = createHttpRequest(url);
				Log.d(TAG, "msg:"+jsonString);
				JSONObject json = new JSONObject(jsonString);
				// A missing resultCode defaults to -1 and is passed to onFailed unchanged; on
				// success the body is dropped and onSuccess gets an empty string.
				int resuleCode = json.optInt("resultCode",-1);
				if(resuleCode == 1){
					mListener.onSuccess("");
				}else{
					mListener.onFailed(resuleCode);
				}
			}
			
		} catch (Exception e) {
			// Bad URLs and malformed JSON all report -202. A null listener makes the calls above
			// throw, which lands here and then skips the callback.
			if(mListener != null){
				mListener.onFailed(-202);
			}
		}
	}
	
	private static String createHttpRequest(URL url) {
		ByteArrayOutputStream baos = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		// Stays "{}" unless the whole body is read, which is why callers treat "{}" as failure.
		String ret = "{}";
		try {
			// 设置URL连接
			conn = (HttpURLConnection) url.openConnection();
			// Connecting is bounded to 10 s and each read to 7 s; a timeout is caught below and
			// "{}" is returned.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(7000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("contentType", "utf-8");
			conn.setRequestProperty("Content-length", "1");
			conn.setRequestProperty("HOST", "sdkapi.example");
			conn.connect();
			Log.i(TAG, "conn.getResponseCode(): " + conn.getResponseCode());
			Log.i(TAG, "conn.getContent(): " + conn.getContent());
			Log.i(TAG, "getHeader: " + conn.getHeaderFields());
			Log.i(TAG, "conn.getResponseMessage(): " + conn.getResponseMessage());
			Log.i(TAG, "conn.getHeaderFields(): " + conn.getHeaderFields());
			Log.i(TAG, "conn.getContentLength(): " + conn.getContentLength());
			// 获取数据
			is = conn.getInputStream();
			// 将所有数据读为字节数组，最后将整个数组转换为字符串
			baos = new ByteArrayOutputStream();
            int ch;
            // Reads one byte at a time until end of stream; the bytes are then decoded with the
            // platform default charset.
            while ((ch = is.read()) != -1) {
                baos.write(ch);
            }
            byte[] data = baos.toByteArray();
			ret = new String(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null)
					baos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			if (conn != null)
				conn.disconnect();
		}
		return ret;
	}
}
