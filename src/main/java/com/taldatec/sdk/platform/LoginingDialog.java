/*
 * Shows a progress dialog while the passport name and password held in UserInforApplication are
 * posted to a login endpoint on a background thread, then acts on the outcome on the UI thread.
 * onCreate builds the view, dismisses the preceding LoginDialog and starts login() after 200 ms.
 * login() posts the form, parses resultCode and reports through myMessageHandler with
 * GUI_STOP_START_DIALOG or GUI_STOP_FAILE, writing any failure code to mReturnMsg first. The
 * handler then either records the success (listener callback, history row, floating bar, finishing
 * the activity) or reopens a LoginDialog with a toast. Closing or pressing back sets loginState to
 * LOGIN_CANCEL, which the handler checks so that a reply arriving after the cancel is not handled
 * as a normal result.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 登录进度窗口。
 */
public class LoginingDialog extends Dialog implements View.OnClickListener{
 
	private String TAG = "lksdk";

	/**
	 *登陆成功 
	 */
	protected static final int	GUI_STOP_START_DIALOG	=	1;
	/**
	 *登陆失败 
	 */
	protected static final int	GUI_STOP_FAILE	=	-1;
	/**
	 * SDK未初始化
	 */
	protected static int SDK_NOT_INIT = 0x10001;
	/**
	 * 用户取消登录
	 */
	protected static int LOGIN_CANCEL = 0x0002;
	/**
	 * 密码错误
	 */
	public static final int PASSWORD_NOT_MATCH_ACCOUNT = -1402;
	/**
	 * 用户名不存在
	 */
	public static final int ACCOUNT_NO_EXIST = -1406;
	/**
	 * 用户名不合法
	 */
	public static final int ACCOUNT_IS_NOT_LEGAL = -1202;
	private ImageButton	mImageButton;
	private TextView	mTextView;
	private SharedPreferences    mSp;
	
	/**
	 * Failure code written by the worker thread or by mListener before GUI_STOP_FAILE is sent. The
	 * handler compares it with PASSWORD_NOT_MATCH_ACCOUNT and ACCOUNT_NO_EXIST, and any other
	 * value, such as -202, gets the generic failure text.
	 */
	private int mReturnMsg = 0;
	/**
	 * Normally 0. onClick and onKeyDown set it to LOGIN_CANCEL, and the handler resets it to 0
	 * once it has discarded the late result.
	 */
	private int loginState = 0;

	private Activity mWrapperActivity;

	private ProgressBar	mProgressBar;
	/**
	 * Login form shown before this dialog. It is dismissed in onCreate and shown again on failure
	 * or cancel. It is null with the one-argument constructor, so a fresh LoginDialog is built in
	 * its place.
	 */
	private LoginDialog	mLastDialog;

