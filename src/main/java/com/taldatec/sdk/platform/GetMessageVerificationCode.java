/*
 * Runs a dialog that asks the server to text a verification code for an account, then checks the
 * typed code before opening the password-reset dialog. Each button starts a worker thread that
 * posts a form to the server and reports back only through a "what" code sent to myMessageHandler,
 * which updates the progress indicators, shows toasts, starts the resend countdown or opens
 * ResetPassword. For send failures, the worker thread writes mReturnMsg just before sending its
 * message, and the handler reads it to pick the toast. When code auto-fill is on, an SDK listener
 * writes incoming codes into the code field until onStop clears it.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.platform.center.LkCenterMainActivity;
import com.taldatec.sdk.util.CharsWatcher;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;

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

/**
 * The previous dialog passed in is hidden while this one is up and shown again on close, cancel or
 * back.
 */
public class GetMessageVerificationCode extends Dialog implements View.OnClickListener {
	private Button mGetMessage,mCancel,mConfirmFindPassword;
	private ImageButton mClose;
	private WrapperActivity mWrapperActivity;
	private TextView mFindPasswordLabel;
	public ProgressBar mProgressBar;
	private Dialog mLastDialog;
	private EditText mLkId ,mMessage;
	/**
	 * Message codes that worker threads send to myMessageHandler: the first two report the
	 * code-sending request, the last two the code-verifying request.
	 */
	protected static final int GUI_SEND_MESSAGE_FAILE = 259;
	protected static final int GUI_SEND_MESSAGE_SUCCESS = 260;
	protected static final int GUI_STOP_FAILE = 262;
	protected static final int GUI_STOP_START_DIALOG = 263;
	/**
	 * Values compared with mReturnMsg in the handler; CAN_NOT_CONNECT_HOST is set locally for
	 * empty replies, non-200 status and exceptions, while MOBILE_IS_NOT_LEGAL can only come from
	 * the server's resultCode.
	 */
	protected final int MOBILE_IS_NOT_LEGAL = -1302;
	protected final int CAN_NOT_CONNECT_HOST = -202;
	private View mClearPassport;
	/**
	 * The passed dialog is dismissed at once, so it must not be null, and context must be a
	 * WrapperActivity or the cast throws.
	 */
	public GetMessageVerificationCode(Activity context,Dialog dialog) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mLastDialog = dialog;
		dialog.dismiss();
		mWrapperActivity =(WrapperActivity)context;
	}

	/**
	 * Without a previous dialog, close and back only dismiss this one.
	 */
	public GetMessageVerificationCode(Context context) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = (WrapperActivity)context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_modify_password_dialog1_xml,
				null);
		// The dialog width depends on the orientation stored in UserInforApplication, not on the
		// current configuration.
		if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(view, new RelativeLayout.LayoutParams(
					ResourceManager.lk_sdk_dialog_layout_width, LayoutParams.WRAP_CONTENT));
		} else {
			setContentView(view, new RelativeLayout.LayoutParams(
					ResourceManager.lk_sdk_hint_dialog_layout_width_orientation, LayoutParams.WRAP_CONTENT));
		}

		mConfirmFindPassword = (Button) view.findViewWithTag("lk_sdk_modify_password_confirm_button");
		mClose= (ImageButton) view.findViewWithTag("lk_sdk_modify_passwotd_close");
		mGetMessage = (Button) view.findViewWithTag("lk_sdk_login_modify_password_getmessage_button");
		mFindPasswordLabel = (TextView) view.findViewWithTag("lk_sdk_modify_password_otherwayind_button");
		mProgressBar = (ProgressBar) view.findViewWithTag("lk_sdk_login_modify_password_progressBar");
		mLkId = (EditText) view.findViewWithTag("lk_modify_password_lkid");
		mLkId.addTextChangedListener(new CharsWatcher(mLkId));
		mMessage = (EditText) view.findViewWithTag("lk_sdk_modify_password_message");
		mMessage.addTextChangedListener(new CharsWatcher(mMessage));
		mCancel = (Button) view.findViewWithTag("lk_sdk_cancel");
		mProgressBar.setVisibility(View.INVISIBLE);
		mConfirmFindPassword.setOnClickListener(this);
		mClose.setOnClickListener(this);
		mGetMessage.setOnClickListener(this);
		mFindPasswordLabel.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mLkId.setText(UserInforApplication.getInstance().getmPassportName());
		// The code field gets focus only with a SIM, a prefilled account, phone auto-fill enabled
		// and a digits-only native number; when SIM or account is missing the account field gets
		// focus, and in the other cases no focus is requested here.
		if (UserInforApplication.getInstance().isHadSim() && !mLkId.getText().toString().equals("")) {
			if(LkAppInfor.getInstance().phoneRegisterAutoFill()){
				String phoneNumber = PublicToolUtil.getNativePhoneNumber(getContext());
				if(TextUtils.isDigitsOnly(phoneNumber)){
					mMessage.setFocusable(true);
					mMessage.requestFocus();
				}
			}
		}else{
			mLkId.setFocusable(true);
			mLkId.requestFocus();
		}		
		if(LkAppInfor.getInstance().phoneVerifyCodeAutoFill()){
			//注册监听        
			LKSdkPlatform.getInstance().registerMsgListener(new LKSdkPlatform.LKMsgListener() {
				@Override
				public void onVerifyCodeReceived(final String code) {	
					// Hops to the UI thread before touching the EditText, because the callback is
					// not assumed to arrive there and views may only be changed on the UI thread.
					mWrapperActivity.runOnUiThread(new Runnable() {
						 public void run() {
							 mMessage.setText(code);
						   }});				
				}
			});			
		}		
		//清空账号输入框
        mClearPassport = view.findViewWithTag("lk_sdk_delete_content_text");
        mClearPassport.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mLkId.setText("");
			}});
	}
	
	protected void onStop() {
		super.onStop();
		//移除监听事件
		LKSdkPlatform.getInstance().registerMsgListener(null);
	};

	@Override
	public void onClick(View v) {
		// Views are told apart by their tag string; a view without a tag is ignored.
		Object tag = v.getTag();
		if(tag == null)return;
		if (tag.equals("lk_sdk_modify_password_confirm_button")) {
			if (!mMessage.getText().toString().equals("") && !mLkId.getText().toString().equals(""))
			{
				// 验证成功到重置密码页面
				if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
					Toast.makeText(mWrapperActivity,
							mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
				} else {
					// The code and account are stored in UserInforApplication before the request
					// is sent, whatever its outcome.
					UserInforApplication.getInstance().setmMessage(mMessage.getText().toString());
					UserInforApplication.getInstance().setmPassportName(mLkId.getText().toString());
					// Network I/O runs on a worker thread because Android forbids it on the main
					// thread; the result returns only through myMessageHandler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String url = "http://sdkapi.gameservice.example/findpasswordgetvalicode";
								HttpClient client = new DefaultHttpClient();
								HttpPost post = new HttpPost(url);
								List<NameValuePair> paramsFindPassword = new ArrayList<NameValuePair>();
								// The account name is lowercased before sending, so "Player1" is
								// sent as "player1".
								paramsFindPassword.add(new BasicNameValuePair("passportName", mLkId
										.getText().toString().toLowerCase()));
								paramsFindPassword.add(new BasicNameValuePair("phoneNum",
										"13800000000"));
								paramsFindPassword.add(new BasicNameValuePair("valiCode", mMessage
										.getText().toString()));
								HttpEntity entity = new UrlEncodedFormEntity(paramsFindPassword, "utf-8");
								post.setEntity(entity);
								HttpResponse httpResponse = client.execute(post);
								if (httpResponse.getStatusLine().getStatusCode() == 200) {
									String strResult = EntityUtils.toString(httpResponse.getEntity());
									String decodedResult = URLDecoder.decode(strResult, "utf-8");
									Message message = new Message();
									// optInt gives 0 when resultCode is missing, so only an
									// explicit 1 opens the reset dialog; {"resultCode":0} or {}
									// both lead to GUI_STOP_FAILE.
									message.what = new JSONObject(decodedResult).optInt("resultCode") == 1 ? GUI_STOP_START_DIALOG : GUI_STOP_FAILE;
									myMessageHandler.sendMessage(message);
								} else {
									Message message = new Message();
									message.what = GUI_STOP_FAILE;
									myMessageHandler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Message message = new Message();
								message.what = GUI_STOP_FAILE;
								myMessageHandler.sendMessage(message);
							}
						}
					}).start();			
					// Shown after the thread starts and hidden by the handler for either GUI_STOP_
					// message.
					mProgressBar.setVisibility(View.VISIBLE);
					 
				}
			} else {
				Toast.makeText(mWrapperActivity,
						mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_hint_string), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (tag.equals("lk_sdk_modify_passwotd_close") || tag.equals("lk_sdk_cancel")) {
			// Close and cancel restore the previous dialog before dismissing this one.
			if (mLastDialog != null) {
				mLastDialog.show();
			}
			dismiss();
		}
		else if (tag.equals("lk_sdk_login_modify_password_getmessage_button")) {
			if(!PublicToolUtil.isNetworkAvailable(mWrapperActivity))
			{
				Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
			}else
			{
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							String url ;
							// Boolean.valueOf is true only for "true" in any letter case; a
							// missing meta-data value gives null and therefore the production
							// endpoint.
							if(Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mWrapperActivity, "LK_Test"))){
								url = "http://203.0.113.53:16888/sendMsgForModifyUserPwd";
							}else{
								url = "http://sdkapi.gameservice.example/sendMsgForModifyUserPwd";
							}
							HttpClient client = new DefaultHttpClient();
							HttpPost post = new HttpPost(url);
							List<NameValuePair> paramsFindPassword = new ArrayList<NameValuePair>();
							paramsFindPassword.add(new BasicNameValuePair("passportName",
									mLkId.getText().toString().toLowerCase()));
							paramsFindPassword.add(new BasicNameValuePair("phoneNum", "13800000000"));
							HttpEntity entity = new UrlEncodedFormEntity(paramsFindPassword, "utf-8");
							post.setEntity(entity);
							HttpResponse httpResponse = client.execute(post);
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String strResult = EntityUtils.toString(httpResponse.getEntity());
								String decodedResult = URLDecoder.decode(strResult, "utf-8");
								Log.i("lk_sdk", "getmessage:"+decodedResult);
								// An empty body or "{}" is treated like an unreachable host rather
								// than parsed.
								if(TextUtils.isEmpty(decodedResult) || decodedResult.equals("{}")){
									mReturnMsg = CAN_NOT_CONNECT_HOST;
									Message message = new Message();
									message.what = GUI_SEND_MESSAGE_FAILE;
									myMessageHandler.sendMessage(message);
									return;
								}
								JSONObject jsonFindPassword = new JSONObject(decodedResult);
								String resultCode = jsonFindPassword.optString("resultCode");
								// A missing resultCode gives "" from optString, so Integer.valueOf
								// throws and the catch block reports CAN_NOT_CONNECT_HOST.
								int resultStatus = Integer.valueOf(resultCode);
								if (resultStatus == 1) {
									Message message = new Message();
									message.what = GUI_SEND_MESSAGE_SUCCESS;
									myMessageHandler.sendMessage(message);
								} else {
									// 发送出错,需要到返回值的表里取信息
									mReturnMsg = Integer.valueOf(resultCode);
									Message message = new Message();
									message.what = GUI_SEND_MESSAGE_FAILE;
									myMessageHandler.sendMessage(message);
								}
							} else {
								mReturnMsg = CAN_NOT_CONNECT_HOST;
								 Message message = new Message();
								 message.what = GUI_SEND_MESSAGE_FAILE;
								 myMessageHandler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mReturnMsg = CAN_NOT_CONNECT_HOST;
							Message message = new Message();
							message.what = GUI_SEND_MESSAGE_FAILE;
							myMessageHandler.sendMessage(message);
						}
					}
				}).start();
				// Shown after the thread is started; both send outcomes in the handler dismiss it.
				mProgressDialog = BaseHelper.showProgress(mWrapperActivity, "", "努力获取中...",true, false,null);
			}
		} else if(v.getTag().equals("lk_sdk_modify_password_otherwayind_button")){
			
			// Opens the user center in its "openUrl" mode while this dialog stays open.
			Intent intent = new Intent(mWrapperActivity, LkCenterMainActivity.class);
			intent.putExtra("showActivity", "openUrl");
			mWrapperActivity.startActivity(intent);
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) restores the previous dialog, and the key is
		// still passed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (mLastDialog != null) {
				mLastDialog.show();
			}
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Countdown that keeps the get-code button disabled and shows the seconds left on it; created
	 * per successful send.
	 */
	class MyCount extends CountDownTimer {
        public MyCount(long millisec, long countDownInterval) {
                super(millisec, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        	mGetMessage.setEnabled(false);
        	// Integer division drops the fraction, so 12500 ms left shows "(12" followed by the
        	// hint string.
        	mGetMessage.setText("("+ millisUntilFinished / 1000+ mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_message_hint_string));
        } 

        /**
         * Re-enables the button with its normal label so a new code can be requested.
         */
        @Override
        public void onFinish() {        	
            //恢复按钮状态
           	mGetMessage.setText(mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_get_valicode_string));
           	mGetMessage.setEnabled(true);
        }
	}
	/**
	 * Written by worker threads and read by the handler; its default 0 equals NO_BIND_MOBILE, but
	 * every path that sends GUI_SEND_MESSAGE_FAILE writes it first.
	 */
	private int mReturnMsg = 0;
	private Dialog mProgressDialog;
	protected final int NO_BIND_MOBILE = 0;
	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that constructs
	 * the dialog, and all UI updates from the worker threads happen there.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Resets the button, then maps mReturnMsg to a toast: -1302 wrong mobile, 0 account
			// not bound, -1 or -11000 try later, anything else such as -202 a generic send
			// failure.
			case GUI_SEND_MESSAGE_FAILE:
				mProgressDialog.dismiss();
				mGetMessage.setText(mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_get_valicode_string));
             	mGetMessage.setEnabled(true);
				// 发送信息失败
				if(mReturnMsg == MOBILE_IS_NOT_LEGAL){
					// 手机格式不正确
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_mobile_is_wrong),
							Toast.LENGTH_SHORT).show();
				}else if(mReturnMsg == NO_BIND_MOBILE){
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_no_bind),
							Toast.LENGTH_SHORT).show();					
				}else if(mReturnMsg == -1 || mReturnMsg == -11000){
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_five_later_call),
							Toast.LENGTH_SHORT).show();					
				}else{
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_send_message_fail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case GUI_SEND_MESSAGE_SUCCESS:
				// 发送信息成功
				mProgressDialog.dismiss();
				// 30000 ms with 1000 ms ticks keeps the button disabled for about 30 seconds.
				new MyCount(30000, 1000).start();
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_string_message_code_has_send),
						Toast.LENGTH_SHORT).show();
				break;
			// Both a rejected code and a network error end here with the same long toast.
			case GUI_STOP_FAILE:
				// 验证失败后需要停止mProgressBar
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_bind_hint_string),
						Toast.LENGTH_LONG).show();
				break;
			case GUI_STOP_START_DIALOG:
				mProgressBar.setVisibility(View.GONE);
				// ResetPassword receives this dialog as its previous one; the older dialog and
				// this one are then both dismissed.
				Dialog resetPasswordDialog = new ResetPassword(mWrapperActivity,GetMessageVerificationCode.this);
				resetPasswordDialog.show();
				if (mLastDialog != null) {
					mLastDialog.dismiss();
				}
				GetMessageVerificationCode.this.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
}
