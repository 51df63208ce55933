/*
 * Holds the SDK-wide configuration in one shared instance. init(Activity) records the activity,
 * seeds first-run flags in the lk_sdk_configuration preferences and records network and SIM state
 * into UserInforApplication, then loads feature switches. Settings come from a properties file in
 * the app's files directory when it exists and sets mode.debug=true; otherwise they come from the
 * property.cfg asset. Before init runs, every getter returns its field default.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**************************************************************
 * 此类需传入需要的参数
 * 
 **************************************************************/

public class LkAppInfor {

	private static final String TAG = "lk_sdk";
	
	public static final String SDK_VERSION = "1.0.13";

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same fields.
	 */
	private static LkAppInfor _instance = new LkAppInfor();

	private Activity mContext;
	private String mAppId = "";
	private String mAppKey = "";
	private static int DEVICE_HAD_LOGINED = 1;
	private SharedPreferences mSp;

	private boolean mPhoneRegisterPrefer = true;
	private boolean mPhoneRegisterAutoFill = false;
	private boolean mPhoneVerifyCodeAutoFill = false;
	private boolean mFloatingBarEnable = false;
	private int mFloatingBarLocation = 0;

	private boolean mUserCenterIndexEnable = false;
	private String mUserCenterIndexUrl = "";
	private boolean mUserCenterForumEnable = true;
	private String mUserCenterForumUrl = "";
	private boolean mUserCenterGamesEnable = true;

	/**
	 * Default pattern for pulling an SMS verification code: six digits that must be followed by a
	 * bracketed tag. A config value for phone.verifycode.regex replaces it.
	 */
	private String mMsgVerifyCodeRegExp = "\\d{6}(?=\\[示例网络])";

	/**
	 * 获取单例实例
	 */
	public static LkAppInfor getInstance() {
		return _instance;
	}

	/**
	 * mContext must be set first because debugInitProperties reads the files directory from it.
	 * Example: on a first run footprint reads its default 2, so auto, footprint, rember and
	 * isFirst are all written as 1. Later runs read 1 and leave them untouched.
	 */
	public void init(Activity context) {
		mContext = context;
		mSp = mContext.getSharedPreferences("lk_sdk_configuration", 0);
		SharedPreferences.Editor editor = mSp.edit();
		int footprint = mSp.getInt("footprint", 2);// 首次进入游戏 footprint 默认为2，否则为
													// 1
		if (footprint == DEVICE_HAD_LOGINED) {
			Log.i("lk_sdk_footprint", "DEVICE_HAD_LOGINED");
			editor.commit();
			getDeviceInfor();
		} else {
			editor.putInt("auto", 1);
			editor.putInt("footprint", 1);
			editor.putInt("rember", 1);
			editor.putInt("isFirst", 1);
			editor.commit();
			getDeviceInfor();
		}

		initProperties(context);
	}

