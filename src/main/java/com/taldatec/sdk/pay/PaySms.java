/*
 * A pay view for SMS payment. The user enters an amount, and a worker thread posts an order
 * request to the pay server; a successful reply names a number and a message text, which
 * SmsManager then sends. The hosting PayView must call mountPayButton() once its confirm button
 * exists, since that is the only place the click listener is attached. The button stays disabled
 * from the click until myHandler receives the order result, so a second order can't start while
 * one is pending. The handler also closes the loading dialog and reports the outcome through
 * PayView.setPayStatus.
 */
package com.taldatec.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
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
 * 短信支付：下单后把订单给出的短信内容发到订单给出的号码
 */
@SuppressLint("ViewConstructor")
public class PaySms extends FrameLayout {
	public static final String TAG = "lksdk/pay";
	private final static int GET_ORDER_SUCCESS = 1;
	private final static int GET_ORDER_FAIL = 2;

	private Activity mActivity;
	private PayView mPayView;
	private String mAccount = "";
	private String mProductId = null;

	private TextView mTvPlayer;
	private EditText mPayAmount;
	private TextView mProductInfo;
	private Button mPayButton = null;
	private Dialog mLoadingDialog = null;

	public PaySms(Activity activity, PayView payView) {
		super(activity);
		mActivity = activity;
		mPayView = payView;
		// Resets the shared PayView status to NOT_START each time this view is built.
		mPayView.setPayStatus(PayView.PAY_STATUS.NOT_START, "", false);
		// The layout is resolved by name, and its widgets are found by tag rather than by id.
		View view = inflate(getContext(), ResourceManager.getResId(mActivity, "layout", "lk_sdk_pay_content_sms"), null);
		addView(view);
		mTvPlayer = (TextView) view.findViewWithTag("lk_sdk_pay_player_account");
		mPayAmount = (EditText) view.findViewWithTag("lk_sdk_pay_amount");
		mProductInfo = (TextView) view.findViewWithTag("lk_sdk_pay_product_hint");
	}

	public void mountPayButton() {
		// Looks the button up in mPayView, not in this view, so this must be called after the
		// PayView layout holds lk_sdk_pay_btn_confirm.
		mPayButton = (Button) mPayView.findViewWithTag("lk_sdk_pay_btn_confirm");
		mPayButton.setOnClickListener(mPayClickListener);
		mPayButton.setText(ResourceManager.getStringValue(mActivity, "lk_sdk_string_pay_by_sms"));
	}

