/*
 * Shows a payment panel for this channel inside a FrameLayout: it inflates its layout, shows the
 * account and an editable amount, and takes over the host PayView's confirm button. Construction
 * starts a background request for the channel exchange ratio, and its answer comes back on
 * myHandler, which updates the shared ratio and redraws the product line. Tapping confirm with a
 * positive amount disables the button and runs toPay, which posts an order request on a worker
 * thread and reports back through myHandler. On success the '&'-separated server result becomes a
 * signed payment URL that is handed to MktPayment. mountPayButton can only work after the PayView
 * holds the confirm button.
 */
package com.taldatec.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.lk.sdk.Utils;
import com.mokredit.payment.Md5Encrypt;
import com.mokredit.payment.MktPayment;
import com.mokredit.payment.MktPluginSetting;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

@SuppressLint("ViewConstructor")
public class PayMO9 extends FrameLayout {

	/**
	 * 支付结果状态
	 */
	private final static int PAY_SUCCESS = 1;
	/**
	 * These are message codes for myHandler, whose switch also matches Constants.GET_RATE_SUCCESS,
	 * so all three values have to stay distinct.
	 */
	private final static int PAY_FAIL = 2;
	private String mProduct = "unknown";						// 商品名称，用于显示在支付窗口上
	/**
	 * Only setAmount writes this. The order request and the payment URL read the amount from the
	 * text field instead and fall back to 5 when it does not parse.
	 */
	private int mPayMoneyAmount = 10;							// 默认值为10
	private Activity mActivity = null;
	private PayView mPayView = null;
	private String productDesc = "";							// 商品描述
	public static final String TAG = "lksdk/pay";
	
	/**
	 * 充值账号
	 */
	private String mAccount = "";
	
	/**
	 * 充值账号的控件
	 */
	private TextView mTvPlayer = null;
	
	/**
	 * 充值金额
	 */
	private EditText mPayAmount = null;							// 充值金额
	private TextView mProductInfo = null;  						// 商品信息
	private Button mPayButton = null;
	private String mProductId = null;
	
	/**
	 * The status is reset to NOT_START before init, and init already starts the ratio request, so
	 * that thread can run before any setter is called.
	 */
	public PayMO9(final Activity activity, final PayView payView) {
		super(activity);
		mActivity = activity;
		mPayView = payView;
		mPayView.setPayStatus(PayView.PAY_STATUS.NOT_START, "", false);
		init();
	}

	/**
	 * The button belongs to the PayView, not this layout, so it is looked up there by tag. If no
	 * view carries the tag, findViewWithTag returns null and the next line throws.
	 */
	public void mountPayButton() {
		mPayButton = (Button) mPayView.findViewWithTag("lk_sdk_pay_btn_confirm");
		mPayButton.setOnClickListener(mPayClickListener);
		mPayButton.setText(ResourceManager.getStringValue(mActivity, "lk_sdk_string_pay_by_mo9"));
	}
	
