/*
 * Gives the device's ANDROID_ID and builds the MD5 order token that the pay views Base64-encode
 * and send as their key parameter.
 */
package com.lk.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.content.Context;
import android.provider.Settings;

import com.taldatec.sdk.platform.LkAppInfor;

/**
 * 设备标识和请求令牌
 */
public class Utils {

	/**
	 * 设备标识(ANDROID_ID)
	 */
	public static String id(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 订单令牌: appId, 时间和appKey的MD5
	 */
	public static byte[] orderToken(Context context, String appId, String time) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashes appId, time and the app key back to back with no separator, each through
			// getBytes() in the platform default charset, and returns the raw 16-byte digest.
			md.update(appId.getBytes());
			md.update(time.getBytes());
			md.update(LkAppInfor.getInstance().getmAppKey().getBytes());
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to support MD5, so this branch is not expected to
			// run.
			throw new RuntimeException(e);
		}
	}
}
