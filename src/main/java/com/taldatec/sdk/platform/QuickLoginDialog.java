/*
 * Runs a modal one-tap entry dialog. Its join button either logs in with credentials saved in
 * preferences or fetches a random account from the SDK server, registers it, saves it and then
 * logs in. Each network step runs on its own worker thread and posts a result message to
 * MyHandler, which chains the next step, so the order is always random account, then register,
 * then login. mUserId, mPassword, mProgressDialog and mHasQuickLogin are shared across the click
 * handlers, these steps and the handler. Success stores the token in UserInforApplication,
 * finishes the wrapper activity and calls the login listener.
 */
package com.taldatec.sdk.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.ScreenShot;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.Base64;
import com.lk.sdk.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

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

public class QuickLoginDialog extends Dialog {
    private String TAG = "lksdk";
    /**
     * Message codes: the high byte names the step (0x1xx account fetch, 0x2xx register, 0x3xx
     * login) and the low byte is 1 for success, 2 for failure.
     */
    private static final int GET_RANDOM_ACCOUNT_SUCC = 0x101; // 获取随机账号成功
    private static final int GET_RANDOM_ACCOUNT_FAILED = 0x102;
    private static final int REGISTER_ACCOUNT_SUCC = 0x201; // 自动注册成功
    private static final int REGISTER_ACCOUNT_FAILED = 0x202;
    private static final int LOGIN_ACCOUNT_SUCC = 0x301; // 自动登录成功
    private static final int LOGIN_ACCOUNT_FAILED = 0x302;
    
    /**
     * The constructor casts its context to Activity, so this dialog must be built with an
     * Activity. That activity is finished whenever the dialog leaves with a login result or a
     * close.
     */
    private Activity mWrapperActivity;
    /**
     * Filled either from preferences or from the random-account response; register success reads
     * these fields back to save them.
     */
    private String mUserId = null; // 帐号
    private String mPassword = null; // 密码
    
    private SharedPreferences mSp;
    
    /**
     * True only when saved credentials are reused, which makes quickLogin skip the account
     * screenshot; the image is saved only for a freshly created account.
     */
    private boolean mHasQuickLogin = false;
    /**
     * One progress dialog spans the whole chain: quickGetAccount opens it, quickLogin creates one
     * only if it is null, and hideProgress clears it.
     */
    Dialog mProgressDialog = null;
    
    /**
     * Built in initView, so the network methods must not run before onCreate. It binds to the
     * creating thread's looper, so replies from the worker threads are handled on the UI thread.
     */
    private  Handler mHandler = null;
    /**
     * Preference keys for the reusable account; empty values count as having no account.
     */
    private static final String QUICK_LOGIN_USERNAME = "lk_quick_login_username";
    private static final String QUICK_LOGIN_PASSWORD = "lk_quick_login_password";
    