	/**
	 * Empty or non-numeric input leaves payAmount at 0 and only shows a toast. A valid tap
	 * disables the button, and it stays disabled until myHandler receives any message, so one
	 * order is in flight at a time.
	 */
	OnClickListener mPayClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int payAmount = 0;
			try {
				payAmount = Integer.parseInt(mPayAmount.getText().toString());
			} catch (Exception e) {

			}
			if (payAmount > 0) {
				if (mPayButton != null) {
					mPayButton.setEnabled(false);
				}
				toPay();
			} else {
				Toast.makeText(mActivity, ResourceManager.getStringValue(mActivity, "lk_sdk_legal_money"), Toast.LENGTH_SHORT).show();
			}
		}
		
	};

	
	/**
	 * Shows mProduct in the product line, colouring the first bracketed part red. Input that does
	 * not parse counts as amount 0, and any exception is printed rather than thrown.
	 */
	private void updateProductInfo() {
		int amount = 0;
		try {
			amount = Integer.valueOf(mPayAmount.getText().toString()).intValue();
		} catch (Exception e) {

		}
		try {
			String.format(mProductInfoFormat,
						Constants.PAY_MONEY_EXCHENGE_AMOUNT_MO9 * amount,
						mProduct, 
						Constants.PAY_MONEY_EXCHENGE_AMOUNT_MO9,
						mProduct);
				String productName = mProduct;
				// For example, "Gold (x10)" gives startIndex 5 and endIndex 9, so characters 5 to
				// 9 turn red. With no ')' after the '(', the plain name is shown.
				int startIndex = productName.indexOf("(");
				if (startIndex >= 0) {
					int endIndex = productName.indexOf(")", startIndex);
					if (endIndex > startIndex) {
						// 括号内的部分标红
						SpannableStringBuilder stylename = new SpannableStringBuilder(productName);
						// The end index is endIndex+1 because span ends are exclusive, so the ')'
						// itself is coloured.
						stylename.setSpan(new ForegroundColorSpan(Color.RED),
								startIndex, endIndex+1,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						mProductInfo.setText(stylename);
						return;
					}
				}
				mProductInfo.setText(productName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * mProductInfo is searched through this view's tree, which only works after the inflated
	 * layout is added on the line above.
	 */
	private void init() {
		
		// 把支付中信息的View加到游戏里
		View view = View.inflate(getContext(), ResourceManager.lk_sdk_pay_content_mo9, null);
		this.addView(view);
		
		mTvPlayer = (TextView) view.findViewWithTag("lk_sdk_pay_player_account");
		mPayAmount = (EditText) view.findViewWithTag("lk_sdk_pay_amount");
		// Both onTextChanged and afterTextChanged call updateProductInfo, so every edit redraws
		// the product line.
		mPayAmount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					try {
						Integer.valueOf(s.toString()).intValue();
					} catch (Exception e) {
					}
				}
				updateProductInfo();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					try {
						Integer.valueOf(s.toString()).intValue();
					} catch (Exception e) {
					}
				}
				updateProductInfo();
			}
		});
		mProductInfo =  (TextView) findViewWithTag("lk_sdk_pay_product_hint");
		mProductInfoFormat = ResourceManager.getStringValue(getContext(), "lk_sdk_pay_channel_product_info");
		
		// The ratio request is asynchronous. Until it answers, the product line uses whatever
		// Constants.PAY_MONEY_EXCHENGE_AMOUNT_MO9 already holds.
		getPayRatio(Constants.CHANNEL_MO9);
	}
	
	private String mProductInfoFormat;
	/**
	 * 设置商品名称
	 */
	public void setProduct(String product) {
		mProduct = product;
		updateProductInfo();
	}
	
	/**
	 * 设置商品ID
	 */
	public void setProductId(String productId) {
		mProductId = productId;
	}

	/**
	 * 设置支付金额
	 */
	public void setAmount(int amount) {
		if (amount > 0) {
			mPayAmount.setEnabled(false);
		}
		if (amount == 0) {
			amount = 5;
		}
		if (amount != 0) {
			mPayMoneyAmount = amount;
		}
		mPayAmount.setText(String.valueOf(mPayMoneyAmount));
		updateProductInfo();
	}
	
	/**
	 * 设置支付账号
	 */
	public void setAccount(String account) {
		mAccount = account;
		mTvPlayer.setText(account);
	}
	
	/**
	 * 设置商品描述
	 */
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	
	/**
	 * 进行充值
	 */
	private Dialog mDialog = null;
	/**
	 * Shows a progress dialog and then does the network work off the UI thread. The local copy of
	 * the dialog lets the finally block dismiss this call's dialog even if mDialog is replaced.
	 */
	private void toPay() {
		mDialog = BaseHelper.showProgress(mActivity, "", ResourceManager.getStringValue(mActivity, "lk_sdk_pay_warm_get_orderid"), true, false, null);
		final Dialog dialog = mDialog;
		new Thread() {
			public void run() {
				String pay_Url = "";
				// Boolean.valueOf gives true only for "true" in any case, so any other meta-data
				// value selects the production host.
				if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity,"LK_Test"))) { //如果测试状态
					pay_Url = "http://203.0.113.53:14608/" + Constants.PAY_MO9_URL;
				} else { //正常访问
					pay_Url = "http://pay.example/" + Constants.PAY_MO9_URL;
				}
				HttpClient client = new DefaultHttpClient(); // 获取HttpClient对象
				HttpPost request = new HttpPost(pay_Url);

				try {
					// 获取参数列表
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("gameId", LkAppInfor.getInstance().getmAppId()));
					parameters.add(new BasicNameValuePair("gatewayId", Constants.GETWAY_ID));
					// 5 is used only when the field text does not parse as an integer.
					int amount = 5;
					try {
						amount = Integer.valueOf(mPayAmount.getText().toString());
					} catch (Exception e) {

					}
					parameters.add(new BasicNameValuePair("chargeMoney", String.valueOf(amount)));
					parameters.add(new BasicNameValuePair("passportName", mAccount));
					
					String appId = LkAppInfor.getInstance().getmAppId();
					// The key is the Base64 text of Utils.orderToken over the app id and the
					// current time in milliseconds, so each request carries a fresh key.
					byte[] source = Utils.orderToken(mActivity, appId, String.valueOf(System.currentTimeMillis()));
					String keys = new String(Base64.encodeBase64(source));
					parameters.add(new BasicNameValuePair("key", keys));
					parameters.add(new BasicNameValuePair("code", mProductId));

					HttpEntity entity = null;
					// 添加请求参数到请求对象
					entity = new UrlEncodedFormEntity(parameters, "utf-8");

					request.setEntity(entity);
					HttpResponse response = client.execute(request);
					// 判断是否请求成功
					if (response.getStatusLine().getStatusCode() == 200) {
						// 获得响应信息
						String result = EntityUtils.toString(response.getEntity());
						// The body is URL-decoded as UTF-8 before JSON parsing. The result field
						// is '&'-separated, and success means its first field is "1". Every other
						// outcome (non-200, another first field, an exception) sends PAY_FAIL, so
						// the button is always re-enabled.
						result = URLDecoder.decode(result, "utf-8");
						JSONObject jsonObj = new JSONObject(result);
						String payResult = new String(jsonObj.optString("result"));
						if (payResult.split("&")[0].equals("1")) {

							Message msg = new Message();
							msg.what = PAY_SUCCESS;	
							msg.obj = payResult;
							myHandler.sendMessage(msg);
							
						} else {
							Log.d(TAG, result.toString());
							Message msg = new Message();
							msg.what = PAY_FAIL;
							msg.obj =payResult;
							myHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = PAY_FAIL;
						myHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = PAY_FAIL;
					myHandler.sendMessage(msg);
				} finally {
					// Runs whatever the outcome, so the connection is released and the progress
					// dialog goes away on every path.
					client.getConnectionManager().shutdown(); // 关闭连接
					
					if (dialog != null) {
						dialog.dismiss();
					}
					mDialog = null;
				}
			};

		}.start();

	};

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs this
	 * view, so the worker threads' results are handled there. Every message, including ratio
	 * updates, re-enables the pay button.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mPayButton != null) {
				mPayButton.setEnabled(true);
			}
			switch (msg.what) {
				case PAY_FAIL:
					Toast.makeText(mActivity, ResourceManager.getStringValue(mActivity, "lk_sdk_get_order_fail"), Toast.LENGTH_SHORT).show();
					break;
				case PAY_SUCCESS:
					String payParams = (String) msg.obj;
					goToMO9(payParams);
					break;
				// The parsed ratio goes into a static field in Constants, which every instance
				// shares. A value that does not parse is only logged, and the previous ratio
				// stays.
				case Constants.GET_RATE_SUCCESS:
					try {
						Constants.PAY_MONEY_EXCHENGE_AMOUNT_MO9 = Integer.valueOf((String) msg.obj).intValue();
					} catch (Exception e) {
						try {
							Log.d(TAG, "mo9：兑换比例格式错误！");
						} catch (Exception ex) {
							ex.printStackTrace();
							break;
						}
					}
					// The product line is redrawn only when the amount field currently holds an
					// integer.
					try {
						Integer.parseInt(mPayAmount.getText().toString());
						updateProductInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * If building the URL fails, for example because the result has fewer than six fields, the
	 * exception is printed and no payment screen opens. The outcome returns to mActivity with
	 * request code 100.
	 */
	private void goToMO9(String result) {
		try {

			String url = loadPaymentURLFromYourServer(result);// 根据服务器返回生成paymentURL

			MktPluginSetting mkt = new MktPluginSetting(url);

			Intent intent = new Intent();
			intent.setClass(mActivity, MktPayment.class);
			intent.putExtra("mokredit_android", mkt);
			mActivity.startActivityForResult(intent, 100);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the success result by position. For "1&A&B&C&D&E", A is the invoice, B the base URI, C
	 * the pay_to_email, D the notify_url and E the signing key.
	 */
	private String loadPaymentURLFromYourServer(String result) {
		
		String res = result;
		String pay_uri = res.split("&")[2];
		Map<String, String> params = new HashMap<String, String>();

		params.put("pay_to_email", res.split("&")[3]);// pay_to_email
		params.put("app_id", "8");// app_id
		params.put("version", "2");
		params.put("notify_url", res.split("&")[4]);// notify_url
		params.put("invoice", res.split("&")[1]);// invoice
		params.put("payer_id", mAccount);// payer_id，用户登录帐号

		params.put("lc", mActivity.getResources().getConfiguration().locale.getCountry());// lc
		int amount = 5;
		try {
			amount = Integer.valueOf(mPayAmount.getText().toString());
		} catch (Exception e) {

		}
		params.put("amount", String.valueOf(amount));// 充值金额
		params.put("currency", "CNY");// 货币
		params.put("item_name", mProduct + productDesc);

		// The signature is computed before "sign" is put into the map, so it covers every other
		// parameter but not itself.
		String flatSign = Md5Encrypt.sign(params, res.split("&")[5]);// 密钥
		params.put("sign", flatSign);

		// HashMap gives no fixed iteration order, so the parameter order in the URL can vary. Each
		// pair starts with '&' and is appended directly after pay_uri.
		StringBuffer sb = new StringBuffer();
		Set<String> keys = params.keySet();
		for (String key : keys) {
			String value = "";
			try {
				/** URL编码 */
				value = URLEncoder.encode(params.get(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException("封装支付请求URL失败.    ", e);
			}

			sb.append("&" + key + "=" + value);
		}

		return pay_uri + sb;

	}

	/**
	 * 获取当前渠道的充值比例
	 */
	private void getPayRatio(String channelId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String pay_Url;
				if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity, "LK_Test"))){//如果测试状态
					pay_Url = "http://203.0.113.53:14608/" + Constants.PAY_GAME_RATIO_URL;
				}else {//正常访问
					pay_Url = "http://pay.example/" + Constants.PAY_GAME_RATIO_URL;
				}
				HttpClient client = new DefaultHttpClient(); //获取HttpClient对象
				HttpPost request = new HttpPost(pay_Url);
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					String gameId = LkAppInfor.getInstance().getmAppId();
					parameters.add(new BasicNameValuePair("gameId", gameId));
					parameters.add(new BasicNameValuePair("channelId", channelId));
					byte[] source = Utils.orderToken(mActivity, gameId, String.valueOf(System.currentTimeMillis()));
					String keys = new String(Base64.encodeBase64(source));
					parameters.add(new BasicNameValuePair("key", keys));

					HttpEntity entity = null;
					//添加请求参数到请求对象
					entity = new UrlEncodedFormEntity(parameters,"utf-8");

					request.setEntity(entity);
					HttpResponse response = client.execute(request);
					//判断是否请求成功
					if(response.getStatusLine().getStatusCode() == 200){
						//获得响应信息
						String result = EntityUtils.toString(response.getEntity());
						result = URLDecoder.decode(result, "gbk");
						Log.i(TAG, result);
						JSONObject jsonObj = new JSONObject(result);
						String rateResult = jsonObj.optString("result");

						if(rateResult.split(":")[0].equals("1")){
							Message msg = new Message();
							msg.what = Constants.GET_RATE_SUCCESS;
							msg.obj = rateResult.split(":")[1];
							myHandler.sendMessage(msg);
						} else {
							Log.i(TAG, "获取充值比例失败");
						}
					}
				} catch (Exception e) {
				} finally {
					client.getConnectionManager().shutdown();  // 关闭连接
				}
			};
		}).start();
	};
	
}
