/*
 * Shows a prepaid-card payment form inside a FrameLayout and submits it to a payment server in two
 * HTTP steps. init inflates the layout, wires the card-type and face-value choosers and starts a
 * background fetch of the exchange rate; the host then calls mountPayButton, setAccount,
 * setProduct and setProductId. Pressing pay disables the button and runs toPay on a worker thread,
 * which places an order, checks its state and posts a result code to payStateHandler. Both
 * handlers run on the main looper, so every view change caused by a network result happens on the
 * UI thread, and the fetched rate is kept in a static field of Constants.
 */
package com.taldatec.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
public class PayCZK extends FrameLayout implements AdapterView.OnItemClickListener {
    public static final String TAG = "lksdk/pay";
	/**
	 * Empty until setAccount is called; toPay refuses to submit while it is empty and reports a
	 * generic failure instead.
	 */
	private String mAccount = "";
	private TextView mTvPlayer;
	private Dialog mDialog;
	private EditText mEtCardNumber;
	private EditText mEtPassword;

	private Activity mActivity;
	private TextView mTvCardType;
	private TextView mTvFaceValue;
	private PayView mPayView;
	/**
	 * Null until mountPayButton runs, which is why every use below checks for null first.
	 */
	private Button mPayButton = null;
	private String mProduct = "";
	private String mProductId;
	private TextView mProductInfo;
    private String mProductInfoFormat;
	/**
	 * Server channel id for the chosen card type; it starts as "20", the id that position 0 of the
	 * type chooser also sets, and is sent both with the order and with the rate request.
	 */
	private String chargeChannel = "20";
	/**
	 * Face value in whole units with the unit character stripped; the face-value label shows it
	 * with the unit appended, and onItemClick keeps the two in step.
	 */
	private String chargeMoney = "100";

	public PayCZK(Activity activity, PayView parent) {
		super(activity);
		mActivity = activity;
		mPayView = parent;
		mPayView.setPayStatus(PayView.PAY_STATUS.NOT_START, "", false);
		init();
	}

	/**
	 * Must be called once the parent PayView contains the confirm button with this tag:
	 * findViewWithTag returns null otherwise and the next line throws. Until it runs, no pay
	 * listener is attached and mPayButton stays null.
	 */
	public void mountPayButton() {
		mPayButton = (Button) mPayView.findViewWithTag("lk_sdk_pay_btn_confirm");
		mPayButton.setOnClickListener(mPayClickListener);
		mPayButton.setText(ResourceManager.getStringValue(mActivity, "lk_sdk_string_pay"));
	}

