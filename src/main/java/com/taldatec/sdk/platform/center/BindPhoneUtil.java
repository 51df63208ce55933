/*
 * Drives the bind-phone page: the user enters a mobile number, requests an SMS verification code,
 * then submits the number and code to bind them to the current passport. Both requests run on a
 * plain background thread as form-encoded HTTP POSTs that also carry the stored passport name and
 * password. Each picks a test or production endpoint from the "LK_Test" metadata flag. Results
 * reach the UI thread in two ways: the bind request posts Runnables through runOnUiThread, and the
 * code request sends Messages to handler. A MyCount timer locks the get-code button for five
 * minutes once a code is requested, and a failed code request stops it early.
 */
package com.taldatec.sdk.platform.center;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.listener.LKBaseListener;
import com.taldatec.sdk.listener.LKGetValiCodeListener;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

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
import org.json.JSONObject;

public class BindPhoneUtil {
	private Button mGetMessage;
	private Activity mActivity;
	private EditText mMobileNumber;
	private EditText mMobileMessage;
	private static final int BIND_MOBILE_SUCCESS = 0x201;
	private static final int BIND_MOBILE_FAILE = 0x202;
	private Dialog mProgressDialog;
	//绑定返回的resultCode
	protected final int BIND_SUCCESS = 1; // 成功返回
	/**
	 * Server resultCode values checked by bindFailed and getMessageCodeFailed.
	 * CAN_NOT_CONNECT_HOST is also used locally for any non-200 status, empty body, parsing error
	 * or exception.
	 */
	protected final int PARAMETER_IS_NOT_LEGAL = -100;
	protected final int CAN_NOT_CONNECT_HOST = -202;
	protected final int BIND_OVER_LIMIT = -6;
	protected final int VALICODE_IS_ERROR = -1303;
	protected final int MOBILE_IS_NOT_LEGAL = -1302;
	protected final int PASSWORD_IS_WRONG = -1402;
	protected final int ACCOUNT_IS_BINDED = -1304;
	
	//获取验证码返回的错误码
	protected final int BIND_ACCOUNT_GET_CODE_FAIL = -1;
	/**
	 * These two are handler message types, not server codes; the value -1 also reaches
	 * getMessageCodeFailed as a server code, where it maps to the try-later hint.
	 */
	protected final int BIND_ACCOUNT_GET_CODE_SUCCESS=0;
	
	
	/**
	 * Created anew on each get-code click and set to null by getMessageCodeFailed; the cancel
	 * button stops it, if one exists, before finishing the activity.
	 */
	private MyCount mCountDownTimer;