	public LoginingDialog(Activity context) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		// The cast makes this constructor throw ClassCastException for any Activity that is not a
		// WrapperActivity; the two-argument constructor does no such cast.
		mWrapperActivity=(WrapperActivity)context;
	}
	
	public LoginingDialog(Activity context,Dialog dialog){
		super(context, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = context;
		mLastDialog = (LoginDialog) dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_logining_dialog_xml, null);
		// The dialog width depends on the orientation stored in UserInforApplication: the portrait
		// width resource or the landscape one, with the height wrapping the content.
		if (UserInforApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		mImageButton = (ImageButton) view.findViewWithTag("lk_sdk_loginging_close_button");
		mTextView = (TextView)view.findViewWithTag("lk_sdk_logining_userid");
		mProgressBar =(ProgressBar)view.findViewWithTag("lk_sdk_logining_progressbar");
		
		mImageButton.setOnClickListener(this);
		mTextView.setText(UserInforApplication.getInstance().getmPassportName());
		
		mProgressBar.setIndeterminate(false);
		mProgressBar.setVisibility(View.VISIBLE);
		// Hides the previous form so only the progress view is on screen while the request runs.
		if(mLastDialog!=null){
			mLastDialog.dismiss();
		}
		// 延迟200毫秒后开始登录
		Handler handler = new Handler();
		// The delayed runnable runs on the thread that created this Handler. login() itself moves
		// the network call onto a new thread.
		handler.postDelayed(new Runnable() {
			public void run() {
				login();
			}
		}, 200);
	}

	/**
	 * Bound to the looper of the thread that constructs the dialog. Both login() and mListener
	 * reach the UI only by sending messages here.
	 */
	Handler	myMessageHandler	= new Handler() {
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
											case GUI_STOP_START_DIALOG:
												UserInforApplication.getInstance().setShowFloatBar(true);
												UserInforApplication.getInstance().setLogout(false);
												// isFirst = 2 is written on every success message,
												// including one that the cancel check below then
												// discards.
												mSp = mWrapperActivity.getSharedPreferences("lk_sdk_configuration",Activity.MODE_PRIVATE);
												SharedPreferences.Editor ed = mSp.edit();
												ed.putInt("isFirst", 2);
												ed.commit();
												Log.i(TAG, "loginstatesuccess:"+loginState);
												Log.i(TAG,"loginstatesuccess:"+ LOGIN_CANCEL);
												mProgressBar.setVisibility(View.INVISIBLE);
												// If the user cancelled while the request was in
												// flight, the successful reply is dropped: the login
												// flag, passport name and password are cleared,
												// loginState is reset, and no listener is called.
												if(loginState == LOGIN_CANCEL){
													UserInforApplication.getInstance().setLogin(false);
													UserInforApplication.getInstance().setmPassportName("");
													UserInforApplication.getInstance().setPassword("");
													loginState = 0;
													dismiss();
													break;
												}
												UserInforApplication.getInstance().setLogin(true);
												PublicToolUtil.actionStatistic(getOwnerActivity(), -1174273791, "");
												// Both branches call onSuccess with the stored
												// token. The only difference is the extra dismissal
												// of mLastDialog.
												if(mLastDialog!=null){
													if (UserInforApplication.getInstance().getmLoginListener()!=null) {
														UserInforApplication.getInstance().getmLoginListener().onSuccess(UserInforApplication.getInstance().getmToken());
													}
													mLastDialog.dismiss();
												}else{
													if (UserInforApplication.getInstance().getmLoginListener()!=null) {
														UserInforApplication.getInstance().getmLoginListener().onSuccess(UserInforApplication.getInstance().getmToken());
													}
												}
												
												SharedPreferences sp = mWrapperActivity.getSharedPreferences("lk_sdk_configuration", Activity.MODE_PRIVATE);
												DBManager dbManager = new DBManager(mWrapperActivity);
												UserHistory userHistory = new UserHistory();
												userHistory.setUsername(UserInforApplication.getInstance().getmPassportName());
												userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
												userHistory.setStatus(1);
												// When "rember" is 1, the password is stored as
												// Base64.encodeObject output. Otherwise, including
												// the default of 2 when the key is absent, an empty
												// password is saved.
												if(sp.getInt("rember", 2)==1){
													userHistory.setPassword(Base64.encodeObject(UserInforApplication.getInstance().getPassword()));
												}else{
													userHistory.setPassword("");
												}
												// isExist decides between updating and inserting, so
												// a username already present is updated rather than
												// added again. The database is closed in both
												// branches.
												if(dbManager.isExist(userHistory)){
													Log.i(TAG, "保存密码成功");
													dbManager.updateUserHistory(userHistory);
													dbManager.closeDB();
												}else{
													Log.i(TAG, "保存密码成功");
													dbManager.add(userHistory);
													dbManager.closeDB();
												}
												
												LKSdkPlatform.getInstance().showFloatingBar();
												// The dialog is dismissed before the host activity
												// finishes.
												dismiss();
												mWrapperActivity.finish();
												System.gc();
												break;
											case GUI_STOP_FAILE:
												// On failure after a cancel, only the progress bar
												// is hidden. onClick or onKeyDown has already
												// reopened a login form.
												mProgressBar.setVisibility(View.GONE);
												Log.i(TAG, "loginstate:"+loginState);
												Log.i(TAG,"loginstate:"+ LOGIN_CANCEL);
												if(loginState == LOGIN_CANCEL){
													loginState = 0;
													break;
												}
												// Every branch reopens the login form, and only the
												// toast text differs. Example: resultCode "-1406"
												// gives mReturnMsg -1406, which matches
												// ACCOUNT_NO_EXIST and selects
												// lk_sdk_account_no_exist.
												String tips = "";
												if(mReturnMsg==PASSWORD_NOT_MATCH_ACCOUNT){
													if (mLastDialog != null) {
														mLastDialog.show();
													}else{
														LoginDialog dialog = new LoginDialog(mWrapperActivity);
														dialog.show();
													}
													tips = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_password_not_match);
												}else if(mReturnMsg==ACCOUNT_NO_EXIST){
													if (mLastDialog != null) {
														mLastDialog.show();
													}else{
														LoginDialog dialog = new LoginDialog(mWrapperActivity);
														dialog.show();
													}
													tips = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_no_exist);
												}else{
													if (mLastDialog != null) {
														mLastDialog.show();
													}else{
														LoginDialog dialog = new LoginDialog(mWrapperActivity);
														dialog.show();
													}
													tips = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_login_fail);
												}
												Toast.makeText(mWrapperActivity, tips, Toast.LENGTH_SHORT).show();
												
												dismiss();
												
												// Runs after the toast and the dismissal, with a
												// null listener.
												LKSdkPlatform.getInstance().logout(mWrapperActivity, null);
												PublicToolUtil.actionStatistic(getOwnerActivity(), -1174273790, "");
												break;
										}
									}

								};
	
	/**
	 * Turns listener callbacks into the same handler messages that login() sends. onSuccess stores
	 * the received string as the token, and onFailed stores the code in mReturnMsg. The handler
	 * then moves the handling onto its own thread.
	 */
	LKLoginListener	mListener	=	new LKLoginListener() {

										@Override
										public void onSuccess(String msg) {
											UserInforApplication.getInstance().setmToken(msg);
											Message message = new Message();
											message.what = GUI_STOP_START_DIALOG;
											myMessageHandler.sendMessage(message);
										}

										@Override
										public void onFailed(int code) {
											mReturnMsg = code;
											Message message = new Message();
											message.what = GUI_STOP_FAILE;
											myMessageHandler.sendMessage(message);
										}
									};


	/**
	 * 通过passport和密码登录
	*/
	private void login() {
		new Thread() {
			public void run() {

				super.run();
				

				String url = "";
				// Boolean.valueOf is true only for "true", ignoring case. Any other value,
				// including null when the meta-data key is absent, selects the non-test address.
				Boolean isDebug = Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mWrapperActivity, "LK_Test"));
				//如果为测试模式，则服务器地址为测试服务器地址
				if(isDebug){
					url = "http://203.0.113.10:16888/userLogin";
				}else{
					url = "http://sdkapi.example/userLogin";
				}
				
				HttpClient httpClient = new DefaultHttpClient();

				// Only the connection timeout is set here, at 10000 ms.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

				HttpPost post = new HttpPost(url);
				HttpEntity entity = null;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("passportName", UserInforApplication.getInstance().getmPassportName()));
				params.add(new BasicNameValuePair("password", UserInforApplication.getInstance().getPassword()));
				// The form carries three fields: passport name, password, and a device identifier
				// from Utils.id.
				params.add(new BasicNameValuePair("userMAC", Utils.id(mWrapperActivity)));
				try {
					entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
					post.setEntity(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					HttpResponse httpResponse = httpClient.execute(post);
					Log.i("lksdk_http", "response code:" + httpResponse.getStatusLine().getStatusCode());
					Log.i("lksdk_http", "response getAllHeaders:" + httpResponse.getAllHeaders());
					Log.i("lksdk_http", "response getAllHeaders:" + httpResponse.getStatusLine());
					// Any status other than 200 is reported as failure code -202 without reading
					// the body.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						// The body is URL-decoded before JSON parsing, so percent-encoded
						// characters become the literal JSON text.
						result = URLDecoder.decode(result, "utf-8");
						Log.i("lksdk_http", "lksdk_http result length:" + result.length());
						// An empty body or a bare "{}" is treated like an HTTP error and reported
						// as -202.
						if (!TextUtils.isEmpty(result) && !result.equals("{}")) {
							JSONObject json = new JSONObject(result);
							String loginResult = json.optString("resultCode");
							Log.i("lksdk_http", "loginResult post:" + loginResult);
							// resultCode "1" means success, and the token is stored as
							// token:passportName. Example: token "abc" for passport "user1" is
							// stored as "abc:user1".
							if (loginResult.equals("1")) {
								UserInforApplication.getInstance().setmToken(json.optString("token") + ":" + UserInforApplication.getInstance().getmPassportName());
								Message message = new Message();
								message.what = GUI_STOP_START_DIALOG;
								myMessageHandler.sendMessage(message);

							} else {
								// Any other resultCode is parsed as an int. A missing code yields
								// "" from optString, and Integer.valueOf("") throws
								// NumberFormatException; the catch below reports that as -202.
								mReturnMsg = Integer.valueOf(loginResult);
								Message message = new Message();
								message.what = GUI_STOP_FAILE;
								myMessageHandler.sendMessage(message);
								return;
							}

						} else {
							mReturnMsg = -202;
							Message message = new Message();
							message.what = GUI_STOP_FAILE;
							myMessageHandler.sendMessage(message);
						}
					} else {
						mReturnMsg = -202;
						Message message = new Message();
						message.what = GUI_STOP_FAILE;
						myMessageHandler.sendMessage(message);
					}

				} catch (Exception e) {
					// Any failure in the network call, JSON parsing or number parsing ends up as
					// -202, so the handler shows the generic failure text.
					e.printStackTrace();
					mReturnMsg = -202;
					Message message = new Message();
					message.what = GUI_STOP_FAILE;
					myMessageHandler.sendMessage(message);
				} finally {
					// Runs on every path, including the early return after a non-"1" resultCode.
					httpClient.getConnectionManager().shutdown();
				}

			};

		}.start();
	};

	@Override
	public void onClick(View v) {
		// Only the close button is given this listener in onCreate.
		if(v.getTag().equals("lk_sdk_loginging_close_button")){
			dismiss();
			// The request thread keeps running after dismissal. Its result is filtered in the
			// handler through this flag.
			loginState = LOGIN_CANCEL;
			Log.i(TAG, "loginstatecancel:"+loginState);
			Log.i(TAG,"loginstatecancel:"+ LOGIN_CANCEL);
			if(mLastDialog!=null){
				UserInforApplication.getInstance().setLogin(false);
				mLastDialog.show();
			}else if(mLastDialog == null){
				UserInforApplication.getInstance().setLogin(false);
				Dialog dialog= new LoginDialog(mWrapperActivity);
				dialog.show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held back key act once. Unlike onClick, the branch
		// without mLastDialog here does not clear the login flag before showing the new form.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dismiss();
			loginState = LOGIN_CANCEL;
			if(mLastDialog!=null){
				UserInforApplication.getInstance().setLogin(false);
				mLastDialog.show();
			}else if(mLastDialog == null){
				Dialog dialog= new LoginDialog(mWrapperActivity);
				dialog.show();
			}
		}
		// The event is still passed to Dialog.onKeyDown after this handling.
		return super.onKeyDown(keyCode, event);
	}
}
