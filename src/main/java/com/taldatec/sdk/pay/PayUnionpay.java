/*
 * Shows a UnionPay top-up panel inside a PayView: the player enters an amount, the panel shows
 * product text, and pressing the pay button asks the pay server for a transaction number, which is
 * then handed to the UnionPay plugin. Two background threads talk to the server. One starts at
 * construction, fetches the exchange ratio and posts it to getRateHandler. Another starts per
 * payment and posts the transaction number, or an empty message on any failure, to mHandler, whose
 * callback is handleMessage. The caller must call mountPayButton after construction and use the
 * setters to supply account, product id and amount before the player pays.
 */
package com.taldatec.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.taldatec.sdk.util.UserInforApplication;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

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
 * 银联认证支付
 */
@SuppressLint("ViewConstructor")
public class PayUnionpay extends FrameLayout implements Handler.Callback
{
	private static final String TAG = "lksdk/pay";
	private String mProduct = "unknown";
	private String mProductDesc = "";
	private EditText mPayAmount;
	private TextView mProductInfo;
	
	// 游戏帐号
	private TextView mTvPlayer;

	// 格式化产品信息
	private String mProductInfoFormat;

	/**
	 * Created in init on the constructing thread, so handleMessage runs on that thread's looper
	 * and may touch views and dialogs after the network thread finishes.
	 */
	private Handler mHandler = null;
	private static final int PLUGIN_VALID = 0;

	private String mAccount = "";

	private String mProductId = null;

	private Button mPayButton = null;
	/**
	 * Installed on the PayView's confirm button by mountPayButton; nothing is clickable until that
	 * call.
	 */
	private View.OnClickListener mPayClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			boolean paymentAmountError = false;

			// Empty text, text that is not an int, and zero are rejected with a toast; any other
			// int, e.g. "50", proceeds.
			if (mPayAmount.getText().length() == 0)
			{
				paymentAmountError = true;
			}
			else
			{
				try
				{
					int inputMoney = Integer.parseInt(mPayAmount.getText().toString());

					if (inputMoney == 0)
					{
						paymentAmountError = true;
					}
				}
				catch (Exception e)
				{
					paymentAmountError = true;
				}
			}

