/*
 * Hosts one user-center screen, chosen by the "showActivity" intent extra. It fixes the
 * orientation, records the screen size in UserInforApplication, inflates a shared frame and fills
 * its container with the account manager, anti-addiction, phone binding or password-change view.
 * For a password change it validates three fields, then posts the passport name with the old and
 * new passwords on a background thread. mHandler carries the result back to the main thread and
 * runs postModifyPassword there. On success the new password is stored Base64-encoded in the local
 * history database and in UserInforApplication, and the screen finishes; on failure a message is
 * chosen from the error code.
 */
package com.taldatec.sdk.platform.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.Base64;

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

public class LkCenterMainActivity extends Activity {
	private TextView mTitle;
	private Handler mHandler;
	/**
	 * A MODIFY_PASSWORD_FAILE message always carries an Integer in obj: -202 for an empty reply, a
	 * non-200 status or any exception, otherwise the server's resultCode.
	 */
	private static final int MODIFY_PASSWORD_SUCCESS = 257;
	private static final int MODIFY_PASSWORD_FAILE = 258;
	private String showActivity = null;
	private FrameLayout mContentContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In landscape with "Support_Rotate" true, the sensor chooses between both landscape
		// directions. Every other case applies the stored orientation unchanged.
		if (UserInforApplication.getInstance()
				.getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			String isRotate = PublicToolUtil.getMeteDataByKey(this,
					"Support_Rotate");
			if (Boolean.valueOf(isRotate)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(UserInforApplication.getInstance()
						.getmScreenOrientation());
			}
		} else {
			setRequestedOrientation(UserInforApplication.getInstance()
					.getmScreenOrientation());
		}
		// The screen size is stored on every creation, so the shared values match the orientation
		// just requested.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		UserInforApplication.getInstance().setmScreenWidth(dm.widthPixels);
		UserInforApplication.getInstance().setmScreenHeight(dm.heightPixels);
		
		
		int id = getResources().getIdentifier("lk_sdk_user_center_detail",
				"layout", getPackageName());
		View content = getLayoutInflater().inflate(id, null);
		setContentView(content);
		// The close button is hidden and the back button is shown instead; back simply finishes
		// the activity.
		content.findViewWithTag("lk_sdk_center_close_btn").setVisibility(
				View.INVISIBLE);
		View preView = content
				.findViewWithTag("lk_sdk_pay_title_back_btn_pre");
		preView.setVisibility(View.VISIBLE);
		preView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitle = (TextView) content.findViewWithTag("lk_sdk_center_title");
		mContentContainer = (FrameLayout) content
				.findViewWithTag("lk_sdk_content_container");
		// payRecord, userInfor, gmOnline, openUrl and any unmatched value leave the container
		// empty and the title unchanged.
		showActivity = getIntent().getStringExtra("showActivity");
		if (showActivity.equals("modifyPassword")) {
			modifyPassword();
		} else if (showActivity.equals("bindMobile")) {
			bindMobile();
		} else if (showActivity.equals("payRecord")) {

		} else if (showActivity.equals("userInfor")) {

		} else if (showActivity.equals("accountManager")) {
			accountManager();
		} else if (showActivity.equals("gmOnline")) {

		} else if (showActivity.equals("openUrl")) {

		} else if (showActivity.equals("anti")) {
			antiAddiction();
		}
		
	}
	
	private void accountManager(){
		mTitle.setText(ResourceManager.getStringValue(this,
				"lk_sdk_string_account_manager"));
		// Each screen helper sets the title first, then adds the view its helper class builds from
		// this activity.
		AccountManager am=new AccountManager();
		View view=am.getView(this);
		mContentContainer.addView(view);
	}
	
	private void antiAddiction(){
		mTitle.setText(ResourceManager.getStringValue(this,
				"lk_sdk_string_anti_addiction"));
		AntiAddiction antiAddiction = new AntiAddiction();
		View view=antiAddiction.getView(this);
		mContentContainer.addView(view);
	}
	
	private void bindMobile() {
		mTitle.setText(ResourceManager.getStringValue(this,
				"lk_sdk_string_bind_phone"));
		BindPhoneUtil bpu=new BindPhoneUtil();
		View view=bpu.getView(this);
		mContentContainer.addView(view);
	}

	private void modifyPassword() {
		mTitle.setText(ResourceManager.getStringValue(this,
				"lk_sdk_string_modify_password"));
		View centerView = BaseHelper.getView(
				"lk_sdk_user_center_modify_password", this);
		mContentContainer.addView(centerView);
		TextView passport = (TextView) centerView
				.findViewWithTag("lk_sdk_passport");
		passport.setText(UserInforApplication.getInstance().getmPassportName());
		View cancel = centerView
				.findViewWithTag("lk_sdk_mofify_password_cancel_button");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// These fields are assigned only here, so the confirm listener below can read them only
		// after the password view exists.
		mOldPassword = (EditText) centerView
				.findViewWithTag("lk_sdk_old_password");
		mNewPassword = (EditText) centerView
				.findViewWithTag("lk_sdk_new_password");
		mConfirmPassword = (EditText) centerView
				.findViewWithTag("lk_sdk_confirm_new_password");
		View confirm = centerView
				.findViewWithTag("lk_sdk_mofify_password_confirm_button");
		confirm.setOnClickListener(mConfirmClickListener);
	}

	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mConfirmPassword;
	/**
	 * Snapshot of the new password, taken before the request starts. postModifyPassword saves this
	 * value.
	 */
	private String mPassword;
	private View.OnClickListener mConfirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The checks run in order: empty field, mismatch, length under 6, then network. For
			// example "abc12" typed twice passes the match check but is rejected by the length
			// check.
			if (mOldPassword.getText().toString().equals("")
					|| mNewPassword.getText().toString().equals("")
					|| mConfirmPassword.getText().toString().equals("")) {
				Toast.makeText(
						LkCenterMainActivity.this,
						getResources().getString(
								ResourceManager.lk_sdk_input_hint_string),
						Toast.LENGTH_SHORT).show();
			} else if (!mNewPassword.getText().toString()
					.equals(mConfirmPassword.getText().toString())) {
				Toast.makeText(
						LkCenterMainActivity.this,
						getResources().getString(
								ResourceManager.lk_sdk_input_unsame),
						Toast.LENGTH_SHORT).show();
			} else if (mNewPassword.getText().toString().length() < 6) {
				Toast.makeText(
						LkCenterMainActivity.this,
						getResources().getString(
								ResourceManager.lk_sdk_input_limit),
						Toast.LENGTH_SHORT).show();
			} else {
				if (!PublicToolUtil.isNetworkAvailable(LkCenterMainActivity.this)) {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources()
									.getString(
											ResourceManager.lk_sdk_network_hint),
							Toast.LENGTH_SHORT).show();
				} else {
					// The progress dialog is dismissed only in postModifyPassword, so every path
					// in the thread below ends by sending a message.
					mProgressDialog = BaseHelper.showProgress(
							LkCenterMainActivity.this, "", ResourceManager
									.getStringValue(LkCenterMainActivity.this,
											"lk_sdk_string_in_progress"), true,
							false, null);
					mPassword = mNewPassword.getText().toString();
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// The "LK_Test" metadata value picks between the test and normal
								// endpoints, the same way as the boutique fetch.
								String url = "";
								String isDebug = PublicToolUtil
										.getMeteDataByKey(
												LkCenterMainActivity.this,
												"LK_Test");
								if (Boolean.valueOf(isDebug)) {
									url = "http://203.0.113.10:16888/directModifyUserPWD";

								} else {
									url = "http://sdk.example/directModifyUserPWD";
								}
								HttpClient httpClient = new DefaultHttpClient();
								HttpPost httpPost = new HttpPost(url);
								// 模拟表单
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair(
										"passportName",
										UserInforApplication.getInstance()
												.getmPassportName()));
								params.add(new BasicNameValuePair(
										"originalPW", mOldPassword.getText()
												.toString()));
								params.add(new BasicNameValuePair("newPW",
										mNewPassword.getText().toString()));

								HttpEntity entity = new UrlEncodedFormEntity(
										params, "utf-8");
								httpPost.setEntity(entity);
								// 发送请求获得返回数据
								HttpResponse httpResponse = httpClient
										.execute(httpPost);
								// A non-200 status is reported as -202 after the connection
								// manager is shut down.
								if (httpResponse.getStatusLine()
										.getStatusCode() == 200) {
									String result = EntityUtils
											.toString(httpResponse.getEntity());
									httpClient.getConnectionManager().shutdown();

									// 转码
									result = URLDecoder.decode(result,
											"utf-8");
									Log.i("lk_sdk",
											"modify password:" + result);

									// An empty or "{}" body is reported as -202, and the thread
									// returns without parsing.
									if (!TextUtils.isEmpty(result)
											&& !result.equals("{}")) {

									} else {
										Message message = new Message();
										message.what = MODIFY_PASSWORD_FAILE;
										int errorCode = -202;
										message.obj = errorCode;
										mHandler.sendMessage(message);
										return;
									}

									JSONObject json = new JSONObject(result);
									// resultCode 104 means success; any other number is forwarded
									// as the error code. If resultCode is missing, optString gives
									// "", Integer.valueOf throws, and the catch reports -202.
									String resultCode = json.optString("resultCode");
									if (Integer.valueOf(resultCode) == 104) {
										Message message = new Message();
										message.what = MODIFY_PASSWORD_SUCCESS;
										message.obj = result;
										mHandler.sendMessage(message);
									} else {
										Message message = new Message();
										message.what = MODIFY_PASSWORD_FAILE;
										message.obj = Integer.valueOf(resultCode);
										mHandler.sendMessage(message);
									}
								} else {
									httpClient.getConnectionManager().shutdown();
									// 错误处理
									Message message = new Message();
									message.what = MODIFY_PASSWORD_FAILE;
									int errorCode = -202;
									message.obj = errorCode;
									mHandler.sendMessage(message);
								}

							} catch (Exception e) {
								e.printStackTrace();
								// 发送失败
								Message message = new Message();
								message.what = MODIFY_PASSWORD_FAILE;
								int errorCode = -202;
								message.obj = errorCode;
								mHandler.sendMessage(message);
							}

						}
					}).start();

				}
			}
		}
	};
	private Dialog mProgressDialog;
	
	 /**
	  * A code of -1402 selects the password-mismatch message. Any other code, including -202,
	  * shows the generic failure text.
	  */
	 protected final int PASSWORD_IS_WRONG = -1402;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	  // 处理修改密码结果
		private void postModifyPassword(boolean success, int msgCode) {
			if (success == true) {
				// A DBManager is opened only on success and closed after the update and the toast.
				DBManager dbManager = new DBManager(LkCenterMainActivity.this);
				UserHistory userHistory = new UserHistory();
				userHistory.setUsername(UserInforApplication.getInstance()
						.getmPassportName());
				userHistory.setPassword(Base64.encodeObject(mPassword));
				dbManager.updatePassword(userHistory);
				Toast.makeText(
						LkCenterMainActivity.this,
						getResources().getString(
								ResourceManager.lk_sdk_modify_password_hint_string),
						Toast.LENGTH_SHORT).show();
				UserInforApplication.getInstance().setPassword(mPassword);
				dbManager.closeDB();
				finish();
			} else {
				if (msgCode == PASSWORD_IS_WRONG) {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
									ResourceManager.lk_sdk_account_password_not_match),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
									ResourceManager.lk_sdk_modify_password_fail),
							Toast.LENGTH_SHORT).show();
				}

			}
			// The dialog is dismissed after either outcome and the field cleared, so the next
			// confirm creates a new one.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	/**
	 * The system creates activities on the main thread, so this Handler binds to the main looper,
	 * and its callbacks can show toasts and finish the activity.
	 */
	public LkCenterMainActivity() {
		super();
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MODIFY_PASSWORD_SUCCESS:
					postModifyPassword(true, 0);
					break;
				case MODIFY_PASSWORD_FAILE:
					// Every MODIFY_PASSWORD_FAILE message sets an Integer obj, so this cast and
					// unboxing match what the thread sends.
					postModifyPassword(false, (Integer) msg.obj);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	
}