	/**
	 * 初始化属性(通过读取property.cfg文件)
	 * 
	 * @param context
	 */
	private void initProperties(Context context) {

		// The debug file wins. The asset is read only when debugInitProperties returns false, so
		// the two sources are never merged.
		if (!debugInitProperties()) {
			Properties properties = new Properties();
			try {
				properties.load(context.getAssets().open("property.cfg"));
				initProperties(properties);
			} catch (IOException e) {
				// A missing or unreadable asset leaves every setting at its field default.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化属性(通过读取指定文件如果该文件存在的情况)
	 * 
	 * @return 成功初始化返回true
	 */
	private boolean debugInitProperties() {
		boolean result = false;
		File file = new File(mContext.getFilesDir(),
				"taldatec/.lk_sdk_properties");
		if (file.isFile()) {
			Properties properties = new Properties();
			try (FileInputStream is = new FileInputStream(file)) {
				properties.load(is);
				// Boolean.valueOf is true only for a case-insensitive "true". A debug file without
				// mode.debug=true is therefore ignored entirely, and the asset is used instead.
				if (Boolean.valueOf(properties.getProperty("mode.debug", "false"))) {
					initProperties(properties);
					result = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private void initProperties(Properties properties) {
		if (properties != null) {
			try {
				// Any value other than true (case-insensitive), including a typo, reads as false.
				// A missing key takes the listed default.
				mPhoneRegisterPrefer = Boolean.valueOf(properties.getProperty(
						"phone.register.prefer", "true"));
				mPhoneRegisterAutoFill = Boolean.valueOf(properties
						.getProperty("phone.register.autofill", "false"));
				mPhoneVerifyCodeAutoFill = Boolean.valueOf(properties
						.getProperty("phone.verifycode.autofill", "false"));
				mFloatingBarEnable = Boolean.valueOf(properties.getProperty(
						"floating.bar.enable", "false"));
				try {
					// A non-numeric value such as "left" throws NumberFormatException. That
					// exception is swallowed, so the location keeps its prior value (0 on a fresh
					// instance) and the later keys still load.
					mFloatingBarLocation = Integer.valueOf(properties.getProperty("floating.bar.location",
							"0"));
				} catch (NumberFormatException e) {
				}
				
				mUserCenterIndexEnable = Boolean.valueOf(properties.getProperty(
						"center.index.enable", "false"));
				// getProperty without a default yields null when the key is absent, replacing the
				// empty-string initial value; the forum URL below behaves the same way.
				mUserCenterIndexUrl = properties.getProperty(
						"center.index.url");
				mUserCenterForumEnable = Boolean.valueOf(properties.getProperty(
						"center.forum.enable", "true"));
				mUserCenterForumUrl = properties.getProperty(
						"center.forum.url");
				mUserCenterGamesEnable = Boolean.valueOf(properties.getProperty(
						"center.games.enable", "true"));
				
				// 获取并解码短信验证码正则,优先使用配置文件中的验证码正则
				String regex = properties.getProperty("phone.verifycode.regex");
				if (!TextUtils.isEmpty(regex)) {
					// The config stores the regex Base64-encoded, and flag 0 is Base64.DEFAULT. An
					// invalid encoding throws IllegalArgumentException, which is caught below. The
					// fields assigned above keep their new values and the regex stays unchanged.
					mMsgVerifyCodeRegExp = new String(Base64.decode(regex, 0));
				}

			} catch (Exception e) {
				Log.w(TAG, "读取property.properties文件错误:" + e.getMessage());
			}
		}
	}

	public boolean phoneRegisterPrefer() {
		return mPhoneRegisterPrefer;
	}

	public boolean phoneRegisterAutoFill() {
		return mPhoneRegisterAutoFill;
	}

	public boolean phoneVerifyCodeAutoFill() {
		return mPhoneVerifyCodeAutoFill;
	}

	public boolean floatingBarEnable() {
		return mFloatingBarEnable;
	}

	public int floatingBarLocation() {
		return mFloatingBarLocation;
	}
	
	public boolean userCenterIndexEnable() {
		return mUserCenterIndexEnable;
	}
	
	public String userCenterIndexUrl() {
		return mUserCenterIndexUrl;
	}
	
	public boolean userCenterForumEnable() {
		return mUserCenterForumEnable;
	}
	
	public String userCenterForumUrl() {
		return mUserCenterForumUrl;
	}
	
	public boolean userCenterGamesEnable() {
		return mUserCenterGamesEnable;
	}
	
	
	public String getSDKVersion() {
		return SDK_VERSION;
	}

	/**
	 * 获取短信验证码的正则表达式
	 * @return
	 */
	public String getMsgVerifyCodeRegex() {
		return mMsgVerifyCodeRegExp;
	}

	private void getDeviceInfor() {
		try {

			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// With no network the user only sees a hint toast, and the SIM state and phone number
			// in UserInforApplication are not updated at all.
			if (!PublicToolUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, mContext.getResources().getString(ResourceManager.lk_sdk_network_hint),
						Toast.LENGTH_SHORT).show();
			} else {
				// Any SIM state other than READY, including PIN- or PUK-locked cards, is recorded
				// as no SIM. The phone number is looked up only for a ready card.
				if (tm != null) {
					/**
					 * SIM_STATE_UNKNOWN：无法探测到SIM卡状态 SIM_STATE_ABSENT：没插SIM卡
					 * SIM_STATE_PIN_REQUIRED：加锁状态，需要PIN解锁 SIM_STATE_PUK_REQUIRED：加锁状态，需要PUK解锁
					 * SIM_STATE_NETWORK_LOCKED：加锁状态，需要NetworkPIN解锁 SIM_STATE_READY：就绪状态
					 */
					if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
						UserInforApplication.getInstance().setHadSim(false);
					} else {
						UserInforApplication.getInstance().setHadSim(true);
						UserInforApplication.getInstance().setmPhoneNumber(PublicToolUtil.getPhoneNumber(mContext));
					}

				}
			}
		} catch (Exception e) {
			// Any failure from the system service or the phone-number lookup is printed and
			// ignored, so init still goes on to load the properties.
			e.printStackTrace();
		}

	}

	public String getmAppId() {
		return mAppId;
	}

	public void setmAppId(String mAppId) {
		this.mAppId = mAppId;
	}

	public String getmAppKey() {
		return mAppKey;
	}

	public void setmAppKey(String mAppKey) {
		this.mAppKey = mAppKey;
	}

}
