/*
 * Shows a registration dialog that pre-fills an account name, either the device's phone number or
 * one fetched from a server, and lets the user set a password. It checks both fields locally and
 * then posts them to a register endpoint. Network calls run on background threads and report back
 * by sending message codes to myMessageHandler on the main looper. Before each message is sent,
 * the worker writes its result into shared fields (mReturnMsg, mReturnMsgJson) that the handler
 * then reads. On success the handler saves the account, attempts a credentials screenshot, opens
 * LoginingDialog and dismisses this dialog and the previous one. A terms panel can overlay the
 * form, and while it is visible it takes over back-key and touch handling.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.util.CharsWatcher;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.ScreenShot;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.Base64;
import com.lk.sdk.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
 * Both constructors cast the Activity to WrapperActivity, so passing any other Activity throws
 * ClassCastException at construction.
 */
public class RandomRegister extends Dialog implements View.OnClickListener {

	private WrapperActivity mWrapperActivity;
	/**
	 * The dialog this one replaced. It is null with the one-argument constructor, re-shown when
	 * the user closes or backs out, and dismissed after a successful registration.
	 */
	private Dialog mLastDialog;

	private ImageButton mModifyPassword;
	private EditText mUserid;
	private EditText mUserPassword;
	private ImageView mCheckBox;
	private WebView mRegulationsWebView;
	private ProgressBar mProgressBar;
	
	/**
	 * Captured when the confirm button is clicked and read later by the success branch of the
	 * handler to persist the account.
	 */
	private String mUsername = "";
	private String mPassword = "";
	/**
	 * Codes sent by the register thread; GUI_STOP_NOTIFIER and GUI_THREADING_NOTIFIER below come
	 * from the random-account thread.
	 */
	protected static final int GUI_STOP_FAILE = 0x106;// 注册失败
 	protected static final int GUI_STOP_START_DIALOG = 0x107;// 注册成功

	/**
	 * Server result codes compared with mReturnMsg in the failure branch. CAN_NOT_CONNECT_HOST is
	 * also set locally for a non-200 status, an empty body or any exception.
	 */
	protected final int ACCOUNT_IS_EXITS = -1407;
	protected final int ACCOUNT_IS_NOT_LEGAL = -100;
	protected final int CAN_NOT_CONNECT_HOST = -202;

	protected static final int GUI_STOP_NOTIFIER = 0x108;// 获取随机账号成功
	protected static final int GUI_THREADING_NOTIFIER = 0x109;// 获取随机账号失败

	/**
	 * Random-account response JSON, handed from the worker thread to the GUI_STOP_NOTIFIER branch.
	 */
	private String mReturnMsgJson = "";
	/**
	 * Numeric failure code handed from either worker thread to the handler.
	 */
	private int mReturnMsg = 0;
	private CheckBox mPasswordContrl;
	/**
	 * Starts true, so the terms count as accepted until the user taps the check image.
	 */
	private boolean mRegulationChecked = true;
	private View mContentContainer;
	private View mRegulationContainer;
	private View mServiceItem;
	private Button mPhoneRegister;
	private Button mConfirmRegister;
	private boolean mHasFillPhoneNumber = false;
	private ImageButton mClose;