	/**
	 * Wires the page's buttons, found by tag. mMobileNumber and mMobileMessage are looked up after
	 * the listeners are built; this works because the listeners read those fields only when
	 * clicked.
	 */
	public View getView(final Activity activity){
		mActivity = activity;
		View view = BaseHelper.getView("lk_sdk_user_center_bind_phone",mActivity);
		View button = view.findViewWithTag("lk_sdk_mofify_password_cancel_button");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mCountDownTimer!=null){
					mCountDownTimer.cancel();
				}
				activity.finish();
			}
		});
		
		TextView textView = (TextView) view.findViewWithTag("lk_sdk_passport");
		textView.setText(UserInforApplication.getInstance().getmPassportName());
		
		button = view.findViewWithTag("lk_sdk_mofify_password_confirm_button");
		
		mGetMessage = (Button)view.findViewWithTag("lk_sdk_mobile_register_getmessage_button");
		mGetMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 300000 ms with 1000 ms ticks gives a 300-second countdown; every click replaces
				// the field with a new timer.
				mCountDownTimer =new MyCount(300000, 1000);
				getMessageCode(mActivity, mMobileNumber.getText().toString(),mLkGetValiCodeListener,mCountDownTimer);
			}
		});
		
		mMobileNumber = (EditText) view.findViewWithTag("lk_sdk_mobile_register_phone_number");
		mMobileMessage = (EditText) view.findViewWithTag("lk_sdk_mobile_register_message");
		View.OnClickListener mConfirmClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks run in order: both fields non-empty, number exactly 11 characters,
				// network available. Each failed check shows its own toast and sends nothing; for
				// example, a 10-digit number with a code shows the wrong-mobile toast.
				if(!mMobileNumber.getText().toString().equals("")&&!mMobileMessage.getText().toString().equals("")){
					if (mMobileNumber.getText().toString().length() == 11) {
						if (!PublicToolUtil.isNetworkAvailable(activity)) {
							Toast.makeText(activity, activity.getResources().getString(ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
						} else {
							// The progress dialog shown here is dismissed later by bindSucc or
							// bindFailed on the UI thread.
							mProgressDialog = BaseHelper.showProgress(mActivity, "", 
									ResourceManager.getStringValue(mActivity, "lk_sdk_string_in_progress"), true, false,null);
							new Thread(new Runnable(){
								@Override
								public void run() {
									try {
										String ENGINE_URL = "";
										// Boolean.valueOf is true only for the text "true", in any
										// case; null or any other value selects the production
										// endpoint.
										if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity, "LK_Test"))) {
											ENGINE_URL = "http://203.0.113.53:16888/bindPhoneForUser";
										} else {
											ENGINE_URL = "http://sdkapi.example/bindPhoneForUser";
										}
										
										HttpClient client = new DefaultHttpClient();
										HttpPost post = new HttpPost(ENGINE_URL); 
										List<NameValuePair> params=new ArrayList<NameValuePair>();
										params.add(new BasicNameValuePair("passportName", UserInforApplication.getInstance().getmPassportName()));
										params.add(new BasicNameValuePair("password", UserInforApplication.getInstance().getPassword()));
										params.add(new BasicNameValuePair("phoneNum",mMobileNumber.getText().toString()));
										params.add(new BasicNameValuePair("valiCode",mMobileMessage.getText().toString()));
										
										HttpEntity entity = new UrlEncodedFormEntity(params,"utf-8"); 
										post.setEntity(entity);
										HttpResponse response = client.execute(post);
										int responseCode = response.getStatusLine().getStatusCode();
										if(responseCode == 200){
											// The body is URL-decoded before JSON parsing. An
											// empty body or "{}" is reported as a connection
											// failure, and the early return skips parsing.
											String result = URLDecoder.decode(EntityUtils.toString(response.getEntity()), "utf-8");
											client.getConnectionManager().shutdown();
											Log.i("lk_sdk", "bindphone:"+result); 
											if (TextUtils.isEmpty(result) || result.equals("{}")) {
												Message msg = new Message();
												msg.what = BIND_MOBILE_FAILE;
												mActivity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														bindFailed(CAN_NOT_CONNECT_HOST);
													}
												});
												return;
											}
											JSONObject jsonObject = new JSONObject(result);
											String resultCode =  jsonObject.optString("resultCode");
											// optString gives an empty string when resultCode is
											// missing, and Integer.valueOf then throws; that lands
											// in the catch block and reports CAN_NOT_CONNECT_HOST.
											// Only 1 counts as success; any other number goes to
											// bindFailed unchanged.
											if (Integer.valueOf(resultCode) == BIND_SUCCESS) {
												Message msg = new Message();
												msg.what = BIND_MOBILE_SUCCESS;
												mActivity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														bindSucc();
													}
												});
											} else {
												Message msg = new Message();
												msg.what = BIND_MOBILE_FAILE;
												mActivity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														bindFailed(Integer.valueOf(resultCode));
													}
												});
											}
											
										}else{
											client.getConnectionManager().shutdown();
											Message msg = new Message();
											msg.what = BIND_MOBILE_FAILE;
											mActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													bindFailed(CAN_NOT_CONNECT_HOST);
												}
											});
										}
									} catch (Exception e) {
										e.printStackTrace();
										Message msg = new Message();
										msg.what = BIND_MOBILE_FAILE;
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												bindFailed(CAN_NOT_CONNECT_HOST);
											}
										});
									}
								}
							}).start();
						}
					} else {
						Toast.makeText(activity, activity.getResources().getString(ResourceManager.lk_sdk_mobile_is_wrong), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activity, activity.getResources().getString(ResourceManager.lk_sdk_input_hint_string), Toast.LENGTH_SHORT).show();
				}
			}
		};
		button.setOnClickListener(mConfirmClickListener);
		return view;
	}
	
	/**
	 * 绑定成功
	 */
	private void bindSucc() {
		// Runs on the UI thread. It tells the bind-mobile listener "1" if one is registered,
		// dismisses the progress dialog and finishes the activity.
		Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_bind_mobile_success_hint), Toast.LENGTH_SHORT).show();
		if (UserInforApplication.getInstance().getmBindMobileListener() != null) {
			UserInforApplication.getInstance().getmBindMobileListener().onSuccess("1");
		}
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		mActivity.finish();
	}
	
	/**
	 * 绑定失败
	 * @param returnMsg
	 */
	private void bindFailed(int returnMsg) {
		// Maps a result code to a toast, with the generic bind hint for unknown codes, then passes
		// the raw code to the bind-mobile listener and dismisses the progress dialog. The activity
		// stays open, so the user can submit again.
		if(returnMsg == PARAMETER_IS_NOT_LEGAL){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_input_illegal), Toast.LENGTH_SHORT).show();
		}else if (returnMsg==BIND_OVER_LIMIT) {
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_bind_mobile_over_time), Toast.LENGTH_SHORT).show();
		}else if(returnMsg==VALICODE_IS_ERROR){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_verification_code_error), Toast.LENGTH_SHORT).show();
		}else if(returnMsg == CAN_NOT_CONNECT_HOST){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_no_connect_engine), Toast.LENGTH_SHORT).show();
		}else if(returnMsg == BIND_OVER_LIMIT){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_message_over_limit), Toast.LENGTH_SHORT).show();
		}else if(returnMsg == ACCOUNT_IS_BINDED){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_account_is_bind), Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mActivity, mActivity.getString(ResourceManager.lk_sdk_bind_hint_string), Toast.LENGTH_SHORT).show();
		}
		if (UserInforApplication.getInstance().getmBindMobileListener() != null) {
			UserInforApplication.getInstance().getmBindMobileListener().onFailed(returnMsg);
		}
		
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
	
	/**
	 * Handler() binds to the looper of the thread that constructs this object, so handleMessage
	 * runs there. For failures, msg.obj holds either the int CAN_NOT_CONNECT_HOST or the server's
	 * resultCode string; toString followed by Integer.valueOf handles both. A non-numeric string
	 * is caught and only logged.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case BIND_ACCOUNT_GET_CODE_FAIL:
					try {
						Log.i("lk_sdk", "BIND_ACCOUNT_GET_CODE_FAIL:"+Integer.valueOf(msg.obj.toString()));
						getMessageCodeFailed(Integer.valueOf(msg.obj.toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case BIND_ACCOUNT_GET_CODE_SUCCESS:
					getMessageCodeSucc();
					break;
				
			}
		}
	};
	
	/**
	 * Rejects a null number or one shorter than 11 characters with a toast, but accepts longer
	 * numbers, unlike the confirm button's exact-11 check. The countdown starts as soon as the
	 * thread is launched, not when the server answers, so the button is already locked while the
	 * request is in flight.
	 */
	public void getMessageCode(final Activity context,String phone,LKBaseListener baseListener,MyCount countDownTimer) {
		if(phone ==null || phone.length()<11){
			Toast.makeText(context, context.getResources().getString(ResourceManager.lk_sdk_phone_input_hint_string),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!PublicToolUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, context.getResources().getString(ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
		} else {
			final String phoneNumber = phone;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String ENGINE_URL = "";
						if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity, "LK_Test"))) {
							ENGINE_URL = "http://203.0.113.53:16888/bindUserSendMessage";
						} else {
							ENGINE_URL = "http://sdkapi.example/bindUserSendMessage";
						}
						
						HttpClient client = new DefaultHttpClient();
						HttpPost post = new HttpPost(ENGINE_URL); 
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("passportName", UserInforApplication.getInstance().getmPassportName()));
						params.add(new BasicNameValuePair("password", UserInforApplication.getInstance().getPassword()));
						params.add(new BasicNameValuePair("phoneNum",phoneNumber));
						HttpEntity entity = new UrlEncodedFormEntity(params,"utf-8"); 
						post.setEntity(entity);
						HttpResponse response = client.execute(post);
						int responseCode = response.getStatusLine().getStatusCode();
						// Handled like the bind request: code 1 sends the success message, any
						// other code goes as a string in msg.obj, and an empty body, a non-200
						// status or an exception sends CAN_NOT_CONNECT_HOST.
						if(responseCode ==200){
							String result = URLDecoder.decode(EntityUtils.toString(response.getEntity()), "utf-8");
							client.getConnectionManager().shutdown();
							Log.i("lk_sdk", "bind_getmessage:"+result); 
							if (TextUtils.isEmpty(result) || result.equals("{}")) {
								Message msg = new Message();
								msg.what =BIND_ACCOUNT_GET_CODE_FAIL;
								msg.obj =CAN_NOT_CONNECT_HOST;
								handler.sendMessage(msg);
								return;
							}
							JSONObject jsonObject = new JSONObject(result);
							String resultCode =  jsonObject.optString("resultCode");
							Log.i("lk_sdk", "getmesscode:"+resultCode);
							
							if(Integer.valueOf(resultCode) == BIND_SUCCESS){
								Message msg = new Message();
								msg.what =BIND_ACCOUNT_GET_CODE_SUCCESS;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what =BIND_ACCOUNT_GET_CODE_FAIL;
								msg.obj =resultCode;
								handler.sendMessage(msg);
							}
							
						}else{
							client.getConnectionManager().shutdown();
							Message msg = new Message();
							msg.what =BIND_ACCOUNT_GET_CODE_FAIL;
							msg.obj =CAN_NOT_CONNECT_HOST;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what =BIND_ACCOUNT_GET_CODE_FAIL;
						msg.obj =CAN_NOT_CONNECT_HOST;
						handler.sendMessage(msg);
					}
				}
			}).start();
			if(countDownTimer!=null){
				countDownTimer.start();
			}
		}
	}
	
	/**
	 * Stops and drops the countdown and re-enables the button with its original label, so another
	 * code can be requested. It then picks a toast: -1 and -11000 get the try-later hint, and
	 * unlisted codes get the generic send-failure hint.
	 */
	private void getMessageCodeFailed(int returnMsg){
		mCountDownTimer.cancel();
		mCountDownTimer = null;
		mGetMessage.setText(mActivity.getResources().getString(ResourceManager.lk_sdk_get_valicode_string));
		mGetMessage.setEnabled(true);
		if(returnMsg==MOBILE_IS_NOT_LEGAL){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_mobile_is_wrong), Toast.LENGTH_SHORT).show();
		}else if(returnMsg == PARAMETER_IS_NOT_LEGAL){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_input_illegal), Toast.LENGTH_SHORT).show();
		}else if(returnMsg == ACCOUNT_IS_BINDED){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_account_is_bind), Toast.LENGTH_SHORT).show();
		}else if(returnMsg == BIND_ACCOUNT_GET_CODE_FAIL || returnMsg == -11000){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_five_later_call), Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_send_message_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getMessageCodeSucc(){
		Toast.makeText(mActivity, ResourceManager.getStringValue(mActivity, "lk_sdk_string_message_code_has_send"), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Passed to getMessageCode by the get-code button. onFailed switches to the UI thread itself,
	 * because getMessageCodeFailed touches views.
	 */
	private LKGetValiCodeListener mLkGetValiCodeListener = new LKGetValiCodeListener(){

		@Override
		public void onSuccess(String sucStr) {
			getMessageCodeSucc();
		}

		@Override
		public void onFailed(final int msg) {
			Log.i("lk_sdk", "getSmsFail:"+msg);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getMessageCodeFailed(msg);
				}
			});
		}
	};
	
	/**
	 * Each tick disables the get-code button and shows the remaining whole seconds; onFinish
	 * restores the label and re-enables the button.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mGetMessage.setText(mActivity.getResources().getString(ResourceManager.lk_sdk_get_valicode_string));
			mGetMessage.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mGetMessage.setEnabled(false);
			// Integer division drops the remainder: 125400 ms left shows "(125" followed by the
			// hint string.
			mGetMessage.setText("(" + millisUntilFinished / 1000
					+ mActivity.getResources().getString(ResourceManager.lk_sdk_message_hint_string));
		}
	}

}
