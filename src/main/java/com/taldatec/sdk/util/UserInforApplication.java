/*
 * Holds session state shared across the SDK in a single instance created when the class loads.
 * This covers login flags, the account name and credentials, callback listeners set by the game,
 * screen data and profile fields. Nothing is persisted, so all of it lasts only as long as the
 * process. Other code reaches it through getInstance: AntiAddiction stores the real name, ID
 * number and sex after a successful submit, and WrapperActivity reads the orientation and the quit
 * listener.
 */
package com.taldatec.sdk.util;

import java.util.List;

import com.taldatec.sdk.listener.LKBindMobileListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKQuitListener;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.platform.UserBean;

/**
 * 保存当前用户的登录状态和信息
 */
public class UserInforApplication {

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static UserInforApplication _instance = new UserInforApplication();

	/**
	 * mLogin and mLogout are set independently; nothing here keeps them opposite.
	 */
	private boolean mLogin = false;
	private boolean mLogout = false;
	private boolean mShowFloatBar = false;
	/**
	 * Starts as "", so AntiAddiction encodes an empty name rather than failing on null until a
	 * value is set.
	 */
	private String mPassportName = "";
	private String Password = "";
	/**
	 * Unlike the name and profile fields, the token, message and phone number start as null.
	 */
	private String mToken;
	private String mMessage;
	private boolean HadSim = false;
	private String mPhoneNumber;
	/**
	 * Callback listeners given by the game all start as null. WrapperActivity.QuitDialog checks
	 * the quit listener for null before sending onSuccess("1") on confirm or onFailed(-1) on
	 * cancel.
	 */
	private LKLoginListener mLoginListener;
	private LkLogoutListener mLogoutListener;
	private LKQuitListener mQuitListener;
	private LKBindMobileListener mBindMobileListener;
	private List<UserBean> UserList;
	/** 0 横屏, 1 竖屏, -1 游戏尚未设置 */
	private int mScreenOrientation = -1;
	/**
	 * Both are set together in pixels by PublicToolUtil.getDeviceScreen, and are 0 until then.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	private String mGameRole;
	private String mGameServer;
	private String mPlayerId;

	/**
	 * Profile fields start as "" rather than null. AntiAddiction fills Realname, IDCard and Sex,
	 * with Sex being "1" for male and "2" otherwise.
	 */
	private String Realname = "";
	private String Birthday = "";
	private String Country = "";
	private String ContectAddress = "";
	private String IDCard = "";
	private String Sex = "";
	private String Provience = "";
	private String Postcode = "";
	private String Qq = "";
	private String Msn = "";

	/**
	 * Returns the same instance on every call.
	 */
	public static UserInforApplication getInstance() {
		return _instance;
	}

	public boolean isLogin() {
		return mLogin;
	}

	public void setLogin(boolean login) {
		this.mLogin = login;
	}

	public boolean isLogout() {
		return mLogout;
	}

	public void setLogout(boolean logout) {
		this.mLogout = logout;
	}

	public boolean isShowFloatBar() {
		return mShowFloatBar;
	}

	public void setShowFloatBar(boolean showFloatBar) {
		this.mShowFloatBar = showFloatBar;
	}

	public String getmPassportName() {
		return mPassportName;
	}

	public void setmPassportName(String mPassportName) {
		this.mPassportName = mPassportName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		this.Password = password;
	}

	public String getmToken() {
		return mToken;
	}

	public void setmToken(String mToken) {
		this.mToken = mToken;
	}

	public String getmMessage() {
		return mMessage;
	}

	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public boolean isHadSim() {
		return HadSim;
	}

	public void setHadSim(boolean hadSim) {
		this.HadSim = hadSim;
	}

	public void setmPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public LKLoginListener getmLoginListener() {
		return mLoginListener;
	}

	public void setmLoginListener(LKLoginListener mLoginListener) {
		this.mLoginListener = mLoginListener;
	}

	public LkLogoutListener getmLogoutListener() {
		return mLogoutListener;
	}

	public void setmLogoutListener(LkLogoutListener mLogoutListener) {
		this.mLogoutListener = mLogoutListener;
	}

	public LKQuitListener getmQuitListener() {
		return mQuitListener;
	}

	public void setmQuitListener(LKQuitListener mQuitListener) {
		this.mQuitListener = mQuitListener;
	}

	public LKBindMobileListener getmBindMobileListener() {
		return mBindMobileListener;
	}

	public void setmBindMobileListener(LKBindMobileListener mBindMobileListener) {
		this.mBindMobileListener = mBindMobileListener;
	}

	/**
	 * The list reference is stored as given, so later changes the caller makes to that list show
	 * up here.
	 */
	public void setUserList(List<UserBean> userList) {
		this.UserList = userList;
	}

	public int getmScreenOrientation() {
		return mScreenOrientation;
	}

	/**
	 * WrapperActivity passes this value straight to setRequestedOrientation, where 0, 1 and -1 are
	 * ActivityInfo's landscape, portrait and unspecified.
	 */
	public void setmScreenOrientation(int mScreenOrientation) {
		this.mScreenOrientation = mScreenOrientation;
	}

	public void setmScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}

	public void setmScreenHeight(int mScreenHeight) {
		this.mScreenHeight = mScreenHeight;
	}

	public void setmGameRole(String mGameRole) {
		this.mGameRole = mGameRole;
	}

	public void setmGameServer(String mGameServer) {
		this.mGameServer = mGameServer;
	}

	public void setmPlayerId(String mPlayerId) {
		this.mPlayerId = mPlayerId;
	}

	public void setRealname(String realname) {
		this.Realname = realname;
	}

	public void setBirthday(String birthday) {
		this.Birthday = birthday;
	}

	public void setCountry(String country) {
		this.Country = country;
	}

	public void setContectAddress(String contectAddress) {
		this.ContectAddress = contectAddress;
	}

	public void setIDCard(String iDCard) {
		this.IDCard = iDCard;
	}

	public void setSex(String sex) {
		this.Sex = sex;
	}

	public void setProvience(String provience) {
		this.Provience = provience;
	}

	public void setPostcode(String postcode) {
		this.Postcode = postcode;
	}

	public void setQq(String qq) {
		this.Qq = qq;
	}

	public void setMsn(String msn) {
		this.Msn = msn;
	}
}
