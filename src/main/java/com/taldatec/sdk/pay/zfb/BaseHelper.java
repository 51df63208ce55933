/*
 * Static helpers for the pay views: inflating a layout by resource name, reading and writing
 * string settings in the private lk_sdk_configuration preferences, and showing a toast or a
 * progress dialog. Resource names are resolved through ResourceManager.
 */
package com.taldatec.sdk.pay.zfb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.taldatec.sdk.util.ResourceManager;

/**
 * 界面和配置的公用方法
 */
public class BaseHelper {

	private static final String PREFERENCE_NAME = "lk_sdk_configuration";

	/**
	 * 按布局名加载界面
	 */
	public static View getView(String layoutName, Context context) {
		return LayoutInflater.from(context).inflate(ResourceManager.getResId(context, "layout", layoutName), null);
	}

	public static String getPreference(Context context, String key) {
		// Returns null when the key has never been written.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setPreference(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit() writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}

	/**
	 * 按字符串资源名显示提示
	 */
	public static void showToast(Context context, String stringName) {
		Toast.makeText(context, ResourceManager.getStringValue(context, stringName), Toast.LENGTH_SHORT).show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// ProgressDialog.show returns a dialog that is already showing; callers keep it so they
		// can dismiss it later.
		return ProgressDialog.show(context, title, message, indeterminate, cancelable, cancelListener);
	}
}
