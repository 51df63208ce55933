/*
 * A WebView that turns on JavaScript and wide-viewport layout, exposes a bridge object to page
 * scripts under the name "Unity", and lets the page close the hosting Activity. Back presses step
 * through the page history first. This happens both in dispatchKeyEvent and in onBackKey, which
 * WrapperActivity calls. The Activity is captured in the constructors and used by the bridge.
 */
package com.taldatec.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldatec.sdk.widget.WrapperActivity;

public class WebViewWrapper extends WebView implements WrapperActivity.BackKeyListener{
	public final static String TAG = "WebViewWrapper";

	public WebViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
		init();
	}

	/**
	 * Unlike the inflation constructor, this one rejects a non-Activity context. The URL is loaded
	 * only after init(), so settings and the bridge are in place before the first page.
	 */
	public WebViewWrapper(Context context, String url) {
		super(context);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}else {
			throw new IllegalArgumentException("PayView's context must be an Activity!");
		}
		init();
		loadUrl(url);
	}

	private void init(){
		getSettings().setJavaScriptEnabled(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
		// Page script reaches MyInterface as Unity.finishActivity() and Unity.call(type); only
		// methods marked @JavascriptInterface are exposed.
		addJavascriptInterface(new MyInterface(), "Unity");
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to
		// another app.
		setWebViewClient(new WebViewClient());
	}
	/**
	 * Null when inflated with a non-Activity context; the bridge methods then do nothing.
	 */
	private Activity mActivity;

	public class MyInterface{

		@JavascriptInterface
		public void finishActivity(){
			Log.v(TAG, "Finish activity!");
			if(mActivity != null){
				mActivity.finish();
			}
		}
		@JavascriptInterface
		public void call(String type){
			Log.v(TAG, "Finish activity!" + type);
			if(type != null){
				if(type.equalsIgnoreCase("exit")){
					if(mActivity != null){
						mActivity.finish();
					}
				}
			}
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		// Only the first down event of a Back press with history is consumed; repeats and the up
		// event go to the superclass.
		if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (canGoBack()) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					goBack();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onBackKey() {
		boolean isConsumed = false;
		if(canGoBack()){
			goBack();
			isConsumed = true;
		}
		return isConsumed;
	}

}
