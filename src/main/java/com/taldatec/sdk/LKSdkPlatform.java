/*
 * Acts as the single entry point a game calls to run this SDK: initialisation, login, account
 * switching, logout, payment, user-centre screens, phone binding, quit and a floating bar. init
 * must come first, because it stores the activity and application context that most other methods
 * and both worker threads read, loads app settings, and may register an SMS receiver and create
 * the floating bar. Most user-facing flows do not finish here. They launch WrapperActivity or a
 * centre activity with a code in the intent extras and leave results to listeners held by
 * UserInforApplication. Saved accounts live in a local database through DBManager, filled from the
 * ext JSON given to init or from a server lookup whose reply a main-thread Handler writes back.
 */
package com.taldatec.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKBindMobileListener;
import com.taldatec.sdk.listener.LKInitListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.listener.LKQuitListener;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.pay.Constants;
import com.taldatec.sdk.pay.PayView;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.platform.center.LkCenterMainActivity;
import com.taldatec.sdk.platform.center.UserCenterActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.taldatec.sdk.ui.LKFloatingBar;
import com.taldatec.sdk.ui.SplashPage;
import com.taldatec.sdk.util.FunctionConfig;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.Base64;
import com.lk.sdk.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton. All state sits in instance fields, so a second init overwrites the activity,
 * context, receiver and floating bar of the first.
 */
public class LKSdkPlatform {
	/**
	 * Set only by init. loginDialog dereferences it directly, and setUserList, the handler and the
	 * worker threads pass it on, so these paths need init to have run.
	 */
	private Activity mActivity;
	/**
	 * Application context taken in init. login uses it for the network check and toasts, and
	 * getContext returns it, or null before init.
	 */
	private Context mContext;
	private DBManager mDbManager;
	/**
	 * Saved accounts as returned by queryUserBean. login and switchAccount treat index 0 as the
	 * account to offer first.
	 */
	private List<UserBean> mHistoryList;
	/**
	 * Only one listener is kept, and a later registerMsgListener call replaces it. The SMS
	 * receiver reads it at delivery time, so it may be registered before or after init.
	 */
	private LKMsgListener mMsgListener;
	private String TAG = "lksdk";

	public static interface LKMsgListener {
		void onVerifyCodeReceived(String code);
	}

	/**
	 * Non-null only after init found SMS auto-fill enabled. deinitMsgReceiver unregisters it on
	 * the next init and after a successful quit.
	 */
	private BroadcastReceiver mMsgReceiver = null;
	private LKFloatingBar mFloatingBar = null;

	/**
	 * The only message code the handler acts on; findHistoryAccount sends it with the
	 * comma-separated passport list.
	 */
	private static final int GET_ACCOUNT_SUCCESS = 1;
	private static final String SDK_VERSION = "1.0.14";
	/**
	 * setScreenOrientation accepts only these two values and ignores any other.
	 */
	private static final int SCREEN_LANDSCAPE = 0; // 横屏
	private static final int SCREEN_PORTRAIT = 1; // 竖屏
	
	protected static final int INIT_SUCCESS = 1;
	/**
	 * Passed to LKInitListener.onFailed when appId or appKey is empty.
	 */
	protected static final int INIT_FAIL = -1;

	public static interface BindPhoneStateListener {
		void onState(boolean hasBind);
	}

	private static LKSdkPlatform _instance = new LKSdkPlatform();

	private LKSdkPlatform() {
	}

	public static LKSdkPlatform getInstance() {
		return _instance;
	}

	public String getVersion() {
		return SDK_VERSION;
	}