    private void init() {
		// Inflated without a parent and then added, so the tag lookups below search this view's
		// own subtree.
		View view = inflate(getContext(), ResourceManager.lk_sdk_pay_content_czk, null);
		addView(view);
		mTvPlayer = (TextView) findViewWithTag("lk_sdk_pay_player_account");
		mProductInfo = (TextView) findViewWithTag("lk_sdk_pay_product_hint");
		mProductInfoFormat = ResourceManager.getStringValue(getContext(), "lk_sdk_pay_channel_czk_product_info");

		mTvCardType = (TextView) findViewWithTag("lk_sdk_pay_tv_card_type");
		mTvCardType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a fresh chooser and overwrites mDialog, so the item handler
				// dismisses only the most recent dialog.
				mDialog = Utils.chooseDialog(mActivity, Constants.getTypeList(mActivity), Constants.Sign.type, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						mTvCardType.setText(Constants.getTypeList(mActivity).get(position));
						chargeChannel = Constants.getTypeIdList().get(position);
						mDialog.dismiss();
						// Positions 0 to 2 map to channels "20", "21" and "22", and each one
						// refetches the exchange rate for that channel; for any later position the
						// id taken from Constants.getTypeIdList() stays and no rate request runs.
						if (position == 0) {
							chargeChannel = "20";
							getPayRatio("20");
						} else if (position == 1) {
							chargeChannel = "21";
							getPayRatio("21");
						} else if (position == 2) {
							chargeChannel = "22";
							getPayRatio("22");
						}
					}

				});
			}
		});
		mTvFaceValue = (TextView) findViewWithTag("lk_sdk_pay_tv_face_value");
		// Seeds the label from the default amount so updateProductInfo can parse it before the
		// user picks anything; with chargeMoney "100" the label reads "100元".
		mTvFaceValue.setText(chargeMoney + "元");
		mTvFaceValue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes this view as the listener, so a pick lands in onItemClick below.
				mDialog = Utils.chooseDialog(mActivity, Constants.getMoneyList(mActivity), Constants.Sign.money, PayCZK.this);
			}
		});
		mEtCardNumber = (EditText) findViewWithTag("lk_sdk_pay_et_card_number");
		mEtPassword = (EditText) findViewWithTag("lk_sdk_pay_et_password");
		// Fetches the rate for the default channel at once; the result arrives later through
		// getRateHandler.
		getPayRatio(chargeChannel);
	}

	public void setProduct(final String product) {
		mProduct = product;
		// setProduct may be called from any thread because the label update is posted to the UI
		// thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateProductInfo();
			}
		});
	}

	public void setProductId(String id) {
		mProductId = id;
	}

	/**
	 * Stores the account for the order request and shows it; unlike setProduct this touches the
	 * view directly, so it must run on the UI thread.
	 */
	public void setAccount(String account) {
		mAccount = account;
		mTvPlayer.setText(account);
	}

	/**
	 * Progress dialog shown while an order runs; the worker thread dismisses it in its finally
	 * block and clears the field.
	 */
	private Dialog mGetOrderIdProgressDialog = null;

	private void toPay() {
		mGetOrderIdProgressDialog = BaseHelper.showProgress(mActivity, "", ResourceManager.getStringValue(mActivity, "lk_sdk_pay_warm_get_orderid"), true, false, null);
		// Captured in a local so the worker dismisses the dialog it opened even if a later call
		// replaces the field.
		final Dialog dialog = mGetOrderIdProgressDialog;
		new Thread(new Runnable() {
			@Override
			public void run() {
			    Log.i(TAG, "充值卡：开始下订单");
                String pay_Url = null;
                // Boolean.valueOf yields true only for the text "true" in any letter case; a
                // missing or different value selects the production host.
                if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity, "LK_Test"))) {
                    pay_Url = "http://203.0.113.53:14608/" + Constants.PAY_MOENY_CZK_URL;
                } else {
                    pay_Url = "http://mpay.example/" + Constants.PAY_MOENY_CZK_URL;
                }
                
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost post = new HttpPost(pay_Url);
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("method", "mobileCardCharging"));
					final String passportName = mAccount;
					// Bails out before any network call; the finally block still shuts the client
					// down and dismisses the progress dialog, and the empty text makes the handler
					// show the generic failure message.
					if (TextUtils.isEmpty(passportName)) {
						payStateHandler.obtainMessage(2, "").sendToTarget();
						return;
					}
					nameValuePairs.add(new BasicNameValuePair("passportName", passportName));
					nameValuePairs.add(new BasicNameValuePair("chargeChannel", chargeChannel));
					nameValuePairs.add(new BasicNameValuePair("gatewayId", Constants.GETWAY_ID));
					final String appId = LkAppInfor.getInstance().getmAppId();
					nameValuePairs.add(new BasicNameValuePair("gameId", appId));
					// A fresh token is built from the app id and the current time for each
					// request, then Base64-encoded into the key field.
					byte[] datas = com.lk.sdk.Utils.orderToken(mActivity, appId, String.valueOf(System.currentTimeMillis()));
					final String key = new String(Base64.encodeBase64(datas));
					nameValuePairs.add(new BasicNameValuePair("key", key));
					nameValuePairs.add(new BasicNameValuePair("chargeMoney", chargeMoney));// 充值金额 精确到元
					nameValuePairs.add(new BasicNameValuePair("cardNo", mEtCardNumber.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("cardPwd", mEtPassword.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("code", mProductId));
					Log.d(TAG, "passportName=" + passportName + "---chargeChannel=" + chargeChannel + "---gatewayId=" + Constants.GETWAY_ID + "---gameId=" + appId + "---key="
					        + key + "---chargeMoney=" + chargeMoney + "---cardNo=" + mEtCardNumber.getText().toString());
					final HttpEntity ent = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
					post.setEntity(ent);
					HttpResponse resp = httpClient.execute(post);
					// Replies are URL-encoded JSON whose result field holds a code and a payload
					// separated by a colon, such as "1:" followed by the order id; code 1 means
					// success.
					if (resp.getStatusLine().getStatusCode() == 200) {
					    Log.d(TAG, "充值卡：返回编码格式为:" + String.valueOf(resp.getEntity().getContentEncoding()));
					    String result = EntityUtils.toString(resp.getEntity());
						result = URLDecoder.decode(result, "UTF-8");
						JSONObject jo = new JSONObject(result);
						String tempresult = jo.optString("result");
						Log.d(TAG, "充值卡：下订单返回结果=" + result);
						// optString returns an empty string when the field is absent, which counts
						// as failure; a result without a colon makes index 1 throw, and the catch
						// then reports a generic failure.
						if (tempresult.split(":")[0].equals("1")) {// 下单成功
							// 查询订单状态
							nameValuePairs.clear();
							nameValuePairs.add(new BasicNameValuePair("method", "checkChargeState"));
							nameValuePairs.add(new BasicNameValuePair("orderId", tempresult.split(":")[1]));
							// 添加签名
							byte[] verifyDatas = com.lk.sdk.Utils.orderToken(mActivity, appId, String.valueOf(System.currentTimeMillis()));
							final String verifyKey = new String(Base64.encodeBase64(verifyDatas));
							nameValuePairs.add(new BasicNameValuePair("key", verifyKey));
							final HttpEntity ent2 = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
							post.setEntity(ent2);
							// 创建连接
							resp = httpClient.execute(post);
							if (resp.getStatusLine().getStatusCode() == 200) {
								// 成功
								result = EntityUtils.toString(resp.getEntity());
								result = URLDecoder.decode(result, "utf-8");
								jo = new JSONObject(result);
								tempresult = jo.optString("result");
								Log.i(TAG, "czk result:" + result);
								if (tempresult.split(":")[0].equals("1")) {
									// 充值成功
									final Message message = new Message();
									message.what = 1;
									message.obj = result.split(":")[1];
									payStateHandler.sendMessage(message);
								} else {
									// 充值失败
									final Message message = new Message();
									message.what = 2;
									message.obj = tempresult.split(":")[1];
									payStateHandler.sendMessage(message);
								}
							} else {
								// 连接失败后，显示充值状态
								Message message = new Message();
								// Code 3 means the order was placed but its state could not be
								// read; the handler shows this as finished rather than failed.
								message.what = 3;
								payStateHandler.sendMessage(message);
							}
						} else {
							// 获取订单失败
                            Log.d(TAG, result.toString());
							Message message = new Message();
							message.what = 2;
							// The server's text after the colon becomes the failure message shown
							// to the user.
							message.obj = tempresult.split(":")[1];
							payStateHandler.sendMessage(message);
						}
					} else {
					    Log.d(TAG, "充值卡：下订单，连接失败");
						Message message = new Message();
						message.what = 2;
						message.obj = "";
						payStateHandler.sendMessage(message);
					}
				} catch (Exception e) {
				    // Any exception, including a malformed reply, ends as code 2 with empty text,
				    // so the user sees the generic failure string.
				    Log.i(TAG, "充值卡：下订单，连接异常" + e);
					Message message = new Message();
					message.what = 2;
					message.obj = "";
					payStateHandler.sendMessage(message);
					return;
				} finally {
					// Runs on every exit path, including the early return for an empty account and
					// the catch.
					httpClient.getConnectionManager().shutdown();
					if (dialog != null) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
						}
						mGetOrderIdProgressDialog = null;
					}
				}
			}
		}).start();

	}

	/**
	 * Bound to the main looper so the worker thread can post results that touch views. Every
	 * message re-enables the pay button that mPayClickListener disabled.
	 */
	Handler payStateHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			if (mPayButton != null) {
				mPayButton.setEnabled(true);
			}
			switch (msg.what) {
			case 1:
				mPayView.setPayStatus(PayView.PAY_STATUS.SUCCESS, ResourceManager.getStringValue(mActivity, "lk_sdk_pay_success"), true);
				break;
			case 2:
				// Empty text picks the generic failure string; otherwise the server's own message
				// is shown.
				String failInfo = msg.obj.toString().equals("") ? ResourceManager.getStringValue(mActivity, "lk_sdk_pay_fail") : (String) msg.obj;
				mPayView.setPayStatus(PayView.PAY_STATUS.FAILED, failInfo, true);
				break;
			case 3:
				mPayView.setPayStatus(PayView.PAY_STATUS.SUCCESS, ResourceManager.getStringValue(mActivity, "lk_sdk_pay_done"), true);
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Picking "50元" sets chargeMoney to "50" and the label to "50元"; withRate is false, so the
		// exchange rate is not applied to the amount sent with the order.
		String face_value = Constants.getMoneyList(mActivity).get(position);
		chargeMoney = String2Comunts(face_value, false);
		mTvFaceValue.setText(face_value);
		updateProductInfo();
		// mDialog here is the money chooser opened by the face-value label's click.
		mDialog.dismiss();
	}

    /**
     * Called from setProduct, onItemClick and getRateHandler, all on the UI thread. If the
     * face-value text is not digits followed by one unit character, the parse throws and the catch
     * leaves the hint unchanged.
     */
    private void updateProductInfo() {
        try {
            int face_value = Integer.valueOf(String2Comunts(mTvFaceValue.getText().toString(), false));
            String.format(mProductInfoFormat, face_value * Constants.PAY_MONEY_EXCHENGE_AMOUNT_CZK_RATE, mProduct, Constants.PAY_MONEY_EXCHENGE_AMOUNT_CZK_RATE,
                    mProduct);
            String raw = mProduct;
            // Colors the first parenthesised part of the product name red (opaque ARGB
            // 0xffff0000), brackets included. For "Gems (x10)" start is 5 and end is 9, so the
            // span covers 5 to 10; with no closing bracket after the opening one, the plain name
            // is shown.
            int start = raw.indexOf("(");
            if (start >= 0) {
                int end = raw.indexOf(")", start);
                if (end > start) {
                    SpannableStringBuilder style = new SpannableStringBuilder(raw);
                    style.setSpan(new ForegroundColorSpan(0xffff0000), start, end + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mProductInfo.setText(style);
                    return;
                }
            }    
            mProductInfo.setText(raw);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	// 卡面值，应扣除掉单位
	private String String2Comunts(String face_value, boolean withRate) {
		// Cuts at the first occurrence of the last character, so the unit must appear only at the
		// end: "100元" gives "100", while "100", which ends in a digit seen earlier, gives "1".
		// With withRate and a rate of 10, "50元" becomes "500". Empty input throws.
		String value = face_value.substring(0, face_value.indexOf(face_value.substring(face_value.length() - 1)));
		if (withRate) {
			int count = Integer.valueOf(value) * Constants.PAY_MONEY_EXCHENGE_AMOUNT_CZK_RATE;
			value = String.valueOf(count);
		}
		return value;
	}

    /**
     * Receives the rate fetched by getPayRatio. The rate is stored in a static field of Constants,
     * so a new value affects every form that reads it.
     */
    Handler getRateHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Constants.GET_RATE_SUCCESS:
                try {
                    // A non-numeric reply leaves the previous rate in place; the hint is refreshed
                    // either way.
                    Constants.PAY_MONEY_EXCHENGE_AMOUNT_CZK_RATE = Integer.valueOf((String) msg.obj);
                    Log.w(TAG, "充值卡：兑换比例为" + Constants.PAY_MONEY_EXCHENGE_AMOUNT_CZK_RATE);
                }catch (Exception e) {
                    Log.w(TAG, "充值卡：兑换比例格式错误！");
                }
                updateProductInfo();
                break;
            }
        }
    };

	OnClickListener mPayClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the two text fields are checked here; the account is checked later in toPay.
			if (mEtCardNumber.getText().toString().equals("") || mEtPassword.getText().toString().equals("")) {
				Toast.makeText(mActivity, ResourceManager.getStringValue(mActivity, "lk_sdk_card_password_no_null"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (mPayButton != null) {
				// Disabled so repeated taps cannot start parallel orders; payStateHandler
				// re-enables it when any result arrives.
				mPayButton.setEnabled(false);
			}
			toPay();
		}
	};
	
	/**
	 * Requests the rate for one channel on a worker thread. Only a reply with code 1 reaches
	 * getRateHandler; other codes, HTTP errors and exceptions are logged or dropped, so the
	 * current rate stays.
	 */
	private void getPayRatio(final String channelId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String pay_Url = null;
                if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity, "LK_Test"))) {
                    pay_Url = "http://203.0.113.53:14608/" + Constants.PAY_GAME_RATIO_URL;
                } else {
                    pay_Url = "http://mpay.example/" + Constants.PAY_GAME_RATIO_URL;
                }
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(pay_Url);
                Log.i(TAG, "充值卡：开始获取充值比例");
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    final String appId = LkAppInfor.getInstance().getmAppId();
                    nameValuePairs.add(new BasicNameValuePair("gameId", appId));
                    nameValuePairs.add(new BasicNameValuePair("channelId", channelId));
                    byte[] datas = com.lk.sdk.Utils.orderToken(mActivity, appId, String
                            .valueOf(System.currentTimeMillis()));
                    final String key = new String(Base64.encodeBase64(datas));
                    nameValuePairs.add(new BasicNameValuePair("key", key));
                    final HttpEntity ent = new UrlEncodedFormEntity(nameValuePairs,
                            "utf-8");
                    post.setEntity(ent);
                    HttpResponse resp = httpClient.execute(post);
                    if (resp.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(resp.getEntity());
                        // This reply is decoded as GBK, whereas the order replies in toPay are
                        // decoded as UTF-8.
                        result = URLDecoder.decode(result, "gbk");
                        JSONObject jo = new JSONObject(result);
                        String tempresult = jo.optString("result");
                        if (tempresult.split(":")[0].equals("1")) {
                            Message message = new Message();
                            message.what = Constants.GET_RATE_SUCCESS;
                            message.obj = tempresult.split(":")[1];
                            getRateHandler.sendMessage(message);
                        }
                    } else {
                        Log.i(TAG, "充值卡：获取充值比列，连接失败");
                    }
                } catch (Exception e) {
                    Log.i(TAG, "充值卡：获取充值比列，连接异常，" + e.getMessage());
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
}