	private OnClickListener mPayClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int amount = 0;
			try {
				// Empty or non-numeric input leaves amount at 0 and gets the same hint as a zero
				// or negative amount.
				amount = Integer.parseInt(mPayAmount.getText().toString());
			} catch (Exception e) {
			}
			if (amount <= 0) {
				Toast.makeText(mActivity, ResourceManager.getStringValue(mActivity, "lk_sdk_pay_hint_amount"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (mPayButton != null) {
				mPayButton.setEnabled(false);
			}
			getOrder();
		}
	};

	// 商品名称，括号内的部分标红
	public void setProduct(String product) {
		// String.valueOf turns a null product into "null". In "Gold (x10)", '(' is at 5 and ')' at
		// 9, so characters 5 to 9 are shown red; text with no ')' after the '(' is shown plain.
		String info = String.valueOf(product);
		int first = info.indexOf("(");
		// Searching from first also copes with first being -1, which indexOf treats as 0, and the
		// check below then rejects it.
		int second = info.indexOf(")", first);
		if (first >= 0 && second > first) {
			SpannableStringBuilder style = new SpannableStringBuilder(info);
			style.setSpan(new ForegroundColorSpan(Color.RED), first, second + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mProductInfo.setText(style);
		} else {
			mProductInfo.setText(info);
		}
	}

	public void setProductId(String productId) {
		mProductId = productId;
	}

	public void setAccount(String account) {
		mAccount = account;
		mTvPlayer.setText(account);
	}

	public void setAmount(int amount) {
		// A positive amount comes fixed from the caller and can't be edited. 0 shows an editable
		// default of 10, and a negative value is shown as is and later refused on click.
		if (amount > 0) {
			mPayAmount.setEnabled(false);
		}
		if (amount == 0) {
			amount = 10;
		}
		mPayAmount.setText(String.valueOf(amount));
	}

	private void getOrder() {
		mLoadingDialog = BaseHelper.showProgress(mActivity, "", ResourceManager.getStringValue(mActivity, "lk_sdk_pay_warm_get_orderid"), true, false, null);
		// Read on this thread before the worker starts, so the worker never touches the EditText.
		final String chargeMoney = mPayAmount.getText().toString();
		new Thread() {
			public void run() {
				String pay_Url;
				// Boolean.valueOf gives true only for "true" in any case, so a missing LK_Test
				// meta-data value selects the production host.
				if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity, "LK_Test"))) {
					pay_Url = "http://203.0.113.53:14608/" + Constants.SMS_GET_ORDER_ID_URL;
				} else {
					pay_Url = "http://pay.example/" + Constants.SMS_GET_ORDER_ID_URL;
				}
				Message msg = new Message();
				// Starts as a failure, so an exception, a non-200 status or a result not starting
				// with "1" all reach the handler as GET_ORDER_FAIL.
				msg.what = GET_ORDER_FAIL;
				HttpClient client = new DefaultHttpClient();
				HttpPost request = new HttpPost(pay_Url);
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("method", "charging"));
					params.add(new BasicNameValuePair("passportName", mAccount));
					params.add(new BasicNameValuePair("gatewayId", Constants.GETWAY_ID));
					String appId = LkAppInfor.getInstance().getmAppId();
					params.add(new BasicNameValuePair("gameId", appId));
					params.add(new BasicNameValuePair("chargeMoney", chargeMoney));
					byte[] source = com.lk.sdk.Utils.orderToken(mActivity, appId, String.valueOf(System.currentTimeMillis()));
					// key is the Base64 text of the MD5 over appId, the current time in
					// milliseconds and the app key.
					params.add(new BasicNameValuePair("key", new String(Base64.encodeBase64(source))));
					params.add(new BasicNameValuePair("code", mProductId));
					request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						// The whole body is URL-decoded before being parsed as JSON.
						String result = URLDecoder.decode(EntityUtils.toString(response.getEntity()), "utf-8");
						Log.i(TAG, result);
						String payResult = new JSONObject(result).optString("result");
						// 1:号码:短信内容
						String[] order = payResult.split(":", 3);
						// The split keeps at most three parts, so colons stay in the text:
						// "1:555:A:B" gives number "555" and text "A:B". Any first part other than
						// "1" leaves the message as a failure.
						if (order[0].equals("1")) {
							msg.what = GET_ORDER_SUCCESS;
							msg.obj = order;
						}
					}
				} catch (Exception e) {
					Log.i(TAG, "短信：下订单异常，" + e);
				} finally {
					// Runs on every path, so the client's connections are released once per order.
					client.getConnectionManager().shutdown();
				}
				// Sent from the worker thread, and handled on the looper myHandler was created on.
				myHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs this view.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			// Re-enabled on both outcomes so the user can try again.
			if (mPayButton != null) {
				mPayButton.setEnabled(true);
			}
			switch (msg.what) {
			case GET_ORDER_SUCCESS:
				String[] order = (String[]) msg.obj;
				try {
					// A reply with a number but no text throws an index error here, which is
					// caught and reported as a failed payment. SUCCESS means the message was
					// handed to SmsManager, not that it was delivered.
					SmsManager.getDefault().sendTextMessage(order[1], null, order[2], null, null);
					mPayView.setPayStatus(PayView.PAY_STATUS.SUCCESS, ResourceManager.getStringValue(mActivity, "lk_sdk_pay_sms_sent"), true);
				} catch (Exception e) {
					Log.i(TAG, "短信：发送失败，" + e);
					mPayView.setPayStatus(PayView.PAY_STATUS.FAILED, ResourceManager.getStringValue(mActivity, "lk_sdk_pay_fail"), true);
				}
				break;
			case GET_ORDER_FAIL:
				// An order failure only shows a toast, and the PayView status stays as it was.
				Toast.makeText(mActivity, ResourceManager.getStringValue(mActivity, "lk_sdk_get_order_fail"), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