	/**
	 * appId and appKey must be non-null, since equals is called on them below. ext may be null.
	 */
	public void init(final Activity activity, String appId, String appKey, String ext, LKInitListener listener) {
		// Runs before mActivity is replaced, because the old receiver must be unregistered from
		// the activity it was registered on; otherwise a repeated init would leave two receivers
		// delivering codes.
		deinitMsgReceiver();
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
		
		PublicToolUtil.copyFile(activity);
		ResourceManager.init(activity);
		// Key and id are stored before LkAppInfor.init, and LkAppInfor is read again further down
		// for the floating-bar and SMS auto-fill settings.
		LkAppInfor.getInstance().setmAppKey(appKey);
		LkAppInfor.getInstance().setmAppId(appId);
		LkAppInfor.getInstance().init(activity);

		// ext is parsed as JSON with userName and password fields; null, the empty string and "{}"
		// all skip the database write.
		if (ext != null && !ext.equals("") && !ext.equals("{}")) {
			writeUserAccount(ext);
		}

		// Any exception while reading the splash property only logs and lets init continue. The
		// splash is built on the UI thread, and its Handler, created there, dismisses it 2000 ms
		// later.
		try {
			Log.i(TAG, PublicToolUtil.getPropertiesURL(activity, "splash"));
			if (PublicToolUtil.getPropertiesURL(activity, "splash").equals("true")) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						final SplashPage splashPage = new SplashPage(activity);
						splashPage.show();
						Handler splashHandler = new Handler();
						splashHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								splashPage.dismiss();
							}
						}, 2000);
					}
				});
			}
		} catch (Exception e) {
			Log.i("lk_sdk", "no splash");
		}

		// Success is reported as soon as both ids are non-empty, before the history lookup, image
		// loader and floating bar are set up. The message passed is always "1".
		if (listener != null) {
			if (appId.equals("") || appKey.equals("")) {
				listener.onFailed(INIT_FAIL);
			} else {
				listener.onSuccess("1");
			}
		}

		// Returns at once; the lookup and any database writes happen on a worker thread and the
		// handler.
		findHistoryAccount(mActivity);
		// Configures the shared ImageLoader singleton process-wide, with newest requests first and
		// a lowered thread priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);

		if (LkAppInfor.getInstance().floatingBarEnable()) {
			int loc = LkAppInfor.getInstance().floatingBarLocation();
			// The modulo keeps most locations in 0..3: 6 % 4 = 2 gives RIGHT_TOP. A negative value
			// stays negative (-1 % 4 = -1) and falls to LEFT_BOTTOM in createFloatingBar.
			createFloatingBar(activity, loc % 4);
		} else {
			destroyFloatingBar();
		}

		// Comes after LkAppInfor.init, since initMsgReceiver reads the auto-fill flag and the code
		// regex from it.
		initMsgReceiver();
		PublicToolUtil.getDeviceScreen(mActivity);

	}

	public void registerMsgListener(LKMsgListener listener) {
		mMsgListener = listener;
	}

	/**
	 * Unregister errors are printed and swallowed. mMsgReceiver is not cleared, so a later call
	 * tries again on the same receiver.
	 */
	private void deinitMsgReceiver() {
		if (mActivity != null && null != mMsgReceiver) {
			try {
				mActivity.unregisterReceiver(mMsgReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers nothing when auto-fill is off, leaving any earlier receiver reference in place.
	 */
	private void initMsgReceiver() {
		if (LkAppInfor.getInstance().phoneRegisterAutoFill()) {
			mMsgReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						if (null != intent) {
							Bundle bundle = intent.getExtras();
							if (null != bundle) {
								// A bundle without "pdus" makes objs null, and the resulting
								// exception is caught and printed below.
								Object[] objs = (Object[]) bundle.get("pdus");
								SmsMessage[] messages = new SmsMessage[objs.length];
								for (int i = 0; i < objs.length; i++) {
									messages[i] = SmsMessage.createFromPdu((byte[]) objs[i]);
								}
								for (SmsMessage curMsg : messages) {
									String msg = curMsg.getDisplayMessageBody();
									// The pattern is compiled for every message. find plus
									// group(0) takes the whole first match in each message body,
									// so a broadcast of several parts can call the listener more
									// than once.
									Pattern pattern = Pattern.compile(LkAppInfor.getInstance().getMsgVerifyCodeRegex());
									Matcher matcher = pattern.matcher(msg);
									boolean match = matcher.find();
									if (match) {
										String verifyCode = matcher.group(0);
										if (null != mMsgListener) {
											mMsgListener.onVerifyCodeReceived(verifyCode);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// Registered on the activity rather than the application context, which is why
			// deinitMsgReceiver unregisters through mActivity.
			mActivity.registerReceiver(mMsgReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		}
	}

	/**
	 * Maps 0 to LEFT_TOP, 2 to RIGHT_TOP and 3 to RIGHT_BOTTOM; 1 and every other value keep
	 * LEFT_BOTTOM. A null ctx leaves the current bar untouched.
	 */
	public void createFloatingBar(Context ctx, int position) {
		LKFloatingBar.POSITION barPosition = LKFloatingBar.POSITION.LEFT_BOTTOM;
		switch (position) {
		case 0:
			barPosition = LKFloatingBar.POSITION.LEFT_TOP;
			break;
		case 2:
			barPosition = LKFloatingBar.POSITION.RIGHT_TOP;
			break;
		case 3:
			barPosition = LKFloatingBar.POSITION.RIGHT_BOTTOM;
			break;
		}

		if (ctx != null) {
			// The old bar is hidden before the reference is replaced, so only the newest bar stays
			// visible.
			if (null != mFloatingBar) {
				mFloatingBar.hide();
			}
			mFloatingBar = LKFloatingBar.create(ctx, barPosition);
		}
	}

	/**
	 * Returns false when no bar exists.
	 */
	public boolean floatingBarIsShowing() {
		boolean bRet = false;
		if (null != mFloatingBar) {
			bRet = mFloatingBar.isShowing();
		}
		return bRet;
	}

	public void showFloatingBar() {
		// Also requires the show flag in UserInforApplication, which logout clears.
		if (null != mFloatingBar && UserInforApplication.getInstance().isShowFloatBar()) {
			mFloatingBar.show();
		}
	}

	public void hideFloatingBar() {
		if (null != mFloatingBar) {
			mFloatingBar.hide();
		}
	}

	/**
	 * Later show and hide calls do nothing until createFloatingBar runs again.
	 */
	public void destroyFloatingBar() {
		if (null != mFloatingBar) {
			mFloatingBar.hide();
		}
		mFloatingBar = null;
	}

	/**
	 * Decides between the login form and automatic login from the first saved account. queryAll
	 * only decides whether history exists; the credentials come from mHistoryList, which
	 * setUserList has just reloaded with queryUserBean.
	 */
	public void login(Context activity, LKLoginListener listener) {
		getInstance().hideFloatingBar();
		getInstance().setLoginListener(listener);
		setUserList();
		Log.i(TAG, "login begin");
		mDbManager = new DBManager(activity);
		if (mDbManager.queryAll().size() > 0) {
			String username = mHistoryList.get(0).getUsername();
			String password = "";
			if (!mHistoryList.get(0).getPassword().equals("")) {
				// Stored passwords are Base64-encoded objects, as written by writeUserAccount, and
				// are decoded back to text here.
				password = Base64.decodeToObject(mHistoryList.get(0).getPassword()).toString();
			}

			// Not logged in: when offline the listener gets onFailed(-1) and the method returns
			// early. Otherwise the form is shown if the username or password is empty or the
			// logout preference parses as true (Boolean.valueOf gives true only for "true",
			// ignoring case). Auto login is used only when the logout flag is clear.
			if (UserInforApplication.getInstance().isLogin() == false) {

				if (!PublicToolUtil.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, ResourceManager.getStringValue(activity, "lk_sdk_network_hint"), Toast.LENGTH_SHORT).show();
					UserInforApplication.getInstance().getmLoginListener().onFailed(-1);
					mDbManager.closeDB();
					return;
				} else {
					UserInforApplication.getInstance().setmPassportName(username);
					UserInforApplication.getInstance().setPassword(password);
					boolean flag = Boolean.valueOf(BaseHelper.getPreference(mActivity, "com.taldatec.logout"));

					if (UserInforApplication.getInstance().getmPassportName().equals("") || UserInforApplication.getInstance().getPassword().equals("")|| flag) {
						loginDialog(activity);
					} else {
						if (!UserInforApplication.getInstance().isLogout()) {
							loginingDialog(activity);
							// Only this auto-login path passes the username to actionStatistic.
							PublicToolUtil.actionStatistic(mActivity, -1174208512, username);
						} else {
							loginDialog(activity);
						}
					}
				}

			} else if (UserInforApplication.getInstance().isLogin() == true) {
				if (!PublicToolUtil.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, ResourceManager.getStringValue(activity, "lk_sdk_network_hint"), Toast.LENGTH_SHORT).show();
					mDbManager.closeDB();
					return;
				} else {
					UserInforApplication.getInstance().setmPassportName(username);
					UserInforApplication.getInstance().setPassword(password);
					if (UserInforApplication.getInstance().getmPassportName().equals("") || UserInforApplication.getInstance().getPassword().equals("")) {
						loginDialog(activity);
					} else {
						if (!UserInforApplication.getInstance().isLogout()) {
							loginingDialog(activity);
						} else {
							loginDialog(activity);
						}
					}
				}
			}
		} else {
			loginDialog(activity);
		}
		// Every path that reaches here closes the database; the early returns close it themselves.
		mDbManager.closeDB();
	}

	public void forum(Context activity) {
		Log.i(TAG, "forum begin");
		if (UserInforApplication.getInstance().isLogin()) {
			getInstance().hideFloatingBar();
			// forum and userCenter open the same activity; only the showActivity extra tells them
			// apart.
			Intent intent = new Intent(activity, UserCenterActivity.class);
			intent.putExtra("showActivity", "forum");
			activity.startActivity(intent);
		} else {
			PublicToolUtil.showToast("center", ResourceManager.getStringValue(activity, "lk_sdk_please_login"), activity);
		}
	}

	public void userCenter(Context ctx) {
		Log.i(TAG, "usercenter begin");
		if (UserInforApplication.getInstance().isLogin()) {
			getInstance().hideFloatingBar();
			Intent intent = new Intent(ctx, UserCenterActivity.class);
			intent.putExtra("showActivity", "usercenter");
			ctx.startActivity(intent);
		} else {
			PublicToolUtil.showToast("center", ResourceManager.getStringValue(ctx, "lk_sdk_please_login"), ctx);
		}
	}

	/**
	 * ext is colon-separated. Field 0 goes to the global Constants.GETWAY_ID, field 2 is the
	 * account and field 3 is an optional item id; field 1 is not read. Example: "g1:x:u9" sets
	 * gateway g1 and account u9, and itemIds falls back to the itemId argument.
	 */
	public void pay(Context activity, int amount, String item, String ext, String playerId, String itemId, LKPayListener listener) {
		Log.i(TAG, "pay begin");
		// With fewer than three fields, or a null ext, the outer catch reports onFailed(-1). With
		// one field, GETWAY_ID is already set by then.
		try {
			Constants.GETWAY_ID = ext.split(":")[0];
			String userId = ext.split(":")[2];
			String itemIds = "";
			try {
				itemIds = ext.split(":")[3];
			} catch (Exception e) {
				itemIds = itemId;
				e.printStackTrace();
			}
			Log.i(TAG, "gameCustomInfo:" + itemIds);
			Log.i(TAG, "customInfo length:" + ext.split(":").length);
			getInstance().hideFloatingBar();

			Intent intent = new Intent(activity, WrapperActivity.class);
			Bundle bundle = new Bundle();

			bundle.putInt("function_code", FunctionConfig.FUNCTION_CODE_PAY);
			bundle.putInt("mount", amount);
			bundle.putString("product", item);
			bundle.putString("account", userId);
			bundle.putString("productdesc", playerId);
			bundle.putString("productId", itemIds);
			bundle.putInt(FunctionConfig.PAY_RATE, Constants.PAY_MONEY_EXCHENGE_AMOUNT_ZFB_AND_RATE);

			intent.putExtras(bundle);
			// Held statically by PayView, so a later pay call replaces the listener of an earlier
			// one.
			PayView.setPayListener(listener);
			activity.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailed(-1);
			}
		}
	}

	/**
	 * The bind listener is stored even when the user is not logged in and no screen opens.
	 */
	public void bindMobile(final Activity activity, LKBindMobileListener listener) {
		Log.i(TAG, "usercenter begin");
		UserInforApplication.getInstance().setmBindMobileListener(listener);
		if (UserInforApplication.getInstance().isLogin()) {

			hasBindPhone(new BindPhoneStateListener() {
				@Override
				public void onState(boolean hasBind) {
					// Runs on hasBindPhone's worker thread. startActivity is called from there
					// directly, while the toast is posted to the UI thread.
					if (!hasBind) {
						Intent intent = new Intent();
						intent.setClass(activity, LkCenterMainActivity.class);
						intent.putExtra("showActivity", "bindMobile");
						activity.startActivity(intent);
					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BaseHelper.showToast(activity.getApplication(), "lk_sdk_bind_phone_already_binded");
							}
						});
					}
				}
			});

		} else {
			PublicToolUtil.showToast("center", ResourceManager.getStringValue(activity, "lk_sdk_please_login"), activity);
		}
	}

	public void service(Context activity) {
		Log.i(TAG, "service begin");
		if (UserInforApplication.getInstance().isLogin()) {
			getInstance().hideFloatingBar();

			Intent intent = new Intent(activity, WrapperActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("function_code", FunctionConfig.FUNCTION_CODE_SERVICE);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} else {
			PublicToolUtil.showToast("center", ResourceManager.getStringValue(activity, "lk_sdk_please_login"), activity);
		}
	}

	/**
	 * Only a stored value of 1 counts. A missing key defaults to 2 and gives false.
	 */
	private boolean isAutoLogin(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("lk_sdk_configuration", Context.MODE_PRIVATE);
		int isAutoLogin = sp.getInt("auto", 2);
		if (isAutoLogin == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces mHistoryList and publishes the same list to UserInforApplication. It opens the
	 * database through mActivity, so init must have run.
	 */
	private void setUserList() {
		mHistoryList = new ArrayList<UserBean>();
		DBManager dbManager = new DBManager(mActivity);
		mHistoryList = dbManager.queryUserBean();
		dbManager.closeDB();
		UserInforApplication.getInstance().setUserList(mHistoryList);
	}

	/**
	 * Clears the session and profile fields and sets the logout flag, which makes the next login
	 * show the form instead of logging in automatically. Saved accounts in the database are kept,
	 * and the listener always receives "1".
	 */
	public void logout(Context ctx, LkLogoutListener listener) {
		UserInforApplication.getInstance().setLogin(false);
		UserInforApplication.getInstance().setmPassportName("");
		UserInforApplication.getInstance().setPassword("");
		UserInforApplication.getInstance().setRealname("");
		UserInforApplication.getInstance().setBirthday("");
		UserInforApplication.getInstance().setCountry("");
		UserInforApplication.getInstance().setContectAddress("");
		UserInforApplication.getInstance().setIDCard("");
		UserInforApplication.getInstance().setSex("");
		UserInforApplication.getInstance().setProvience("");
		UserInforApplication.getInstance().setPostcode("");
		UserInforApplication.getInstance().setQq("");
		UserInforApplication.getInstance().setMsn("");
		UserInforApplication.getInstance().setLogout(true);
		// Clearing this flag keeps showFloatingBar from showing the bar again until it is set
		// elsewhere.
		UserInforApplication.getInstance().setShowFloatBar(false);
		hideFloatingBar();

		if (null != listener) {
			listener.onSuccess("1");
		}
	}

	/**
	 * Every branch ends in the login form. With auto login on, the first saved credentials are
	 * only prefilled into UserInforApplication, and an offline device aborts with a toast and no
	 * listener call.
	 */
	public void switchAccount(Activity activity, LKLoginListener listener) {
		mDbManager = new DBManager(activity);
		Log.i(TAG, "lk_switchaccount");
		setUserList();
		getInstance().setLoginListener(listener);
		if (isAutoLogin(activity)) {
			if (mDbManager.queryAll().size() > 0) {
				String username = mHistoryList.get(0).getUsername();
				String password = "";
				if (!mHistoryList.get(0).getPassword().equals("")) {
					password = Base64.decodeToObject(mHistoryList.get(0).getPassword()).toString();
				}
				if (!PublicToolUtil.isNetworkAvailable(mActivity)) {
					Toast.makeText(mActivity, ResourceManager.getStringValue(activity, "lk_sdk_network_hint"), Toast.LENGTH_SHORT).show();
					mDbManager.closeDB();
					return;
				}
				UserInforApplication.getInstance().setmPassportName(username);
				UserInforApplication.getInstance().setPassword(password);

				loginDialog(activity);
			} else {
				loginDialog(activity);
			}
		} else {
			loginDialog(activity);
		}
		mDbManager.closeDB();
	}

	/**
	 * Wraps the game's listener so the SMS receiver is unregistered only when quitting succeeds.
	 * The wrapper is stored in UserInforApplication before the dialog is shown.
	 */
	public void quit(Activity activity, final LKQuitListener listener) {
		getInstance().hideFloatingBar();
		
		LKQuitListener qListener = new LKQuitListener() {
			@Override
			public void onSuccess(String message) {
				if (null != listener) {
					listener.onSuccess(message);
				}
				deinitMsgReceiver();
			}

			@Override
			public void onFailed(int errorCode) {
				if (null != listener) {
					listener.onFailed(errorCode);
				}
			}
		};

		UserInforApplication.getInstance().setmQuitListener(qListener);
		final WrapperActivity.QuitDialog dialog = new WrapperActivity.QuitDialog(activity);
		dialog.show();
	}

	/*
	 * 设置屏幕方向
	 */
	public void setScreenOrientation(int orientation) {
		// Both accepted values also refresh the device screen metrics through getDeviceScreen.
		if (orientation == SCREEN_LANDSCAPE) {
			UserInforApplication.getInstance().setmScreenOrientation(SCREEN_LANDSCAPE);
			PublicToolUtil.getDeviceScreen(mActivity);
		} else if (orientation == SCREEN_PORTRAIT) {
			UserInforApplication.getInstance().setmScreenOrientation(SCREEN_PORTRAIT);
			PublicToolUtil.getDeviceScreen(mActivity);
		}
	}

	private void loginDialog(Context activity) {
		Intent intent = new Intent(activity, WrapperActivity.class);
		Bundle bundle = new Bundle();
		// Only a stored "isFirst" of 1 selects quick login; a missing key defaults to 2 and gives
		// the normal form. mActivity is used, not the passed context, so init must have run.
		boolean isFirstLogin = mActivity.getSharedPreferences("lk_sdk_configuration", Context.MODE_PRIVATE).getInt("isFirst", 2) == 1 ? true : false;
		if (isFirstLogin) {
			Log.i(TAG, "footprint first login");
			bundle.putInt("function_code", FunctionConfig.FUNCTION_CODE_QUICK_LOGIN);
		} else {
			bundle.putInt("function_code", FunctionConfig.FUNCTION_CODE_LOGIN);
		}
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	private void loginingDialog(Context activity) {
		Intent intent = new Intent(activity, WrapperActivity.class);
		Bundle bundle = new Bundle();
		// Opens the same wrapper as loginDialog but with the auto-login code, relying on the
		// credentials that login just put into UserInforApplication.
		bundle.putInt("function_code", FunctionConfig.FUNCTION_CODE_AUTO_LOGIN);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public void setLoginListener(LKLoginListener listener) {
		UserInforApplication.getInstance().setmLoginListener(listener);
	}

	public void setLogoutListener(LkLogoutListener listener) {
		UserInforApplication.getInstance().setmLogoutListener(listener);
	}

	/**
	 * Stores the role, server and player id in UserInforApplication for other screens to read.
	 */
	public void initService(String gameRole, String gameServer, String playerId) {
		UserInforApplication.getInstance().setmGameRole(gameRole);
		UserInforApplication.getInstance().setmGameServer(gameServer);
		UserInforApplication.getInstance().setmPlayerId(playerId);
	}

	/**
	 * new Handler() binds to the looper of the thread that builds the singleton, which happens
	 * when this class is first loaded, so that thread must have a looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "" + msg);
			switch (msg.what) {
			case GET_ACCOUNT_SUCCESS:
				int j = 0;
				String passports = (String) msg.obj;
				// Writes one row per comma-separated name, trimmed. For "a, b,c" the commas at
				// indexes 1 and 4 write "a" and "b" while j goes to 2, and the block after the
				// loop writes "c". Names already present only get a new last-login time.
				if (!passports.equals("")) {
					DBManager dbManager = new DBManager(mActivity);
					for (int i = 0; i <= passports.length() - 1; i++) {
						if (passports.substring(i, i + 1).equals(",")) {
							UserHistory userHistory = new UserHistory();
							userHistory.setUsername(passports.split(",")[j].trim());
							userHistory.setPassword("");
							userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
							if (dbManager.isExist(userHistory)) {
								dbManager.updateUserHistory(userHistory);
							} else {
								dbManager.add(userHistory);
							}
							j++;
						}
					}
					UserHistory userHistory = new UserHistory();
					userHistory.setUsername(passports.split(",")[j].trim());
					userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
					if (dbManager.isExist(userHistory)) {
						dbManager.updateUserHistory(userHistory);
					} else {
						dbManager.add(userHistory);
					}
					dbManager.closeDB();
				}
				break;
			}
		}
	};

	/**
	 * Asks the server only when the local database has no saved accounts. The LK_Test metadata
	 * flag chooses the test endpoint, and the device id from Utils.id is posted as "mac".
	 */
	private void findHistoryAccount(final Activity activity) {
		Thread th = new Thread(new Runnable() {
			public void run() {
				try {
					DBManager dbManager = new DBManager(activity);
					List<UserBean> list = dbManager.queryUserBean();
					dbManager.closeDB();
					if (list.size() <= 0) {
						String url;
						if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity, "LK_Test"))) {
							url = "http://203.0.113.53:16888/getInfoByMac";
						} else {
							url = "http://sdkapi.platform.example/getInfoByMac";
						}
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(url);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("mac", Utils.id(mActivity)));
						Log.i("lk_sdk", Utils.id(mActivity));
						HttpEntity entitys = new UrlEncodedFormEntity(params, "utf-8");
						httppost.setEntity(entitys);
						// Only a 200 reply that is non-empty, not "{}", and has result_code 1
						// sends the passport list to the handler. Every failure, including a
						// non-numeric result_code, is swallowed with no callback.
						HttpResponse response = httpclient.execute(httppost);
						if (response.getStatusLine().getStatusCode() == 200) {
							String reply = EntityUtils.toString(response.getEntity());
							reply = URLDecoder.decode(reply, "utf-8");
							Log.i("lk_sdk", "gethistoryAccount:" + reply);
							if (!TextUtils.isEmpty(reply) && !reply.equals("{}")) {
								JSONObject jsonObject = new JSONObject(reply);
								String result = jsonObject.optString("result_code");
								if (Integer.valueOf(result) == 1) {
									Message msg = new Message();
									msg.what = GET_ACCOUNT_SUCCESS;
									msg.obj = jsonObject.optString("passport");
									handler.sendMessage(msg);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
		th.start();
	}

	/**
	 * Returns true only on the first call, and records "deleteDB" as "true" so every later call
	 * returns false.
	 */
	private boolean isDelete(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences("lk_sdk_configuration", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		String deleteDB = sp.getString("deleteDB", "default");
		if (!deleteDB.equals("true")) {
			edit.putString("deleteDB", "true");
			edit.commit();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * An empty username writes nothing. A non-empty password is stored Base64-encoded so login can
	 * decode it, and an empty one is stored as is. Invalid JSON is printed and ignored.
	 */
	private void writeUserAccount(String ext) {
		try {
			JSONObject accountJson = new JSONObject(ext);
			String username = accountJson.optString("userName");
			String password = accountJson.optString("password");
			DBManager dbManger = new DBManager(mActivity);
			UserHistory userHistory = new UserHistory();
			userHistory.setUsername(username);
			if (TextUtils.isEmpty(username)) {
				dbManger.closeDB();
			} else {
				if (password != null && password.length() > 0) {
					userHistory.setPassword(Base64.encodeObject(password));
				} else {
					userHistory.setPassword(password);
				}
				userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
				if (dbManger.isExist(userHistory)) {
					dbManger.updateUserHistory(userHistory);
					dbManger.closeDB();
				} else {
					dbManger.add(userHistory);
					dbManger.closeDB();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 判断手机号是否绑定
	// 回调说明 true 绑定过 false 没有 绑定过
	public void hasBindPhone(final BindPhoneStateListener listener) {
		// A null listener sends no request. Otherwise the listener is called exactly once, on the
		// worker thread: true only for resultCode -1304, and false for 1, a missing code (-1), any
		// other code, a non-200 status, an empty or "{}" reply, or an exception.
		if (null != listener) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url;
						if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity, "LK_Test"))) {
							url = "http://203.0.113.53:16888/isBindPhoneNum";
						} else {
							url = "http://sdkapi.platform.example/isBindPhoneNum";
						}
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(url);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The passport name comes from UserInforApplication, so the check refers
						// to whichever account is currently set there.
						params.add(new BasicNameValuePair("passportName", UserInforApplication.getInstance().getmPassportName()));
						HttpEntity entitys = new UrlEncodedFormEntity(params, "utf-8");
						httpPost.setEntity(entitys);
						HttpResponse response = httpClient.execute(httpPost);
						if (response.getStatusLine().getStatusCode() == 200) {
							String reply = EntityUtils.toString(response.getEntity());
							reply = URLDecoder.decode(reply, "utf-8");
							if (!TextUtils.isEmpty(reply) && !reply.equals("{}")) {
								JSONObject jsonObject = new JSONObject(reply);
								int resuleCode = jsonObject.optInt("resultCode", -1);
								if (resuleCode != 1) {
									if (resuleCode == -1304) {
										listener.onState(true);
									} else {
										listener.onState(false);
									}
								} else {
									listener.onState(false);
								}
							} else {
								listener.onState(false);
							}
						} else {
							listener.onState(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onState(false);
					}
				}
			}).start();
		}
	}
	
	
	public Context getContext(){
		return mContext;
	}
}
