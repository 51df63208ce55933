/*
 * A pay view that gets an order from the pay server and hands it to PayTask from com.alipay.sdk. A
 * click checks the amount, disables the button and posts the order request on a worker thread.
 * handleMessage receives ORDER_INFOR_SUCCESS, ORDER_INFOR_FAIL and RQF_PAY on the looper of the
 * thread that ran init(). A successful order starts pay() on a second thread, and the resultStatus
 * in the returned string decides the PayView status. As with the SMS view, mountPayButton() must
 * run once the PayView holds the confirm button.
 */
package com.taldatec.sdk.pay.zfb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.taldatec.sdk.pay.Constants;
import com.taldatec.sdk.pay.PayView;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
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
 * 支付宝支付
 */
@SuppressLint("ViewConstructor")
public class PayZFB extends FrameLayout implements Handler.Callback
{
	private static final String TAG = "lksdk/pay";
	private Activity mActivity;
	private PayView mPayView;
	/**
	 * Multiplier for the hint's total, which is the amount times mRate.
	 */
	private int mRate;
	private String mProduct = "unknown";
	private String mProductDesc = "";
	private String mAccount = "";
	private String mProductId = null;

	private EditText mPayAmount;
	private TextView mProductInfo;
	private TextView mTvPlayer;
	/**
	 * Filled with four arguments in this order: the total, the product, mRate and the product
	 * again.
	 */
	private String mProductInfoFormat;
	private Button mPayButton = null;
	private Handler mHandler;
	private Dialog mLoadingDialog = null;