			if (paymentAmountError)
			{
				Toast.makeText(getContext(), ResourceManager.getStringValue(mActivity, "lk_sdk_pay_hint_amount"), Toast.LENGTH_SHORT).show();
				return;
			}
			// The button stays disabled until handleMessage re-enables it, so repeated taps cannot
			// start several order requests at once.
			if (mPayButton != null)
			{
				mPayButton.setEnabled(false);
			}
			openUnionpay();
		}
	};
	private Activity mActivity;
	private PayView mPayView;
	
	public PayUnionpay(Activity activity, PayView payView)
	{
		super(activity);
		mActivity = activity;
		mPayView = payView;
		// The PayView status is reset before the panel inflates, so a panel built for a new
		// payment starts from NOT_START.
		payView.setPayStatus(PayView.PAY_STATUS.NOT_START, "", false);
		init();
	}

	// 挂载支付按钮
	public void mountPayButton()
	{
		mPayButton = (Button) mPayView.findViewWithTag("lk_sdk_pay_btn_confirm");
		mPayButton.setOnClickListener(mPayClickListener);
		mPayButton.setText(ResourceManager.getStringValue(mActivity, "lk_sdk_string_pay_by_union"));
	}

	private void init()
	{
		View rootView = inflate(getContext(), ResourceManager.lk_sdk_pay_content_unionpay, null);
		addView(rootView);

		
		mPayAmount = (EditText) rootView.findViewWithTag("lk_sdk_pay_amount");
		// The parse here only logs bad input; updateProductInfo is called on every change either
		// way and falls back to an amount of 0.
		mPayAmount.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s.length() > 0)
				{
					try
					{
						Integer.valueOf(s.toString()).intValue();
					}
					catch (Exception e)
					{
						Log.d(TAG, "银联：输入金额错误，" + s.toString());
					}
				}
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

		
		mTvPlayer = (TextView) findViewWithTag("lk_sdk_pay_player_account");

		mProductInfo = (TextView) findViewWithTag("lk_sdk_pay_product_hint");
		mProductInfoFormat = ResourceManager.getStringValue(getContext(), "lk_sdk_pay_channel_product_info");

		// The ratio request starts last, after every view it may update through updateProductInfo
		// has been looked up.
		mHandler = new Handler(PayUnionpay.this);
		getPayRatio(Constants.CHANNEL_YL);
	}

	// 更新产品描述
	private void updateProductInfo()
	{
		// Stays 0 when the field is empty or not an int, so the formatted amount becomes 0 instead
		// of the method failing.
		int amount = 0;
		try
		{
			amount = Integer.valueOf(mPayAmount.getText().toString());
		}
		catch (Exception e)
		{
		}

		try
		{
			String info = String.format(mProductInfoFormat, Constants.PAY_MONEY_EXCHENGE_AMOUNT_UNIONPAY * amount, mProduct, Constants.PAY_MONEY_EXCHENGE_AMOUNT_UNIONPAY,
					mProduct);
			// 括号内的内容标红
			info = mProduct;
			// The red span runs from the first "(" through the next ")" inclusive: for "ab(cd)"
			// first is 2 and second is 5, so indices 2 to 6 are coloured; without a closing
			// bracket the text is shown plain.
			int first = info.indexOf("(");
			if (first >= 0)
			{
				int second = info.indexOf(")", first);

				if (second > first)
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
			else
			{
				mProductInfo.setText(info);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setProduct(String product)
	{
		mProduct = product;
		updateProductInfo();
	}

	public void setProductId(String productId)
	{
		mProductId = productId;
	}

	public void setAmount(int amount)
	{
		// A positive amount locks the field so the player cannot change a preset price; zero
		// becomes 100 and stays editable.
		if (amount > 0)
			mPayAmount.setEnabled(false);
		// 默认弹出充值为100元
		if (amount == 0)
		{
			amount = 100;
		}

		mPayAmount.setText(String.valueOf(amount));
		updateProductInfo();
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

	// 接入银联支付
	 private String mMode = "00";	
	/**
	 * Payment begins only with the order request; the plugin is launched later, from
	 * handleMessage, once a transaction number arrives.
	 */
	private void openUnionpay() {
		getOrderNo();
	}
	
	// 银联支付回调
	 @Override
	 public boolean handleMessage(Message msg) {				
		 //pay end enable pay button again		
		 if(mPayButton!=null)
				mPayButton.setEnabled(true);
		 // Every message from getOrderNo ends here, success or failure, so the button and loading
		 // dialog are always restored.
		 Log.e(TAG," "+msg.obj);
			// mLoadingDialog is set by getOrderNo before its thread starts, so it is non-null
			// whenever this callback runs.
			if( mLoadingDialog.isShowing() ){
				mLoadingDialog.dismiss();
			}
			// The network thread sends a message with no obj on any failure, so a null or empty
			// obj means no transaction number and shows the connection-failed dialog.
			if (msg.obj == null || ((String)msg.obj).length()==0 ){
				AlertDialog.Builder builder = new AlertDialog.Builder( mActivity );
				builder.setTitle(ResourceManager.getStringValue(mActivity,"lk_sdk_error_hint"));
				builder.setMessage(ResourceManager.getStringValue(mActivity,"lk_sdk_net_conn_failed"));
				builder.setNegativeButton(ResourceManager.getStringValue(mActivity,"lk_sdk_confirm"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else{
				String tn = (String)msg.obj;
				Log.d(TAG, "tn is " + tn);
				// mMode is passed as the plugin's mode argument alongside the transaction number.
				UPPayAssistEx.startPayByJAR(mActivity, PayActivity.class, null, null, tn, mMode);

			}
			
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
	 }
	 
  private Dialog mLoadingDialog = null;
	private void getOrderNo() {

		// The progress dialog is shown on the calling thread before the request starts and is
		// dismissed only in handleMessage.
		mLoadingDialog = BaseHelper.showProgress(mActivity, "", ResourceManager.getStringValue(mActivity,"lk_sdk_pay_warm_get_orderid"), true, false,null);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String pay_Url="";
				// The LK_Test metadata flag selects between two server bases; any value other than
				// "true" (case-insensitive) picks the second.
				if(Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity,"LK_Test"))){
					pay_Url="http://203.0.113.53:14608/"+Constants.PAY_UNIONPAY_URL;
				}else{
					pay_Url="http://pay.example/"+Constants.PAY_UNIONPAY_URL;
				}
				HttpClient client = new DefaultHttpClient();
				HttpPost request = new HttpPost(pay_Url);
				try
				{
					// Form fields sent to the order endpoint: account, gateway, game id, the
					// amount as typed, a key and the product code.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("method", "charging"));
					params.add(new BasicNameValuePair("passportName",mAccount));
					params.add(new BasicNameValuePair("gatewayId",Constants.GETWAY_ID));
					params.add(new BasicNameValuePair("gameId",LkAppInfor.getInstance().getmAppId()));
					params.add(new BasicNameValuePair("chargeMoney", mPayAmount.getText().toString()));
					String appId  = LkAppInfor.getInstance().getmAppId();
					// The key is built from the app id and the current time in milliseconds, then
					// Base64-encoded for the form body.
					byte[] source = com.lk.sdk.Utils.orderToken(mActivity, appId, String.valueOf(System.currentTimeMillis()));
					String key = new String(Base64.encodeBase64(source));
					params.add(new BasicNameValuePair("key", key));
					params.add(new BasicNameValuePair("code", mProductId));
					Log.i(TAG,"method:charging"+
							"passportName:"+UserInforApplication.getInstance().getmPassportName()+
							"gatewayId:"+Constants.GETWAY_ID+
							"gameId:"+LkAppInfor.getInstance().getmAppId()+
							"chargeMoney:"+ mPayAmount.getText().toString());
					HttpEntity httpEntity = new UrlEncodedFormEntity(params, "utf-8");
					request.setEntity(httpEntity);
					HttpResponse httpResponse = client.execute(request);
					// Any status other than 200 is treated as failure and sends an empty message.
					if (httpResponse.getStatusLine().getStatusCode() == 200)
					{
						String result = EntityUtils.toString(httpResponse.getEntity());
						result = URLDecoder.decode(result, "utf-8");
						Log.i(TAG, result);
						JSONObject json = new JSONObject(result);			
						String payResult=json.optString("result");
						// The "result" field is colon-separated: part 0 is the flag and part 2 the
						// transaction number, so "1:x:T" yields "T".
						String payResult_flag=payResult.split(":")[0];
						
						if (payResult_flag.equals("1"))
						{	
							Log.i(TAG, payResult.split(":")[2]);
							Log.d(TAG, result.toString());						
							Message msg = new Message();
							// If the result has fewer than three parts, indexing throws and the
							// catch block sends an empty message.
							msg.obj = payResult.split(":")[2];//tn							
							mHandler.sendMessage(msg);
						}
						else
						{
							Log.d(TAG, result.toString());	
							Message msg = new Message();		
							mHandler.sendMessage(msg);								
						}
					}
					else
					{			
						Message msg = new Message();
						mHandler.sendMessage(msg);						
					}
				}
				catch (Exception e)
				{					
					// Parse, network and JSON errors all fall back to an empty message, which
					// handleMessage turns into the error dialog.
					Message msg = new Message();
					mHandler.sendMessage(msg);					
				}
				finally
				{
					// Shuts the client down on every path, since a new client is created per
					// request.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	
	}

	/**
	 * Receives the ratio on the thread that built this view; the only case handled is
	 * GET_RATE_SUCCESS, and other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler getRateHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case Constants.GET_RATE_SUCCESS:
				try
				{
					
					// Stored in a static field of Constants, so the ratio is shared by every
					// panel; if parsing fails, the previous value stays.
					Constants.PAY_MONEY_EXCHENGE_AMOUNT_UNIONPAY = Integer.valueOf((String) msg.obj);
				}
				catch (Exception e)
				{
					Log.d(TAG, "银联：获取兑换比例失败！");
				}
				try
				{
					Integer.parseInt(mPayAmount.getText().toString());
				}
				catch (Exception e)
				{
					Log.d(TAG, "银联：输入充值金额有误！");
				}
				
				updateProductInfo();
				break;
			}
		};
	};
	
	// 获取充值比例
	private void getPayRatio(final String channelId)
	{
		// Runs once per panel; on any failure nothing is posted, so the product text keeps the
		// existing ratio.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String pay_Url="";
				if(Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity,"LK_Test"))){
					pay_Url="http://203.0.113.53:14608/"+Constants.PAY_GAME_RATIO_URL;
				}else{
					pay_Url="http://pay.example/"+Constants.PAY_GAME_RATIO_URL;
				}
				HttpClient gameRatioClient = new DefaultHttpClient();
				HttpPost gameRatioRequest = new HttpPost(pay_Url);
				try
				{
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String ratioappId  = LkAppInfor.getInstance().getmAppId();
					params.add(new BasicNameValuePair("gameId", ratioappId));
					params.add(new BasicNameValuePair("channelId", channelId));
					byte[] ratiosource = com.lk.sdk.Utils.orderToken(mActivity, ratioappId, String.valueOf(System.currentTimeMillis()));
					String ratiokey = new String(Base64.encodeBase64(ratiosource));
					params.add(new BasicNameValuePair("key", ratiokey));
					HttpEntity httpEntity = new UrlEncodedFormEntity(params, "utf-8");
					gameRatioRequest.setEntity(httpEntity);
					HttpResponse httpResponse = gameRatioClient.execute(gameRatioRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200)
					{
						String result = EntityUtils.toString(httpResponse.getEntity());
						// This response is decoded as GBK, while the order response is decoded as
						// UTF-8.
						String decodedResult = URLDecoder.decode(result, "gbk");
						Log.i(TAG, decodedResult);
						JSONObject json = new JSONObject(decodedResult);
						String payResult = json.optString("result");
						// The ratio comes from part 1 of the colon-separated result, so "1:10"
						// posts "10".
						String payResultFlag = payResult.split(":")[0];
						if (payResultFlag.equals("1"))
						{
							payResult = payResult.split(":")[1];							
							Message msg = new Message();
							msg.what = Constants.GET_RATE_SUCCESS;
							msg.obj = payResult;
							getRateHandler.sendMessage(msg);							
						}
						else
						{
							Log.i(TAG, "银联：获取充值比例失败");
						}
					}
				}
				catch (Exception e)
				{
				}
				finally
				{
					// Shuts the client down on every path, including failures that are swallowed
					// silently.
					gameRatioClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

}
