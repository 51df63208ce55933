/*
 * Shows the splash layout as a full-screen dialog with no title; because the back key cannot close
 * it, the caller must dismiss it.
 */
package com.taldatec.sdk.ui;

import android.app.Activity;
import android.app.Dialog;

import com.taldatec.sdk.util.ResourceManager;

/**
 * 启动闪屏，全屏显示 lk_sdk_splash_layout
 */
public class SplashPage extends Dialog {

	public SplashPage(Activity activity) {
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		setCancelable(false);
		setContentView(ResourceManager.splash_page);
	}
}
