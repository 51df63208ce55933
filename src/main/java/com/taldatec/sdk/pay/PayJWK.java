/*
 * Builds a card form in a FrameLayout: init inflates the layout, shows the app's label and wires a
 * face-value chooser whose picks come back through onItemClick. Each pick updates the face-value
 * label and the amount beside it, which is the face value times the rate constant in Constants.
 * The charge button runs pay, which reads the face value, card number and password from the form.
 */
package com.taldatec.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taldatec.sdk.util.ResourceManager;

@SuppressLint("ViewConstructor")
public class PayJWK extends FrameLayout implements AdapterView.OnItemClickListener {

	private Activity mActivity;

	private TextView mTvPlayer, mTvAreaService, mTvFaceValue,
			mTvNumber;
	private EditText mEtCardNumber, mEtPassword;
	private Dialog mDialog;

	public PayJWK(Activity activity) {
		super(activity);
		mActivity = activity;
		init();
	}

	private void init() {
		View view = inflate(
				getContext(),
				ResourceManager.lk_sdk_pay_content_jwk,
				null);
		super.addView(view);
		// 获取应用LABEL
		int lk = getContext().getApplicationInfo().labelRes;
		// 服务器信息
		mTvAreaService = (TextView) view
				.findViewWithTag("lk_sdk_pay_area_service");
		// labelRes is a string resource id, so the setText(int) overload resolves it and shows the
		// app's label.
		mTvAreaService.setText(lk);
		 mTvPlayer = (TextView)
		 view.findViewWithTag("lk_sdk_pay_player_account");
		mTvNumber = (TextView)findViewWithTag("lk_sdk_pay_number");
		mTvFaceValue = (TextView) findViewWithTag("lk_sdk_pay_tv_face_value");
		mTvFaceValue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog = Utils.chooseDialog(mActivity,
						Constants.getMoneyJWList(), Constants.Sign.money,
						PayJWK.this);
			}
		});
		// Uses the face value already in the layout, which must be digits followed by one unit
		// character, or the constructor throws.
		mTvNumber.setText(String2Comunts(mTvFaceValue.getText().toString()));
		mEtCardNumber = (EditText) findViewWithTag("lk_sdk_pay_et_card_number");
		mEtPassword = (EditText) findViewWithTag("lk_sdk_pay_et_password");
		View btn = view.findViewWithTag("lk_sdk_pay_btn_charge");
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}
	
	/**
	 * Only displays the account; nothing in this class keeps it.
	 */
	public void setAccount(String account) {
		mTvPlayer.setText(account);
	}
	
	private void pay() {
		getValues();
	}
	
	private void getValues() {
		String faceValue = mTvFaceValue.getText().toString();
		String cardNumber = mEtCardNumber.getText().toString();
		String password = mEtPassword.getText().toString();
		if (TextUtils.isEmpty(faceValue)||TextUtils.isEmpty(cardNumber)) {
			return;
		} else if (!TextUtils.isEmpty(password)) {
		}
	}

	// 卡面值，应扣除掉单位
	private String String2Comunts(String face_value) {
		// Cuts at the first occurrence of the last character, then applies the rate: "50元" gives
		// "50", and with a rate of 10 the result is "500".
		String value = face_value.substring(0, face_value.indexOf(face_value.substring(face_value.length()-1)));
		int count = Integer.valueOf(value)*Integer.valueOf(Constants.PAY_MONEY_EXCHENGE_AMOUNT_JWK_AND_LK_RATE);
		value = String.valueOf(count);
		return value;
}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String face_value = Constants.getMoneyJWList().get(position);
		mTvFaceValue.setText(face_value);
		mTvNumber.setText(String2Comunts(face_value));
		// mDialog here is the chooser opened by the face-value label's click.
		mDialog.dismiss();
	}

}
