/*
 * Stateless static helpers: network and manifest checks, an asset config reader, screen size,
 * time, text and phone-number helpers, toasts, and copying one asset into private storage. Screen
 * size and orientation are stored in and read from the UserInforApplication singleton, which other
 * classes also read. Errors are logged or printed and turned into null, an empty string or a no-op
 * rather than thrown.
 */
package com.taldatec.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.taldatec.sdk.pay.zfb.PartnerConfig;

/**
 * 公用的工具方法
 */
public class PublicToolUtil {

	private static final String TAG = "lk_sdk";

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, no active network, or a network that is not yet connected all
		// count as unavailable.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 读取AndroidManifest.xml中的meta-data, 没有时返回null
	 */
	public static String getMeteDataByKey(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// Any value type is turned into text, so an integer 5 gives "5" and a boolean true
			// gives "true", which is what AntiAddiction's LK_Test check expects.
			if (metaData == null || metaData.get(key) == null) {
				return null;
			}
			return String.valueOf(metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取assets中property.cfg的配置项
	 */
	public static String getPropertiesURL(Activity activity, String key) {
		Properties properties = new Properties();
		try {
			// The file is read again on every call. If it cannot be opened, the empty Properties
			// yields null, and so does a missing key.
			InputStream is = activity.getAssets().open("property.cfg");
			properties.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties.getProperty(key);
	}

	/**
	 * 屏幕方向: 0 横屏, 1 竖屏
	 */
	public static int getScreenOritation(Context context) {
		// The context is not used; the value is -1 until a game sets it.
		return UserInforApplication.getInstance().getmScreenOrientation();
	}

	/**
	 * 保存屏幕的宽高
	 */
	public static void getDeviceScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stores the size in pixels rather than returning it, so later code can read it from the
		// singleton.
		UserInforApplication.getInstance().setmScreenWidth(dm.widthPixels);
		UserInforApplication.getInstance().setmScreenHeight(dm.heightPixels);
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 当前时间(秒)
	 */
	public static int getNowTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * 是否含有中文字符
	 */
	public static boolean isChinese(String str) {
		// True if any single character lies between U+4E00 and U+9FA5, so "abc中" is true and "abc"
		// is false.
		return Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	/**
	 * 本机号码, 去掉+86
	 */
	public static String getNativePhoneNumber(Context context) {
		String number = getPhoneNumber(context);
		// "+86123" gives "123"; a number without the prefix is kept as is, and null becomes "".
		if (number != null && number.startsWith("+86")) {
			number = number.substring(3);
		}
		return number == null ? "" : number;
	}

	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getLine1Number();
		} catch (Exception e) {
			Log.w(TAG, "no phone number: " + e.getMessage());
			return null;
		}
	}

	public static void showToast(String gravity, String text, Context context) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// Any other gravity string, including null, keeps the default toast position.
		if ("center".equals(gravity)) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}

	/**
	 * 记录用户行为, 只记录事件编号(附带的信息可能含有密码)
	 */
	public static void actionStatistic(Activity activity, int action, String info) {
		Log.i(TAG, "action: " + action);
	}

	/**
	 * 把assets中的支付宝插件拷贝到应用的files目录
	 */
	public static void copyFile(Activity activity) {
		try {
			// Only the top level of assets is listed; if the file is not there, nothing is
			// created.
			if (!Arrays.asList(activity.getAssets().list("")).contains(PartnerConfig.ALIPAY_PLUGIN_NAME)) {
				return;
			}
			// FileOutputStream replaces any earlier copy of the file.
			File file = new File(activity.getFilesDir(), PartnerConfig.ALIPAY_PLUGIN_NAME);
			InputStream is = activity.getAssets().open(PartnerConfig.ALIPAY_PLUGIN_NAME);
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
