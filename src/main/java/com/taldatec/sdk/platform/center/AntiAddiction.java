/*
 * Builds the real-name registration form and submits it to the server. getView inflates the
 * layout, keeps the name, ID-number and male-button fields, and wires the submit button, so it
 * must run before any submit can happen. submit checks the input, picks the test or official host
 * from the LK_Test meta-data flag, and sends an encoded query through ConnectThread. On success it
 * copies the three values into the UserInforApplication singleton, shows a toast and finishes the
 * activity; on failure it only logs and shows a toast.
 */
package com.taldatec.sdk.platform.center;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.taldatec.sdk.listener.LKSendUserinfroListener;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.ConstantStatement;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

import java.net.URLEncoder;

/**
 * 防沉迷实名登记：真实姓名、身份证号、性别
 */
public class AntiAddiction {
	private static final String TAG = "lksdk/anti";
	private Activity mActivity;
	private EditText mRealname;
	private EditText mIDCard;
	private RadioButton mMale;

	public View getView(Activity activity) {
		mActivity = activity;
		// The name and ID fields and the submit button are found by tag, and the male button by
		// resource id; if the layout lacks any of them, the null fails here or later in submit.
		View view = BaseHelper.getView("lk_sdk_user_center_anti_addiction", mActivity);
		mRealname = (EditText) view.findViewWithTag("lk_sdk_anti_realname");
		mIDCard = (EditText) view.findViewWithTag("lk_sdk_anti_idcard");
		mMale = (RadioButton) view.findViewById(ResourceManager.lk_sdk_male);
		view.findViewWithTag("lk_sdk_anti_submit").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return view;
	}

	private void submit() {
		final String realname = mRealname.getText().toString().trim();
		final String idCard = mIDCard.getText().toString().trim();
		// Any state other than the male button being checked is sent as "2", including when
		// neither button is checked.
		final String sex = mMale.isChecked() ? "1" : "2";
		if (TextUtils.isEmpty(realname) || TextUtils.isEmpty(idCard)) {
			Toast.makeText(mActivity, mActivity.getString(ResourceManager.lk_sdk_idcard_realname_no_null), Toast.LENGTH_SHORT).show();
			return;
		}
		// matches() needs the whole trimmed string to fit: either 15 digits, or 17 digits followed
		// by a digit, X or x. A 17-digit string with "X" appended passes, and 16 digits fails.
		if (!idCard.matches("\\d{15}|\\d{17}[\\dXx]")) {
			Toast.makeText(mActivity, mActivity.getString(ResourceManager.lk_sdk_idcard_error), Toast.LENGTH_SHORT).show();
			return;
		}
		String host;
		// Boolean.valueOf is true only for "true" in any case, so a missing key (null) or any
		// other value selects the official host.
		if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity, "LK_Test"))) {
			host = ConstantStatement.HOST_URL_TEST;
		} else {
			host = ConstantStatement.HOST_URL_OFFICIAL;
		}
		String url;
		// Any failure while building the URL ends submit silently, with no toast; this includes a
		// null passport name. Sex needs no encoding because it is only ever "1" or "2".
		try {
			url = host + ConnectContent.ACTION_SEND_USER_INFOR + "?passportName=" + URLEncoder.encode(UserInforApplication.getInstance().getmPassportName(), "UTF-8")
					+ "&realName=" + URLEncoder.encode(realname, "UTF-8")
					+ "&idCard=" + URLEncoder.encode(idCard, "UTF-8")
					+ "&sex=" + sex;
		} catch (Exception e) {
			return;
		}
		// The listener posts its UI work through runOnUiThread, so it works whichever thread
		// ConnectThread calls it on.
		new ConnectThread(ConnectContent.ACTION_SEND_USER_INFOR, url, new LKSendUserinfroListener() {
			@Override
			public void onSuccess(String message) {
				// The final locals are stored, not the current text of the fields, so edits made
				// while the request runs do not change what is saved.
				UserInforApplication.getInstance().setRealname(realname);
				UserInforApplication.getInstance().setIDCard(idCard);
				UserInforApplication.getInstance().setSex(sex);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, ResourceManager.getStringValue(mActivity, "lk_sdk_anti_submit_success"), Toast.LENGTH_SHORT).show();
						mActivity.finish();
					}
				});
			}

			@Override
			public void onFailed(int errorCode) {
				Log.i(TAG, "send user infor failed:" + errorCode);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, ResourceManager.getStringValue(mActivity, "lk_sdk_anti_submit_fail"), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}
}