	public RandomRegister(Activity context) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = (WrapperActivity) context;
	}

	
	/**
	 * Dismisses the given dialog immediately, so it must be non-null; a null dialog throws
	 * NullPointerException here.
	 */
	public RandomRegister(Activity context, Dialog dialog) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mLastDialog = dialog;
		mLastDialog.dismiss();
		mWrapperActivity = (WrapperActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		// Window features must be requested before any content view is set, otherwise Android
		// throws; this call therefore stays ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater()
				.inflate(
						ResourceManager.lk_sdk_random_register_dialog_xml,
						null);
		// Width depends on the orientation recorded in the UserInforApplication singleton:
		// portrait uses the dialog width resource, any other value uses the landscape hint width.
		if(UserInforApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setContentView(
					view,
					new RelativeLayout.LayoutParams(
							ResourceManager.lk_sdk_dialog_layout_width,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
		}else{
			setContentView(
					view,
					new RelativeLayout.LayoutParams(
							ResourceManager.lk_sdk_hint_dialog_layout_width_orientation,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
		}

		// Views are found by tag rather than id; a tag missing from the layout yields null, and
		// the listener calls below would throw.
		mPhoneRegister =  (Button) view
				.findViewWithTag("lk_sdk_random_register_mobile_button");
		mConfirmRegister =(Button) view
				.findViewWithTag("lk_sdk_random_confirm_register_button");
		mClose =  (ImageButton) view
				.findViewWithTag("lk_sdk_random_register_close_imagebutton");
		mModifyPassword = (ImageButton) view
				.findViewWithTag("lk_sdk_random_modify_button");
		mUserid = (EditText) view
				.findViewWithTag("lk_sdk_random_register_userid_edittext");
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));
		mUserPassword = (EditText) view
				.findViewWithTag("lk_sdk_random_register_showcode_edittext");
		 
		mProgressBar = (ProgressBar) view.findViewWithTag("lk_sdk_random_register_progressbar");
		mPasswordContrl = (CheckBox) view.findViewWithTag("lk_sdk_password_control");
		// Checked masks the password; unchecked shows it as visible text.
		mPasswordContrl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					mUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					mUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
		mCheckBox = (ImageView) view.findViewWithTag("lk_sdk_check_item");
		// This image acts as the terms checkbox, swapping between the remember and unremember
		// account drawables to show its state.
		mCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRegulationChecked = !mRegulationChecked;
				if(mRegulationChecked){
					mCheckBox.setBackgroundResource(ResourceManager.lk_sdk_remember_account_imagebutton);
				}else{
					mCheckBox.setBackgroundResource(ResourceManager.lk_sdk_unremember_account_imagebutton);
				}
			}
		});
		
		mModifyPassword.setOnClickListener(this);
		mPhoneRegister.setOnClickListener(this);
		mConfirmRegister.setOnClickListener(this);
		mClose.setOnClickListener(this);
		// If auto-fill is on and the device number is non-empty and all digits, it becomes the
		// account and no network request is made. In every other case a random account is
		// requested in the background.
		if(LkAppInfor.getInstance().phoneRegisterAutoFill()){//获取本机号码
			String phoneNumber = PublicToolUtil.getNativePhoneNumber(getContext());
			if(!TextUtils.isEmpty(phoneNumber) && TextUtils.isDigitsOnly(phoneNumber)){
				mUserid.setText(phoneNumber);
				mHasFillPhoneNumber = true;
				mUserPassword.requestFocus();
				mProgressBar.setVisibility(View.GONE);
			}else{//自动生成
				mUserid.requestFocus();
				// Only starts a thread; its result arrives through the handler after onCreate has
				// finished, so the views found below exist by then.
				requestRandomAccount();
			}
		}else{//自动生成
			mUserid.requestFocus();
			requestRandomAccount();
		}
		
		mRegulationsWebView = (WebView) view.findViewWithTag("lk_sdk_regulations_item");
		mRegulationsWebView.setVerticalScrollBarEnabled(false);
		mRegulationsWebView.setHorizontalScrollBarEnabled(false);
		mRegulationsWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		// Colour 0 is fully transparent, letting the container background show through the terms
		// page.
		mRegulationsWebView.setBackgroundColor(0);
		mRegulationContainer = view.findViewWithTag("lk_sdk_regulations_container");
		mRegulationContainer.setVisibility(View.GONE);
		mServiceItem= view.findViewWithTag("lk_sdk_service_item");
		mServiceItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRegulations();
			}
		});
		mContentContainer = view.findViewWithTag("lk_sdk_content_container");
		// Sizes the terms overlay to the content height plus the lk_sdk_top_padding dimension,
		// e.g. 400 px content and 20 px padding give 420 px. Early layout passes can report 0, so
		// the listener stays registered until a pass sees a positive height.
		mContentContainer.getViewTreeObserver().addOnGlobalLayoutListener
		  (new ViewTreeObserver.OnGlobalLayoutListener() {
		   @SuppressWarnings("deprecation")
		  @Override
		   public void onGlobalLayout() {
		    int height=mContentContainer.getHeight();
		    RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) mRegulationContainer.getLayoutParams();
		    // getIdentifier returns 0 when the dimen is not found, and getDimensionPixelSize then
		    // throws Resources.NotFoundException.
		    containerLp.height = height+getContext().getResources().getDimensionPixelSize(getContext().getResources().getIdentifier("lk_sdk_top_padding", "dimen", getContext().getPackageName()));
		    mRegulationContainer.setLayoutParams(containerLp);
		    
		    if(height>0){
		    	mContentContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    }
		   }});
		
		View closeRegulation =  view.findViewWithTag("lk_sdk_regulation_close");
		closeRegulation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// INVISIBLE still counts as hidden for onKeyDown, which only tests for VISIBLE.
				mRegulationContainer.setVisibility(View.INVISIBLE);
			}
		});
		
		View deleteContent = view.findViewWithTag("lk_sdk_delete_content_text");
		deleteContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears only the account field; the password is left as is.
				mUserid.setText("");
			}
		});
		
		// Records a creation event through PublicToolUtil.actionStatistic with an empty payload.
		PublicToolUtil.actionStatistic(getOwnerActivity(), -1174142976, "");
	}
	
	@SuppressWarnings("deprecation")
	private void showRegulations(){
		mRegulationContainer.setVisibility(View.VISIBLE);
		
		@SuppressWarnings("deprecation")
		WebSettings webSettings = mRegulationsWebView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(false);
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		try {
			mRegulationsWebView.loadUrl(" file:///android_asset/taldatec-regulations.html");
		} catch (Exception e) {
			Log.d("lk_sdk", "显示条款出现异常："+e.getMessage());
		}
	} 
	
	/**
	 * The progress bar is reset to a determinate 0 of 100 before the background request starts.
	 */
	private void requestRandomAccount(){
		mProgressBar.setIndeterminate(false);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		
		final String RandomRequestUrl_commit_test = "http://203.0.113.10:16888/randomUser";//测试服地址
		final String RandomRequestUrl_commit_local = "http://api.example/randomUser";// 正式服地址
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String RandomRequestUrl_commit = "";
					// Boolean.valueOf yields true only for "true" in any case, so missing or other
					// LK_Test metadata selects the production server.
					if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mWrapperActivity, "LK_Test"))) {
						RandomRequestUrl_commit = RandomRequestUrl_commit_test;
					} else {
						RandomRequestUrl_commit = RandomRequestUrl_commit_local;
					}
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(RandomRequestUrl_commit);
					try {
						// Any failure while building the empty form entity is swallowed, and the
						// POST then goes out without an entity.
						HttpEntity requestHttpEntity = new UrlEncodedFormEntity(null, "utf-8");
						httppost.setEntity(requestHttpEntity);
					} catch (Exception e1) {
					}
					
					HttpResponse httpResponse = httpClient.execute(httppost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						// The body is URL-decoded before JSON parsing. A stray '%' makes decode
						// throw IllegalArgumentException, which the outer catch reports as
						// CAN_NOT_CONNECT_HOST.
						result = URLDecoder.decode(result, "utf-8");
						Log.i("lk_sdk", "http register"+result);
						JSONObject jsobject = new JSONObject(result);
						String resultCode = jsobject.optString("resultCode");
						// An empty body makes the JSONObject constructor above throw first. That
						// path ends in the same CAN_NOT_CONNECT_HOST message through the catch, so
						// only "{}" reaches this test.
						if (TextUtils.isEmpty(result) || result.equals("{}")) {
							mReturnMsg = CAN_NOT_CONNECT_HOST;
							Message msg = new Message();
							msg.what = GUI_THREADING_NOTIFIER;
							myMessageHandler.sendMessage(msg);
							return;
						}
						// A non-empty passportName counts as success whatever resultCode says, and
						// the whole object is kept for the handler.
						if(!TextUtils.isEmpty(jsobject.optString("passportName"))){
							mReturnMsgJson = jsobject.toString();
							Message msg = new Message();
							msg.what = GUI_STOP_NOTIFIER;
							myMessageHandler.sendMessage(msg);
						}else{
							// If resultCode is missing, optString gives "" and Integer.valueOf
							// throws NumberFormatException, which is caught and reported as
							// CAN_NOT_CONNECT_HOST.
							mReturnMsg = Integer.valueOf(resultCode);
							Message msg = new Message();
							msg.what = GUI_THREADING_NOTIFIER;
							myMessageHandler.sendMessage(msg);
						}
					} else {
							mReturnMsg = CAN_NOT_CONNECT_HOST;
							Message msg = new Message();
							msg.what = GUI_THREADING_NOTIFIER;
							myMessageHandler.sendMessage(msg);
							return;
					}
					
				} catch (Exception e) {
					mReturnMsg = CAN_NOT_CONNECT_HOST;
					Message msg = new Message();
					msg.what = GUI_THREADING_NOTIFIER;
					myMessageHandler.sendMessage(msg);
					return;
				}
			}
		}).start();
	}
 
			
	@Override
	public void onClick(View v) {
		if (v.getTag().equals("lk_sdk_random_register_mobile_button")) {
			PublicToolUtil.actionStatistic(getOwnerActivity(), -1174142208, "");
			
			// The mobile button only leaves this dialog when phoneRegisterPrefer is set. Otherwise
			// a click just records the statistic.
			if(LkAppInfor.getInstance().phoneRegisterPrefer()){//手机优先
				if(mLastDialog != null){
					mLastDialog.show();
				}
				this.dismiss();
			}
		} else if (v.getTag().equals("lk_sdk_random_confirm_register_button")) {
			mUsername = mUserid.getText().toString();
			mPassword = mUserPassword.getText().toString();
			PublicToolUtil.actionStatistic(getOwnerActivity(), -1174273792, mRegulationChecked+":"+mUsername);
			// Checks run in this order, and only the first failure shows a toast: terms accepted,
			// both fields non-empty, account length 6 to 30, password at least 6, network up, no
			// "lk" in the account, and no spaces or Chinese in the password. For example, "abc"
			// fails on length, and "player1" with "12345" fails on password length.
			if(mRegulationChecked){
				if (!mUsername.equals("") && !mPassword.equals("")) {
					if (mUsername.length() < 6 || mUsername.length() > 30) {// 账号长度限制、密码长度限制
						Toast.makeText(
								mWrapperActivity,
								mWrapperActivity.getResources()
										.getString(
												ResourceManager.lk_sdk_username_illegal),
								Toast.LENGTH_SHORT).show();
					} else if(mPassword.length() < 6){
						Toast.makeText(
								mWrapperActivity,
								mWrapperActivity.getResources()
										.getString(
												ResourceManager.lk_sdk_password_is_short),
								Toast.LENGTH_SHORT).show();
					} else if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {// 网络问题
						Toast.makeText(
								mWrapperActivity,
								mWrapperActivity.getResources()
										.getString(
												ResourceManager.lk_sdk_network_hint),
								Toast.LENGTH_SHORT).show();
					} else if(mUsername.indexOf("lk")!=-1 || mUsername.indexOf("LK")!=-1|| mUsername.indexOf("Lk")!=-1|| mUsername.indexOf("lK")!=-1){
						Toast.makeText(mWrapperActivity,
								mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_no_lk),Toast.LENGTH_SHORT).show();
					}else if(mPassword.contains(" ") || PublicToolUtil.isChinese(mPassword)){
						// 账号密码格式
						Toast.makeText(
								mWrapperActivity,
								mWrapperActivity.getResources()
										.getString(
												ResourceManager.lk_sdk_username_input_illegal),
								Toast.LENGTH_SHORT).show();
					} else {
						mProgressBar.setVisibility(View.VISIBLE);
						new Thread(new Runnable() {
							private String RegisterRequestUrl_commit = "";
							private final String RegisterRequestUrl_commit_test = "http://203.0.113.10:16888/userRegister";// 测试服地址
							private final String RegisterRequestUrl_commit_local = "http://api.example/userRegister";// 正式服地址
							@Override
							public void run() {
								try {
									if (Boolean
											.valueOf(PublicToolUtil
													.getMeteDataByKey(
															mWrapperActivity,
															"LK_Test"))) {
										RegisterRequestUrl_commit = RegisterRequestUrl_commit_test;
									} else {
										RegisterRequestUrl_commit = RegisterRequestUrl_commit_local;
									}
									HttpClient httpClient = new DefaultHttpClient();
									HttpPost httppost = new HttpPost(
											RegisterRequestUrl_commit);
									// The account is lowercased only in the request. "Player1"
									// registers as "player1", while mUsername, which is saved on
									// success, keeps "Player1".
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair(
											"passportName", mUserid.getText().toString().toLowerCase()));
									params.add(new BasicNameValuePair("password",
											mUserPassword.getText().toString()));
									// userMAC carries the value returned by Utils.id for the host
									// activity.
									params.add(new BasicNameValuePair("userMAC", Utils
											.id(mWrapperActivity)));
									HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
											params, "utf-8");
									httppost.setEntity(requestHttpEntity);

									HttpResponse httpResponse = httpClient
											.execute(httppost);
									if (httpResponse.getStatusLine()
											.getStatusCode() == HttpStatus.SC_OK) {
										String result = EntityUtils
												.toString(httpResponse
														.getEntity());
										result = URLDecoder.decode(result,
												"utf-8");
										Log.i("lk_sdk", "commit register:" + result);
										if (TextUtils.isEmpty(result)
												|| result.equals("{}")) {
											mReturnMsg = CAN_NOT_CONNECT_HOST;
											Message msg = new Message();
											msg.what = GUI_STOP_FAILE;
											myMessageHandler.sendMessage(msg);
											return;
										}
										JSONObject jsobject = new JSONObject(
												result);
										String resultCode = jsobject
												.optString("resultCode"); // 获取code的值
										// resultCode 1 is success. Any other number goes to
										// mReturnMsg for the handler to map, and a non-numeric
										// code throws and is reported as CAN_NOT_CONNECT_HOST.
										if (Integer.valueOf(resultCode) == 1) {
											Message msg = new Message();
											msg.what = GUI_STOP_START_DIALOG;
											myMessageHandler.sendMessage(msg);
										} else {
											mReturnMsg = Integer.valueOf(resultCode);
											Message msg = new Message();
											msg.what = GUI_STOP_FAILE;
											myMessageHandler.sendMessage(msg);
										}
									} else {
										mReturnMsg = CAN_NOT_CONNECT_HOST;
										Message msg = new Message();
										msg.what = GUI_STOP_FAILE;
										myMessageHandler.sendMessage(msg);
										return;
									}
								} catch (Exception e) {
									mReturnMsg = CAN_NOT_CONNECT_HOST;
									Message msg = new Message();
									msg.what = GUI_STOP_FAILE;
									myMessageHandler.sendMessage(msg);
									return;
								}
							}
						}).start();
				
					}
				} else {
					// The outer test has just failed, so at least one field is empty and this
					// condition always holds.
					if (mUsername.equals("") || mPassword.equals("")) {
						Toast.makeText(
								mWrapperActivity,
								mWrapperActivity
										.getResources()
										.getString(
												ResourceManager.lk_sdk_username_password_no_null),
								Toast.LENGTH_SHORT).show();
					}
				}
			
			}else{
				// Shown whenever the terms are unchecked, before any field validation.
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources()
								.getString(
										ResourceManager.lk_sdk_observe_term),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getTag().equals("lk_sdk_random_register_close_imagebutton")) {
			// Closing returns to the previous dialog and logs the same statistic code as the
			// mobile button.
			this.dismiss();
			if (mLastDialog != null) {
				mLastDialog.show();
			}
			PublicToolUtil.actionStatistic(getOwnerActivity(), -1174142208, "");
		} else if (v.getTag().equals("lk_sdk_random_modify_button")) {
			// Unlocks the password for editing with the cursor at its end. The modify button then
			// hides itself, so this runs once per dialog.
			mUserPassword.setEnabled(true);
			mUserPassword.setFocusable(true);
			mUserPassword.requestFocus();
			mUserPassword.setSelection(mUserPassword.getText().length());
			mModifyPassword.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the overlay absent or not visible, a first back press reopens the previous dialog
		// and dismisses this one; a repeat count of 0 ignores auto-repeat. While the overlay
		// shows, back only hides it and every key is consumed.
		if(mRegulationContainer == null || mRegulationContainer.getVisibility() != View.VISIBLE){
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				if (mLastDialog != null) {
					mLastDialog.show();
				}
				this.dismiss();
				return true;
			}
		}else{
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				mRegulationContainer.setVisibility(View.GONE);
			}
			// 条款显示时拦截所有按键
			return true;
		}
		return false;
	}
	
	/**
	 * Receives touches that no child view consumed and uses them to hide the terms overlay.
	 * Returning false leaves the event unhandled, and because touch-outside cancelling is
	 * disabled, such touches never close the dialog.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mRegulationContainer.getVisibility() == View.VISIBLE){
			mRegulationContainer.setVisibility(View.GONE);
		}
		return false;
	}
	

	/**
	 * Bound to the main looper so the worker threads' results update views on the UI thread. Each
	 * branch reads the shared fields the worker set before calling sendMessage.
	 */
	Handler myMessageHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GUI_STOP_FAILE:
				mProgressBar.setVisibility(View.GONE);
				String info = "";
				// -1407 maps to the account-exists text, -100 to the illegal-input hint, and any
				// other code, including CAN_NOT_CONNECT_HOST, to the generic failure text; the
				// chosen text is also logged as a statistic.
				if (mReturnMsg == ACCOUNT_IS_EXITS) {
					info = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_is_exist);
				} else if (mReturnMsg == ACCOUNT_IS_NOT_LEGAL) {
					info = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_illegal_hint);
				} else {
					info = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_register_fail);
				}
				Toast.makeText(mWrapperActivity, info, Toast.LENGTH_SHORT).show();
				PublicToolUtil.actionStatistic(getOwnerActivity(), -1174273790, info);
				break;
			case GUI_STOP_NOTIFIER:
				try {
					JSONObject jsonobject = new JSONObject(mReturnMsgJson);
					// Puts the server's account name into the field, moves the cursor to its end,
					// and then moves focus to the password.
					mUserid.setText(jsonobject.optString("passportName"));
					mUserid.setSelection(mUserid.getText().toString().length());
					mUserPassword.requestFocus();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case GUI_THREADING_NOTIFIER:
				// Shows one generic message whatever code mReturnMsg holds.
				Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_produce_account_fail), Toast.LENGTH_SHORT).show();
				break;
			case GUI_STOP_START_DIALOG:
				mProgressBar.setVisibility(View.GONE);
				// Saves the credentials as typed, not lowercased, to both the session singleton
				// and the history database.
				UserInforApplication.getInstance().setmPassportName(mUsername);
				UserInforApplication.getInstance().setPassword(mPassword);
				DBManager updateDb = new DBManager(mWrapperActivity);
				UserHistory usr = new UserHistory();
				usr.setUsername(mUsername);
				// The password is stored Base64-encoded and flagged as random (1) with status 1.
				// The database is closed right after the single add.
				usr.setPassword(Base64.encodeObject(mPassword));
				usr.setIsRandomPassword(1);
				usr.setStatus(1);
				usr.setLastLoginTime(PublicToolUtil.getNowTime());
				updateDb.add(usr);
				updateDb.closeDB();
				// The screenshot's result picks the toast text: the save hint on success, the
				// error hint on failure.
				PublicToolUtil.showToast("center", ResourceManager.getStringValue(getContext(), saveScreenShoot(mUsername,mPassword)
						? "lk_sdk_save_account_dialog_hint" : "lk_sdk_save_account_dialog_error_hint"), getContext());
				PublicToolUtil.actionStatistic(getOwnerActivity(), -1174273791, "");
				LoginingDialog loginDialog = new LoginingDialog(mWrapperActivity);
				loginDialog.show();
				// The previous dialog is dismissed rather than re-shown, so only LoginingDialog
				// stays on screen.
				if (mLastDialog != null) {
					mLastDialog.dismiss();
				}
				RandomRegister.this.dismiss();
				break;
			default:
				break;
			}
		}
	};





	/**
	 * Names the file from the current local time and passes it with the credentials to
	 * ScreenShot.shoot. Only NullPointerException is caught, and it yields false; any other
	 * exception propagates to the handler.
	 */
	private boolean saveScreenShoot(String username,String password) {
		boolean succeed = false;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added. No field is zero-padded: March gives "3"
		// and minute 7 gives "7", not "07".
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		try {
			String dateName = "taldatec-" + year + "-" + month + "-" + day + "-"
					+ hour + "-" + min + "_" + second + ".png";
			succeed = ScreenShot.shoot(getContext(), dateName, username, password);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return succeed;

	}

}
