/*
 * Runs the WeChat payment screen, from the amount the player enters to the handoff to
 * IpaynowPlugin. A confirm click checks the amount and disables the button, then getOrderNo asks
 * the charging server for an order on a worker thread. It reports back through mHandler, which
 * runs goToPay on the handler's thread. goToPay builds the pre-sign message, and the GetMessage
 * task fetches a signature and starts the plugin payment. mountPayButton must run before any
 * click, because it sets mPayButton and rebinds mPayAmount to the PayView's field. mPayData and
 * preSignStr are shared between goToPay and GetMessage.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.utils.MerchantTools;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

public class PayWX extends FrameLayout {
	private Activity mActivity;
	private Button mPayButton;
	private EditText mPayAmount;
	private TextView mPayAccount;
	private TextView mProductInfo;
	private PayView mPayView;
	private String mAccount;
	private String mProduct;
	private String mProductId;
	private String mProductDesc;// 产品描述

	private PreSignMessageUtil preSign = new PreSignMessageUtil();// 请求信息封装
	private ProgressDialog progressDialog = null;// 支付安全检查进度条
	private String preSignStr = null;
	private String TAG="lk_sdk_wx";
	private Dialog mLoadingDialog=null;
	public final int GET_ORDER_ID_SUCCESS = 1;
	public final int GET_ORDER_ID_FAIL = -1;

	private String mPayData="";
	/**
	 * Views are inflated here, but the confirm button only exists after mountPayButton has been
	 * called.
	 */
	public PayWX(Activity context, PayView payView) {
		super(context);
		mActivity = context;
		mPayView = payView;
		initView();
	}

	private void initView() {
		View view = inflate(getContext(), ResourceManager
				.getResId(mActivity, "layout", "lk_sdk_pay_content_wx"), null);
		addView(view);
		mPayAmount = (EditText) view
				.findViewWithTag("lk_sdk_pay_amount");
		mPayAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					try {
						Integer.valueOf(s.toString());
					} catch (Exception e) {
					}
				}
			}
		});
		// These are looked up on this layout, not on the inflated child directly; findViewWithTag
		// searches descendants, so the child's views are found.
		mPayAccount = (TextView) findViewWithTag("lk_sdk_pay_player_account");
		mProductInfo = (TextView) findViewWithTag("lk_sdk_pay_product_hint");
	}

	public void setProduct(String product) {
		if (!TextUtils.isEmpty(product)) {
			mProductInfo.setText(product);
		}
		mProduct = product;
	}

	public void setProductId(String productId) {
		mProductId = productId;
	}

	/**
	 * A positive amount locks the field so the player cannot change a preset price. Zero is shown
	 * as 100 and left editable. A negative value is shown as-is and also left editable.
	 */
	public void setAmount(int amount) {
		if(amount > 0) {
			mPayAmount.setEnabled(false);
		}
		if(amount == 0) {
			amount = 100;
		}
		mPayAmount.setText(String.valueOf(amount));
	}

	public void setAccount(String account) {
		if (!TextUtils.isEmpty(account)) {
			mPayAccount.setText(account);
		}
		mAccount = account;
	}

	public void setProductDesc(String productDesc) {
		mProductDesc = productDesc;
	}

	/**
	 * Replaces the mPayAmount reference from initView with the PayView's amount field, so the
	 * click check and the order request read that field.
	 */
	public void mountPayButton() {
		mPayButton = (Button) mPayView.findViewWithTag("lk_sdk_pay_btn_confirm");
		mPayAmount = (EditText) mPayView.findViewWithTag("lk_sdk_pay_amount");
		mPayButton.setOnClickListener(mPayClickListener);
		mPayButton.setText(ResourceManager.getStringValue(mActivity,"lk_sdk_string_pay_by_wx"));
		mPayAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					try {
						Integer.valueOf(s.toString());
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private OnClickListener mPayClickListener = new OnClickListener() {
		// Only three inputs are rejected: empty text, text that is not an int (for example
		// "12.5"), and a value of exactly 0. A negative number passes this check.
		public void onClick(View v) {
			boolean wrongPaymentAmount = false;
			if (mPayAmount.getText().length() == 0) {
				wrongPaymentAmount = true;
			} else {
				try {
					if (Integer.parseInt(mPayAmount.getText().toString()) == 0) {
						wrongPaymentAmount = true;
					}
				} catch (Exception ex) {
					wrongPaymentAmount = true;
				}
			}
			if (wrongPaymentAmount) {
				Toast.makeText(getContext(), ResourceManager
						.getStringValue(mActivity,"lk_sdk_pay_hint_amount"),
						Toast.LENGTH_SHORT).show();
			} else {
				// The button is disabled to block duplicate orders. It is re-enabled on order
				// failure, on a malformed order reply, or when GetMessage finishes.
				if(mPayButton!=null)
				{
					mPayButton.setEnabled(false);
				}
				getOrderNo();
			}
		}
	};

	/**
	 * 获取订单号
	 */
	private void getOrderNo() {
		// The loading dialog stays up until mHandler handles the order outcome.
		mLoadingDialog = BaseHelper.showProgress(mActivity, "",
				ResourceManager.getStringValue(mActivity, "lk_sdk_pay_warm_get_orderid"), true,
				false,null);
		// 发起充值请求
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pay_Url="";
				// Boolean.valueOf yields true only for the text "true" in any case, so missing or
				// other metadata selects the second endpoint.
				if (Boolean.valueOf(PublicToolUtil
						.getMeteDataByKey(mActivity,
								"LK_Test"))) {
					pay_Url = "http://203.0.113.10:14608/wxSDKCharging.do?";
				} else {
					pay_Url = "http://pay.example/wxSDKCharging.do?";
				}
				HttpClient client = new DefaultHttpClient();
				HttpPost request = new HttpPost(pay_Url);
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("method",
							"charging"));
					param.add(new BasicNameValuePair("passportName", mAccount));
					param.add(new BasicNameValuePair("channelId", "33"));
					param.add(new BasicNameValuePair("gatewayId",
							Constants.GETWAY_ID));
					param.add(new BasicNameValuePair("gameId", LkAppInfor
							.getInstance().getmAppId()));
					param.add(new BasicNameValuePair("chargeMoney",
							mPayAmount.getText().toString()));
					String appId = LkAppInfor.getInstance().getmAppId();
					// The request key is the Base64 text of the bytes returned for this app id and
					// the current millisecond time.
					byte[] tokenbyte = com.lk.sdk.Utils.orderToken(
							mActivity,
							appId,
							String.valueOf(System.currentTimeMillis()));
					String key = new String(Base64.encodeBase64(tokenbyte));
					param.add(new BasicNameValuePair("key", key));
					param.add(new BasicNameValuePair("code", mProductId));
					Log.i(TAG,
							"method:" + "charging" + "passportName:"
									+ UserInforApplication.getInstance().getmPassportName() + "gatewayId:"
					+ Constants.GETWAY_ID + "gameId:"
					+ LkAppInfor
					.getInstance().getmAppId() + "chargeMoney:"
									+ mPayAmount
											.getText().toString());
					HttpEntity entity = new UrlEncodedFormEntity(param, "utf-8");
					request.setEntity(entity);
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						String resultString = EntityUtils.toString(response.getEntity());
						// The body is URL-decoded before JSON parsing, so the server's reply is
						// expected to be form-encoded JSON.
						resultString = URLDecoder.decode(resultString,"utf-8");
						Log.i(TAG, resultString);
						JSONObject json = new JSONObject(resultString);
						String result = json.optString("result");
						// Success means the "result" field's text before the first colon is "1".
						// The whole result string is passed on, and goToPay parses the rest.
						if(result.split(":")[0].equals("1"))
						{
							Log.d(TAG, resultString);
							Message message = new Message();
							message.obj=result;
							message.what = GET_ORDER_ID_SUCCESS;
							mHandler.sendMessage(message);
						}else {
							Log.d(TAG, resultString);
							Message message = new Message();
							message.what = GET_ORDER_ID_FAIL;
							mHandler.sendMessage(message);
						}
					} else {
						Message message = new Message();
						message.what = GET_ORDER_ID_FAIL;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = GET_ORDER_ID_FAIL;
					mHandler.sendMessage(message);
				} finally {
					// The connection manager is shut down on every path, including failures.
					client.getConnectionManager().shutdown();
				}
			}
		}

		).start();
	}

	/**
	 * 数据传输给支付包
	 */
	private void goToPay(String data) {
		IpaynowPlugin.setShowConfirmDialog(true);// 显示支付结果确认对话框
		String tn = data.split(":")[1].split("@")[0].toString();// 订单号
		String url = data.split("@")[1];// 支付结果通知地址

		String money = data.split("@")[2].toString();// 充值的金额
		// Appending "00" turns a whole-unit amount into cents: "6" becomes "600". A decimal amount
		// such as "6.5" would become "6.500".
		money += "00";// 金额转换
		Log.d(TAG, "=====ORDER_INFOR_SUCCESS=====");
		Log.d(TAG, tn);
		Log.i(TAG, url);
		Log.i(TAG, "充值金额：" + money + "分");
		// 支付信息的封装
		preSign.appId = "YOUR_IPAYNOW_APP_ID";// 第三方支付平台分配的appId
		preSign.mhtOrderNo = tn;// 商户订单号
		preSign.mhtOrderName = mProduct;// 商品名称
		preSign.mhtOrderType = "01";// 订单类型
		preSign.mhtCurrencyType = "156";// 交易币种类型：156
		preSign.mhtOrderAmt = money;// 订单总金额，单位为分
		preSign.mhtOrderDetail = mProduct;// 商品详情
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		String startTime = sDateFormat.format(new Date());
		preSign.mhtOrderStartTime = startTime;// 订单起始时间, 格式yyyyMMddHHmmss
		preSign.notifyUrl = url;// 异步通知地址
		preSign.mhtCharset = "UTF-8";// 请求参数的字符集编码
		preSign.mhtReserved = "";// 商户保留域
		ConnectivityManager manager = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Signing and payment go ahead only with an active connection. Otherwise a dialog offers
		// the wireless settings screen or shows a network-failure toast.
		if (info != null && info.isConnected()) {// 进行网络判断
			// 执行MD5请求任务
			progressDialog = new ProgressDialog(mActivity);
			progressDialog.setTitle(ResourceManager.getStringValue(mActivity,"lk_sdk_pay_progress_hint"));
			progressDialog.setMessage(ResourceManager.getStringValue(mActivity,"lk_sdk_pay_security_check"));
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			preSign.payChannelType = "13";// 微信渠道
			preSignStr = preSign.generatePreSignMessage();// 生成渠道请求信息（未申请sign作的原始信息）
			GetMessage task = new GetMessage();
			// mPayData is stored before execute because GetMessage.doInBackground reads this field
			// rather than its paydata parameter.
			mPayData= MerchantTools.urlEncode(preSignStr);
			task.execute("paydata="+ mPayData);
		} else {
			try {
				String packageName = mActivity.getPackageName();// 获取包名
				PackageManager packageManager = mActivity.getPackageManager();
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(packageName,
								PackageManager.GET_META_DATA);
				int resId = applicationInfo.icon;// 获取app的icon图片
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setIcon(resId);// 设置提示框的icon
				builder.setTitle(ResourceManager.getStringValue(mActivity,"lk_sdk_pay_network_status")); // 对话框的标题
				builder.setMessage(ResourceManager.getStringValue(mActivity,"lk_sdk_pay_settings_panel")); // 对话框中的信息
				builder.setPositiveButton(ResourceManager.getStringValue(mActivity,"lk_sdk_pay_yes"),
						new DialogInterface.OnClickListener() {
							// 确定按钮的响应动作
							public void onClick(DialogInterface dialog,
									int which) {
								mActivity.startActivity(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS));
							}
						});
				builder.setNegativeButton(ResourceManager.getStringValue(mActivity,"lk_sdk_pay_no"),
						new DialogInterface.OnClickListener() {
							// 取消按钮的响应动作
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(mActivity,
												ResourceManager.getStringValue(mActivity,"lk_sdk_pay_network_failure"),
											Toast.LENGTH_SHORT).show();
							}
						});
				builder.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 异步获取签名并发起支付
	 */
	public class GetMessage extends AsyncTask<String, Integer, String> {
		/**
		 * Runs off the UI thread. The signature comes back from HttpUtil.post and is appended to
		 * the unsigned pre-sign text with MD5 as the sign type.
		 */
		@Override
		protected String doInBackground(String... params) {
			String strResult = "";
			String paydata = params[0];
			Log.i(TAG,"paydata:"+paydata);
			String signature = HttpUtil.post(mActivity, mPayData);
			// 交易信息签名(渠道请求信息+签名数据+签名类型)
			strResult = preSignStr + "&" + "mhtSignature=" + signature
					+ "&mhtSignType=MD5";
			return strResult;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mPayButton.setEnabled(true);
			progressDialog.dismiss();// 结束等待框
			Log.i(TAG, "请求信息："+result);
			IpaynowPlugin.pay(mActivity, result);
		}

	}

	/**
	 * A no-argument Handler is bound to the Looper of the thread that constructs PayWX. That is
	 * where goToPay and its dialogs run.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GET_ORDER_ID_SUCCESS:
					// Parsing errors in goToPay are caught here, so a bad order string re-enables
					// the button instead of crashing.
					try{
						String result = (String) msg.obj;
						goToPay(result);
					}catch (Exception e){
						Toast.makeText(mActivity, ResourceManager.getStringValue(mActivity,"lk_sdk_get_order_fail"), Toast.LENGTH_LONG).show();
						mPayButton.setEnabled(true);
					}
					// The loading dialog is dismissed after goToPay, so it is replaced by
					// goToPay's own progress or network dialog.
					if(mLoadingDialog!=null){
						mLoadingDialog.dismiss();
					}
					break;
				case GET_ORDER_ID_FAIL:
					mPayButton.setEnabled(true);
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}
					Toast.makeText(mActivity, ResourceManager.getStringValue(mActivity,"lk_sdk_get_order_fail"), Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
}