    public QuickLoginDialog(Context conext) {
		super(conext, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = (Activity) conext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back and outside taps are ignored, so the dialog only closes through its buttons or a
		// login result.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		

		View view = BaseHelper.getView("lk_sdk_quick_login_dialog", mWrapperActivity);
		// Width depends on the orientation recorded in UserInforApplication; height always wraps
		// the content.
		if (UserInforApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setContentView(view, new ViewGroup.LayoutParams(ResourceManager.lk_sdk_dialog_layout_width, ViewGroup.LayoutParams.WRAP_CONTENT));
		}else {
			setContentView(view, new ViewGroup.LayoutParams(ResourceManager.lk_sdk_hint_dialog_layout_width_orientation, ViewGroup.LayoutParams.WRAP_CONTENT));
		}		
		
		initView(view);
		PublicToolUtil.actionStatistic(getOwnerActivity(), -1174339584, "");
	}
	
	private void initView(View view) {
		// Views are looked up by tag, so the layout must carry these tags; a missing one gives
		// null and the listener call throws.
		View close = view.findViewWithTag("lk_sdk_quick_login_close");
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Close dismisses, finishes the activity and reports onFailed(-1) to the listener
				// if one is set.
				QuickLoginDialog.this.dismiss();
				mWrapperActivity.finish();
				if(UserInforApplication.getInstance().getmLoginListener() != null)
					UserInforApplication.getInstance().getmLoginListener().onFailed(-1);
			}
		});
		
		View joinTV = view.findViewWithTag("lk_sdk_quick_login_join");
		joinTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values must be non-empty to reuse the account. The failure handler blanks
				// them for bad-account codes, which sends the next tap down the new-account path.
				mUserId = BaseHelper.getPreference(mWrapperActivity, QUICK_LOGIN_USERNAME);
				mPassword = BaseHelper.getPreference(mWrapperActivity, QUICK_LOGIN_PASSWORD);
				
				if(!TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mPassword)){ //已体验玩当前游戏	
					PublicToolUtil.actionStatistic(getOwnerActivity(), -1174339328, "have account");
					// Set before quickLogin so the screenshot and toast step is skipped for a
					// reused account.
					mHasQuickLogin =true; 
					quickLogin(mUserId, mPassword); //自动登录
				}else{ //新游戏，未体验	
					PublicToolUtil.actionStatistic(getOwnerActivity(), -1174339328, "no account");
					quickGetAccount(); //获取随机账号
				}
			}
		});
		
		View enterTV = view.findViewWithTag("lk_sdk_quick_login_register");
		enterTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This dialog is dismissed first and then passed to LoginDialog as a reference.
				dismiss();
				
				PublicToolUtil.actionStatistic(getOwnerActivity(), -1174339072, "");
				
				LoginDialog loginDialog = new LoginDialog(mWrapperActivity, QuickLoginDialog.this);
				loginDialog.show();
			}
		});
		
		// Created last in initView, so it exists before any click can start a network step.
		mHandler = new MyHandler();
	}
	/**
	 * Dismiss errors are swallowed. Nulling the field lets the next quickLogin open a new progress
	 * dialog.
	 */
	private void hideProgress() {
        if (mProgressDialog != null) {
            try{
                mProgressDialog.dismiss();
            }catch(Exception e){
                
            }
            mProgressDialog = null;  
        }
}
	   
	@SuppressLint("DefaultLocale") 
    private void quickLogin(final String username,final String password){
    	if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)){
    		mHandler.sendEmptyMessage(LOGIN_ACCOUNT_FAILED);
    		return;
    	}
    	if (mProgressDialog == null) {
			mProgressDialog = BaseHelper.showProgress(mWrapperActivity, "",
					"正在进入，请等待...", true, false, null);
		}
    	
        //保存当前用户名和密码
        UserInforApplication.getInstance().setmPassportName(username);
        UserInforApplication.getInstance().setPassword(password);
        
        DBManager dbm = new DBManager(mWrapperActivity);
		UserHistory userHistory = new UserHistory();
		userHistory.setUsername(username);
		// The history row keeps the password Base64-encoded and flags it as random with status 1;
		// an existing row is updated instead of duplicated.
		userHistory.setPassword(Base64.encodeObject(password));
		userHistory.setIsRandomPassword(1);
		userHistory.setStatus(1);
		userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
		if (!dbm.isExist(userHistory)) {
			dbm.add(userHistory);
		} else {
			
			dbm.updateUserHistory(userHistory);
		}
		dbm.closeDB();
		
		if (!mHasQuickLogin) {
			boolean saveImg = false;
			try {
				// The timestamp in the file name keeps each saved account image distinct.
				String imgPath = "一键体验账户_"+System.currentTimeMillis()+".png";
				saveImg = ScreenShot.shoot(getContext(), imgPath, username, password);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
	
			if (saveImg) {
				PublicToolUtil.showToast(
						"center",
						ResourceManager
								.getStringValue(getContext(), "lk_sdk_save_account_dialog_hint"),getContext());
			} else {
				PublicToolUtil.showToast(
						"center",
						ResourceManager.getStringValue(getContext(), "lk_sdk_save_account_dialog_error_hint"),getContext());
			}
		}
		
    	
		new Thread(new Runnable() {

			@Override
			public void run() {
				try { 
					String posturl;
					// Boolean.valueOf is true only for the text "true" in any case; a null or any
					// other metadata value selects the production host.
					if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mWrapperActivity, "LK_Test"))) {
						posturl = "http://203.0.113.10:16888/userLogin";
					} else {
						posturl = "http://sdkapi.example/userLogin";
					}
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(posturl);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The name is sent lowercased, while the token built on success uses the
					// stored name as typed.
					params.add(new BasicNameValuePair("passportName",UserInforApplication.getInstance().getmPassportName().toLowerCase()));
					params.add(new BasicNameValuePair("password",UserInforApplication.getInstance().getPassword()));
					params.add(new BasicNameValuePair("userMAC", Utils.id(mWrapperActivity)));
					HttpEntity entitypost = new UrlEncodedFormEntity(params, "utf-8");
					post.setEntity(entitypost);
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response
								.getEntity());
						// The body is URL-decoded before it is parsed as JSON.
						result = URLDecoder.decode(result, "utf-8");
						Log.i("lk_sdk", "quicklogin");
						// -202 is the catch-all failure code, used for an empty or "{}" body, a
						// non-200 status and any exception.
						if (TextUtils.isEmpty(result) || result.equals("{}")) {
							Message msg = new Message();
							msg.what = LOGIN_ACCOUNT_FAILED;
							msg.obj = -202;
							mHandler.sendMessage(msg);
						} else {
							JSONObject json = new JSONObject(result);
							String code = json.optString("resultCode");
							Log.i("lksdk_http", "loginResult post:"+code);
							// A missing resultCode gives "" from optString, so Integer.valueOf
							// throws and the catch below reports -202.
							int resultCode = Integer.valueOf(code);
							if (resultCode == 1) {// 成功
								
								
								Message msg = new Message();
								msg.what = LOGIN_ACCOUNT_SUCC;
								// The token message is "token:passportName", e.g. token "abc" and
								// name "guest1" give "abc:guest1".
								msg.obj = json.optString("token")+":"+UserInforApplication.getInstance().getmPassportName();
								
								mHandler.sendMessage(msg);
							} else {// 登陆失败
								Message msg = new Message();
								msg.what = LOGIN_ACCOUNT_FAILED;
								msg.obj = resultCode;
								mHandler.sendMessage(msg);
							}
						}
					} else {
						Message msg = new Message();
						msg.what = LOGIN_ACCOUNT_FAILED;
						msg.obj = -202;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = LOGIN_ACCOUNT_FAILED;
					msg.obj = -202;
					mHandler.sendMessage(msg);
				}

			}
		}).start();
    
    }
    
    /**
     * Opens no progress dialog of its own; it relies on the one opened by quickGetAccount. On
     * success obj is the whole response text; on a server-side failure obj is the code as a
     * String, unlike login, which sends an Integer.
     */
    private void quickRegister(final String username,final String password){
    	if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)){
    		mHandler.sendEmptyMessage(REGISTER_ACCOUNT_FAILED);
    		return;
    	}
    	 
        // 向 SDK 服务器发送注册请求
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String posturl;
					if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(
							mWrapperActivity, "LK_Test"))) {
						posturl = "http://203.0.113.10:16888/userRegister";
					} else {
						posturl = "http://sdkapi.example/userRegister";
					}
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(posturl);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("passportName", username));
					params.add(new BasicNameValuePair("password", password));
					params.add(new BasicNameValuePair("userMAC", Utils.id(mWrapperActivity)));
					HttpEntity entitypost = new UrlEncodedFormEntity(params,
							"utf-8");
					post.setEntity(entitypost);
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response
								.getEntity());
						result = URLDecoder.decode(result, "utf-8");
						// The full register response is logged.
						Log.i(TAG, "quick register:" + result);
						if (TextUtils.isEmpty(result) || result.equals("{}")) {
							Message msg = new Message();
							msg.what = REGISTER_ACCOUNT_FAILED;
							msg.obj = -202;
							mHandler.sendMessage(msg);
						} else {
							JSONObject json = new JSONObject(result);
							String code = json.optString("resultCode");
							int resultCode = Integer.valueOf(code);
							if (resultCode == 1) {// 成功
								Message msg = new Message();
								msg.what = REGISTER_ACCOUNT_SUCC;
								msg.obj = result;
								mHandler.sendMessage(msg);
							} else {// 注册失败
								Message msg = new Message();
								msg.what = REGISTER_ACCOUNT_FAILED;
								msg.obj = code;
								mHandler.sendMessage(msg);
							}
						}
					} else {
						Message msg = new Message();
						msg.what = REGISTER_ACCOUNT_FAILED;
						msg.obj = -202;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = REGISTER_ACCOUNT_FAILED;
					msg.obj = -202;
					mHandler.sendMessage(msg);
				}

			}
		}).start();
        
    }
    
    private void quickGetAccount(){
    	 
        // Assigns the progress field directly, so quickLogin later reuses this dialog instead of
        // opening a second one.
        mProgressDialog = BaseHelper.showProgress(mWrapperActivity, "",
    	        "正在进入，请等待...", true, false, null);
    	 
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					String queryURL = "";
					if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mWrapperActivity, "LK_Test"))) {
						queryURL = "http://203.0.113.10:16888/randomUser";
					} else {
						queryURL = "http://sdkapi.example/randomUser";
					}
			    	    
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(queryURL);

					List<NameValuePair> params = null;
					// Any exception while building the form entity is swallowed here, so the
					// request is still executed.
					try {
						HttpEntity entitypost = new UrlEncodedFormEntity(
								params, "utf-8");
						post.setEntity(entitypost);
					} catch (Exception e1) {
					}
					HttpResponse response = client.execute(post);

					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils
								.toString(response.getEntity());
						result = URLDecoder.decode(result, "utf-8");
						Log.i("lk_sdk", "quick get account");
						if (result.equals("{}") || TextUtils.isEmpty(result)) {
							Message msg = new Message();
				            msg.obj = -202;
				            msg.what = GET_RANDOM_ACCOUNT_FAILED;
				            mHandler.sendMessage(msg);
						} else {
							JSONObject json = new JSONObject(result);
							// Success is judged by a non-empty passportName, not by resultCode;
							// without a name, obj is resultCode, or 0 when it is absent.
							if(!json.optString("passportName").equals("")){
								Message msg = new Message();
								msg.what = GET_RANDOM_ACCOUNT_SUCC;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
					            msg.obj = json.optInt("resultCode");
					            msg.what = GET_RANDOM_ACCOUNT_FAILED;
					            mHandler.sendMessage(msg);
							}
						}
					}else{
						Message msg = new Message();
			            msg.obj = -202;
			            msg.what = GET_RANDOM_ACCOUNT_FAILED;
			            mHandler.sendMessage(msg);
					}
					
			    } catch (Exception e) {
			    	e.printStackTrace();
			    	Message msg = new Message();
		            msg.obj = -202;
		            msg.what = GET_RANDOM_ACCOUNT_FAILED;
		            mHandler.sendMessage(msg);
			    }
			}
		}).start();
    }
    
    /**
     * Drives the account chain on the UI thread: each success case starts the next step, and each
     * failure case hides the progress dialog and ends the chain.
     */
    private class MyHandler extends Handler{
    	@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GET_RANDOM_ACCOUNT_SUCC:
					Log.d(TAG, "get account succ");
					try {
					
						JSONObject json = new JSONObject((String) msg.obj);
						mUserId = json.optString("passportName");
						// passportPwd arrives Base64-encoded. If it is missing, getString throws,
						// the progress dialog is hidden and registration never starts.
						mPassword = new String(Base64.decode(json.getString("passportPwd")));
						
						quickRegister(mUserId,mPassword);
					} catch (JSONException e) {
						e.printStackTrace();
						hideProgress();
					}
					break;
				case GET_RANDOM_ACCOUNT_FAILED:
					Log.d(TAG, "get account failed:"+msg.obj);
					hideProgress();
					break;
				case REGISTER_ACCOUNT_SUCC:
					Log.d(TAG, "register account succ:"+msg.obj);
					
					// Credentials are saved only after registration succeeds, so the next join tap
					// reuses them through the saved-account path.
					BaseHelper.setPreference(mWrapperActivity, QUICK_LOGIN_USERNAME, mUserId);
					BaseHelper.setPreference(mWrapperActivity, QUICK_LOGIN_PASSWORD, mPassword);
					
					quickLogin(mUserId,mPassword);
					break;
				case REGISTER_ACCOUNT_FAILED:
					Log.d(TAG, "register account failed:"+msg.obj);
					hideProgress();
					break;
				case LOGIN_ACCOUNT_SUCC:
					//记录已登录标记
					mSp = mWrapperActivity.getSharedPreferences("lk_sdk_configuration", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = mSp.edit();
					edit.putInt("isFirst", 2);
					edit.commit();
					Log.d(TAG, "login account succ");
					//登录成功后的回调
					UserInforApplication.getInstance().setmToken((String) msg.obj);//sdk_token:user
					UserInforApplication.getInstance().setLogin(true);
					UserInforApplication.getInstance().setLogout(false);
					hideProgress();
					// The dialog and activity close before the listener is told, and the floating
					// bar is shown last.
					QuickLoginDialog.this.dismiss();
					mWrapperActivity.finish();
					LKLoginListener loginListener = UserInforApplication.getInstance().getmLoginListener();
					if(loginListener != null)
						loginListener.onSuccess(UserInforApplication.getInstance().getmToken());
					PublicToolUtil.actionStatistic(getOwnerActivity(), -1174339327, "");	
					UserInforApplication.getInstance().setShowFloatBar(true);
					LKSdkPlatform.getInstance().showFloatingBar();
					break;
				case LOGIN_ACCOUNT_FAILED:
					Log.d(TAG, "login account failed:"+msg.obj);
					// obj is unboxed as an Integer here. The three LoginingDialog codes blank the
					// saved account so the next tap creates a new one; other codes, including
					// -202, keep it for a retry.
					int errorCode = (Integer)msg.obj;
					switch (errorCode) {
					case LoginingDialog.PASSWORD_NOT_MATCH_ACCOUNT:
					case LoginingDialog.ACCOUNT_NO_EXIST:
					case LoginingDialog.ACCOUNT_IS_NOT_LEGAL:
						BaseHelper.setPreference(mWrapperActivity, QUICK_LOGIN_USERNAME, "");
						BaseHelper.setPreference(mWrapperActivity, QUICK_LOGIN_PASSWORD, "");
						break;
					default:
						break;
					}
					// Statistic errors are ignored so the progress dialog is still hidden.
					try{
						PublicToolUtil.actionStatistic(getOwnerActivity(), 
								-1174339326, String.valueOf(msg.obj));
					}catch(Exception e){}
					
					hideProgress();
					break;
			}
		}
	};
    
}