	private View.OnClickListener mPayClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int amount = 0;
			try
			{
				// Unparsable input counts as 0 and gets the amount hint.
				amount = Integer.parseInt(mPayAmount.getText().toString());
			}
			catch (Exception e)
			{
			}
			if (amount <= 0)
			{
				Toast.makeText(getContext(), ResourceManager.getStringValue(mActivity, "lk_sdk_pay_hint_amount"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (mPayButton != null)
			{
				// Stays disabled through the order and the payment, until ORDER_INFOR_FAIL or
				// RQF_PAY arrives.
				mPayButton.setEnabled(false);
			}
			getOrder();
		}
	};

	public PayZFB(Activity activity, int rate, PayView payView)
	{
		super(activity);
		mActivity = activity;
		mRate = rate;
		mPayView = payView;
		// Resets the PayView to NOT_START before building the layout.
		payView.setPayStatus(PayView.PAY_STATUS.NOT_START, "", false);
		// Must run in the constructor, because it sets mProductInfoFormat and mHandler, which
		// updateProductInfo and getOrder rely on.
		init();
	}

	// 挂载支付按钮
	public void mountPayButton()
	{
		mPayButton = (Button) mPayView.findViewWithTag("lk_sdk_pay_btn_confirm");
		mPayButton.setOnClickListener(mPayClickListener);
		mPayButton.setText(ResourceManager.getStringValue(mActivity, "lk_sdk_string_pay_by_zfb"));
	}

	private void init()
	{
		// Unlike the SMS view, the layout id comes from a ResourceManager field rather than a name
		// lookup.
		View rootView = inflate(getContext(), ResourceManager.lk_sdk_pay_content_zfb, null);
		addView(rootView);

		mTvPlayer = (TextView) rootView.findViewWithTag("lk_sdk_pay_player_account");
		mProductInfo = (TextView) rootView.findViewWithTag("lk_sdk_pay_product_hint");
		mProductInfoFormat = ResourceManager.getStringValue(getContext(), "lk_sdk_pay_channel_product_info");
		mPayAmount = (EditText) rootView.findViewWithTag("lk_sdk_pay_amount");
		// Every edit recomputes the hint, including the setText in setAmount.
		mPayAmount.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				updateProductInfo();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// Passing this as the callback routes messages to handleMessage on the looper of the
		// thread running init().
		mHandler = new Handler(PayZFB.this);
	}

	// 更新产品描述，括号内的内容标红
	private void updateProductInfo()
	{
		int amount = 0;
		try
		{
			// With mRate 10 and an amount of 100, the first format argument is 1000; an empty or
			// bad amount gives 0.
			amount = Integer.valueOf(mPayAmount.getText().toString());
		}
		catch (Exception e)
		{
		}
		String info = String.format(mProductInfoFormat, mRate * amount, mProduct, mRate, mProduct);
		int first = info.indexOf("(");
		int second = info.indexOf(")", first);
		if (first >= 0 && second > first)
		{
			SpannableStringBuilder style = new SpannableStringBuilder(info);
			style.setSpan(new ForegroundColorSpan(Color.RED), first, second + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mProductInfo.setText(style);
		}
		else
		{
			mProductInfo.setText(info);
		}
	}

	public void setProduct(String product)
	{
		mProduct = product;
		// Refreshes the hint at once so that it shows the new product name.
		updateProductInfo();
	}

	public void setProductId(String productId)
	{
		mProductId = productId;
	}

	public void setAmount(int amount)
	{
		// A positive amount locks the field; a negative one stays editable and is refused on
		// click.
		if (amount > 0)
			mPayAmount.setEnabled(false);
		// 默认弹出充值为100元
		if (amount == 0)
		{
			amount = 100;
		}
		mPayAmount.setText(String.valueOf(amount));
	}

	public void setAccount(String account)
	{
		mAccount = account;
		mTvPlayer.setText(account);
	}

	public void setProductDesc(String productDesc)
	{
		mProductDesc = productDesc;
	}

	// 下单，订单交给支付宝客户端
	private void getOrder()
	{
		mLoadingDialog = BaseHelper.showProgress(mActivity, "", ResourceManager.getStringValue(mActivity, "lk_sdk_pay_warm_get_orderid"), true, false, null);
		// Captured before the worker starts, so the worker never reads the EditText.
		final String chargeMoney = mPayAmount.getText().toString();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String pay_Url = "";
				// Any LK_Test value other than "true" in some case, including none, selects the
				// production host.
				if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity, "LK_Test")))
				{
					pay_Url = "http://203.0.113.53:14608/" + Constants.PAY_MONEY_ZFB_URL;
				}
				else
				{
					pay_Url = "http://pay.example/" + Constants.PAY_MONEY_ZFB_URL;
				}
				Message msg = new Message();
				// Starts as a failure, so anything short of a "1" result reports ORDER_INFOR_FAIL.
				msg.what = AlixId.ORDER_INFOR_FAIL;
				HttpClient client = new DefaultHttpClient();
				HttpPost request = new HttpPost(pay_Url);
				try
				{
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("method", "charging"));
					params.add(new BasicNameValuePair("passportName", mAccount));
					params.add(new BasicNameValuePair("gatewayId", Constants.GETWAY_ID));
					params.add(new BasicNameValuePair("gameId", LkAppInfor.getInstance().getmAppId()));
					params.add(new BasicNameValuePair("chargeMoney", chargeMoney));
					String appId = LkAppInfor.getInstance().getmAppId();
					// The key is the Base64 text of the MD5 over appId, the current time in
					// milliseconds and the app key.
					byte[] source = com.lk.sdk.Utils.orderToken(mActivity, appId, String.valueOf(System.currentTimeMillis()));
					params.add(new BasicNameValuePair("key", new String(Base64.encodeBase64(source))));
					params.add(new BasicNameValuePair("code", mProductId));
					request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == 200)
					{
						String result = URLDecoder.decode(EntityUtils.toString(response.getEntity()), "utf-8");
						Log.i(TAG, result);
						String payResult = new JSONObject(result).optString("result");
						// Only the first field is compared. A bare "1" passes, and since indexOf
						// then returns -1, the order info becomes the whole string "1".
						if (payResult.split(":")[0].equals("1"))
						{
							// 订单信息为第一个冒号之后的全部内容
							msg.what = AlixId.ORDER_INFOR_SUCCESS;
							msg.obj = payResult.substring(payResult.indexOf(":") + 1);
						}
					}
				}
				catch (Exception e)
				{
					Log.i(TAG, "支付宝：下订单异常，" + e);
				}
				finally
				{
					// Runs on every path, so each order releases its client connections.
					client.getConnectionManager().shutdown();
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * PayTask.pay is called on its own thread, away from the looper thread, and its returned
	 * string is posted back as RQF_PAY.
	 */
	private void pay(final String orderInfo)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String result = new PayTask(mActivity).pay(orderInfo);
				Message msg = new Message();
				msg.what = AlixId.RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case AlixId.ORDER_INFOR_SUCCESS:
			if (mLoadingDialog != null)
			{
				mLoadingDialog.dismiss();
			}
			// The button stays disabled here and is re-enabled only when the payment result
			// arrives.
			pay((String) msg.obj);
			break;
		case AlixId.ORDER_INFOR_FAIL:
			if (mLoadingDialog != null)
			{
				mLoadingDialog.dismiss();
			}
			if (mPayButton != null)
			{
				mPayButton.setEnabled(true);
			}
			Toast.makeText(mActivity, ResourceManager.getStringValue(mActivity, "lk_sdk_get_order_fail"), Toast.LENGTH_SHORT).show();
			break;
		case AlixId.RQF_PAY:
			if (mPayButton != null)
			{
				mPayButton.setEnabled(true);
			}
			// 支付宝返回 resultStatus={9000};memo={...};result={...}
			String result = (String) msg.obj;
			// Takes the text between "resultStatus={" and the next '}': in
			// "resultStatus={9000};memo={}" the status starts at index 14 and ends before 18,
			// giving "9000".
			int start = result.indexOf("resultStatus={") + "resultStatus={".length();
			String resultStatus = result.substring(start, result.indexOf("}", start));
			Log.i(TAG, "支付宝：支付结果" + result);
			// 9000 maps to SUCCESS, 6001 to CANCEL, and any other status to FAILED.
			if (resultStatus.equals("9000"))
			{
				mPayView.setPayStatus(PayView.PAY_STATUS.SUCCESS, ResourceManager.getStringValue(mActivity, "lk_sdk_pay_success"), true);
			}
			else if (resultStatus.equals("6001"))
			{
				mPayView.setPayStatus(PayView.PAY_STATUS.CANCEL, ResourceManager.getStringValue(mActivity, "lk_sdk_pay_cancel"), true);
			}
			else
			{
				mPayView.setPayStatus(PayView.PAY_STATUS.FAILED, ResourceManager.getStringValue(mActivity, "lk_sdk_pay_fail"), true);
			}
			break;
		}
		// Returns true for every message, so no message is passed on for further handling.
		return true;
	}
}
