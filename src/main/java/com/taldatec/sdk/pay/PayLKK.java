/*
 * A FrameLayout panel for paying with a prepaid card number and password. Building it inflates the
 * form, resets the pay view's status and starts a background request for the channel's exchange
 * ratio; that result comes back through getRateHandler and refreshes the product hint. Callers
 * then set the account, product and product id, and call mountPayButton to wire the confirm
 * button. A click with both fields filled disables the button and runs toPay on a worker thread,
 * which posts a form to the charging endpoint. payStateHandler then turns the outcome into a
 * success or failure status on the pay view and re-enables the button.
 */
package com.taldatec.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PayLKK extends FrameLayout implements View.OnFocusChangeListener {
    private PayView mPayView;
    public static final String TAG = "lksdk/pay";
    /*蓝港一卡通用户名*/
    private TextView mTvPlayer;
    private TextView mProductInfo;
    private String mProductInfoFormat;
    /*蓝港一卡通 卡号密码*/
    private EditText mEtCardNumber;
    private EditText mEtPassword;
    /*蓝港一卡通支付按钮*/
    private static Button mPayButton = null;

    private String mProduct = "";
    private String mProductDesc = "";
    private int payAmount = 10;
    /**
     * Last card amount shown in the hint; -1 means none shown yet, so the first update with zero
     * takes the zero-amount branch of updateProductInfo.
     */
    private int mPredictAmount = -1;
    private String mAccount = "";
    private String mProductId;

    /**
     * The Context passed in, used for string resources, the progress dialog, toasts and metadata
     * lookups.
     */
    private Context mActivity;

    /**
     * Progress dialog for an order request in flight; the worker thread sets this back to null
     * when it finishes.
     */
    private Dialog mLoadingDialog = null;

    /**
     * 创建蓝港一卡通支付对象
     */
    public PayLKK(Context context, PayView payView) {
        super(context);
        this.mActivity = context;
        this.mPayView = payView;
        // Reset to NOT_START first, so the shared pay view shows no result left over from earlier.
        payView.setPayStatus(PayView.PAY_STATUS.NOT_START, "", false);
        // init also starts the ratio request, so every construction opens a network thread.
        init();
    }

    /**
     * 蓝港一卡通支付，防止重复点击
     */

    public void mountPayButton() {
        // The button belongs to the enclosing PayView, not this layout, and is kept in a static
        // field. The last instance to mount it owns its click listener, and the handlers of every
        // instance enable and disable that same button.
        mPayButton = (Button) mPayView.findViewWithTag("lk_sdk_pay_btn_confirm");
        // 设置立即支付按钮的OnClick事件
        mPayButton.setOnClickListener(mPayClickListener);
        mPayButton.setText(ResourceManager.getStringValue(mActivity, "lk_sdk_string_pay"));

    }


    /**
     * 初始化蓝港一卡通
     */
    private void init() {
        View mainView;

        // Inflate the layout into this ViewGroup
        mainView = inflate(getContext(), ResourceManager.lk_sdk_pay_content_lkk, null);
        // Inflated with no root and then added, so the layout is attached exactly once to this
        // FrameLayout.
        addView(mainView);

        mTvPlayer = (TextView) mainView.findViewWithTag("lk_sdk_pay_player_account");
        // Looked up on this layout rather than on mainView; because mainView was just added, the
        // search still reaches it.
        mProductInfo = (TextView) findViewWithTag("lk_sdk_pay_product_hint");
        mProductInfoFormat = ResourceManager.getStringValue(getContext(),
                "lk_sdk_pay_channel_product_info");

        mEtCardNumber = (EditText) mainView
                .findViewWithTag("lk_sdk_pay_et_card_number");
        mEtCardNumber.clearFocus();
        // Leaving the card field triggers onFocusChange, which recomputes the hint from the typed
        // card number.
        mEtCardNumber.setOnFocusChangeListener(this);
        mEtPassword = (EditText) mainView
                .findViewWithTag("lk_sdk_pay_et_password");
        // Asks the ratio endpoint for this card channel's rate; the answer arrives later on
        // getRateHandler.
        getPayRatio(Constants.CHANNEL_LKK);
    }

    /**
     * Picks a branch from amount and the last shown value. A positive amount that differs from the
     * last one is recorded and used. A negative amount, or no amount shown yet, uses zero. In any
     * other case (zero, or the same amount again after one was shown) productInfo stays null and
     * the hint is left as it was. For example, a second call with 50 after 50 changes nothing.
     */
    private void updateProductInfo(int amount) {
        String productInfo = null;
        if (amount > 0 && mPredictAmount != amount) {
            mPredictAmount = amount;
            // The arguments are amount times ratio, product, ratio, product; with amount 10 and
            // ratio 10 the first argument is 100.
            productInfo = String.format(mProductInfoFormat,
                    mPredictAmount * Constants.PAY_MONEY_EXCHENGE_AMOUNT_JWK_AND_LK_RATE,
                    mProduct, Constants.PAY_MONEY_EXCHENGE_AMOUNT_JWK_AND_LK_RATE,
                    mProduct);
            productInfo = mProduct;
        } else if (amount < 0 || mPredictAmount < 0) {
            productInfo = String.format(mProductInfoFormat, 0, mProduct,
                    Constants.PAY_MONEY_EXCHENGE_AMOUNT_JWK_AND_LK_RATE, mProduct);
            productInfo = mProduct;
        }

        // A null or empty text leaves the hint untouched, for example while no product name has
        // been set.
        if (!TextUtils.isEmpty(productInfo)) {
            int beginIndex;
            int endIndex;
            // Highlight the part in parentheses in red
            if ((beginIndex = productInfo.indexOf("(")) >= 0
                    && (endIndex = productInfo.indexOf(")", beginIndex)) > beginIndex) {
                // The span runs from "(" through the first ")" after it, and endIndex + 1 is used
                // because the setSpan end is exclusive. For "Gold (x2)", begin is 5 and end is 8,
                // so characters 5 to 8, "(x2)", turn red.
                SpannableStringBuilder ssb = new SpannableStringBuilder(productInfo);
                ssb.setSpan(new ForegroundColorSpan(Color.RED), beginIndex, endIndex + 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mProductInfo.setText(ssb);
            } else {
                mProductInfo.setText(productInfo);
            }
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only acts on focus loss, so the hint is not recomputed on every keystroke.
        if (!hasFocus) {
            String cardNum = mEtCardNumber.getText().toString();
            int amount = -1;
            // Card numbers of three characters or fewer are not decoded; amount stays -1, which
            // makes the hint show the zero amount.
            if (cardNum.length() > 3) {
                // An empty decoded value means no amount was found. Otherwise the value is parsed
                // as a double and truncated, so "50.0" gives 50.
                String strMoney = Utils.decodeMoneyValue(cardNum);
                if (!"".equals(strMoney)) {
                    amount = Double.valueOf(strMoney).intValue();
                }
            }
            updateProductInfo(amount);
        }
    }

    public void setProduct(String productName) {
        this.mProduct = productName;
        // Zero keeps the last shown amount if there is one; otherwise it renders the hint with a
        // zero amount.
        updateProductInfo(0);
    }

    public void setAccount(String account) {
        this.mAccount = account;
        // The same value is sent as passportName in the charge request.
        mTvPlayer.setText(account);
    }

    public void setProductDesc(String productDesc) {
        this.mProductDesc = productDesc;
    }

    public void setAmount(int amount) {
        this.payAmount = amount;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    /**
     * 启动蓝港一卡通支付线程
     */
    private void toPay() {
        mLoadingDialog = BaseHelper
                .showProgress(mActivity, "", ResourceManager.
                        getStringValue(mActivity, "lk_sdk_pay_warm_get_orderid"), true, false, null);
        // Captured locally so the worker dismisses the dialog belonging to this request, even if
        // the field changes later.
        final Dialog dialog = mLoadingDialog;
        new Thread() {
            public void run() {
                Log.i(TAG, "蓝港一卡通：开始下订单");
                String uri;
                // The LK_Test metadata flag selects the test host. Boolean.valueOf returns false
                // for null or anything other than "true" (ignoring case), so the production host
                // is the default.
                if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity,
                        "LK_Test"))) {
                    uri = "http://203.0.113.53:14608/" + Constants.PAY_MONEY_LKK_URL;
                } else {
                    uri = "http://pay.example/" + Constants.PAY_MONEY_LKK_URL;
                }
                // A fresh client per request; its connection manager is shut down in the finally
                // block.
                HttpClient client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(uri);

                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("method", "lkCardCharging"));
                    nameValuePairs.add(new BasicNameValuePair("passportName", mAccount));
                    nameValuePairs.add(new BasicNameValuePair("gatewayId",
                            Constants.GETWAY_ID));
                    nameValuePairs.add(new BasicNameValuePair("gameId", LkAppInfor
                            .getInstance().getmAppId()));
                    nameValuePairs.add(new BasicNameValuePair("cardNo", mEtCardNumber
                            .getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("cardPwd", mEtPassword.getText()
                            .toString()));

                    String mAppId = LkAppInfor.getInstance().getmAppId();
                    // The key is the Base64 form of a token built from the app id and the current
                    // time in milliseconds, so each request carries a different key.
                    byte[] source = com.lk.sdk.Utils.orderToken(mActivity, mAppId,
                            String.valueOf(System.currentTimeMillis()));
                    String key = new String(Base64.encodeBase64(source));
                    nameValuePairs.add(new BasicNameValuePair("key", key));
                    nameValuePairs.add(new BasicNameValuePair("code", mProductId));
                    // The password is masked in the log output.
                    Log.i(TAG, "method=" + "lkCardCharging" + "passportName="
                            + UserInforApplication.getInstance().getmPassportName() + "gatewayId="
                            + Constants.GETWAY_ID + "gameId="
                            + LkAppInfor.getInstance().getmAppId() + "cardId="
                            + mEtCardNumber.getText().toString() + "cardPwd="
                            + "******" + "key=" + key);

                    HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
                    httpPost.setEntity(httpEntity);
                    HttpResponse httpResponse = client.execute(httpPost);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();

                    if (statusCode == HttpStatus.SC_OK) {
                        String resultString = EntityUtils.toString(httpResponse.getEntity());
                        // The body is URL-decoded before being parsed as JSON.
                        resultString = URLDecoder.decode(resultString, "utf-8");
                        JSONObject jsonObject = new JSONObject(resultString);
                        String result = jsonObject.optString("result");
                        // result has the form "status:message". A leading "1" posts success (what
                        // 1); otherwise the text after the first colon becomes the failure
                        // message, so "0:bad card" gives "bad card" and "0:a:b" gives "a". A
                        // result without a colon throws at index 1 and falls into the catch,
                        // giving the generic failure.
                        if (result.split(":")[0].equals("1")) {
                            payStateHandler.sendEmptyMessage(1);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = result.split(":")[1];
                            payStateHandler.sendMessage(msg);
                        }
                    } else {
                        // A non-200 status sends an empty message, which payStateHandler replaces
                        // with the generic failure text.
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = "";
                        payStateHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception in building, sending or parsing also ends as the generic
                    // failure, so the button is always re-enabled.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "";
                    payStateHandler.sendMessage(msg);
                } finally {
                    // Runs on the worker thread whether the request succeeded or failed.
                    client.getConnectionManager().shutdown();
                    if (dialog != null) {
                        dialog.dismiss();
                        mLoadingDialog = null;
                    }
                }
            }
        }.start();

    }

    /**
     * 蓝港一卡通支付按钮监听
     */
    View.OnClickListener mPayClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Both fields must be non-empty; otherwise a toast is shown and the button stays
            // enabled.
            if (!TextUtils.isEmpty(mEtCardNumber.getText().toString()) && !TextUtils.isEmpty
                    (mEtPassword.getText().toString())) {
                // Disable the button to prevent multiple clicks.
                if (mPayButton != null) {
                    // Blocks a second submission; only payStateHandler turns the button back on.
                    mPayButton.setEnabled(false);
                }
                toPay();

            } else {
                Toast.makeText(mActivity, ResourceManager
                                .getStringValue(mActivity,
                                        "lk_sdk_card_password_no_null"),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Created without a Looper argument, so it is bound to the thread that builds this view.
     */
    Handler getRateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.GET_RATE_SUCCESS:
                    try {
                        // The ratio is stored in a static Constants field shared by all users. On
                        // a bad format the error is logged, the old ratio is kept, and the hint is
                        // still refreshed below.
                        Constants.PAY_MONEY_EXCHENGE_AMOUNT_JWK_AND_LK_RATE = Integer
                                .valueOf((String) msg.obj);
                        Log.d(TAG, "蓝港一卡通：兑换比例为" +
                                Constants.PAY_MONEY_EXCHENGE_AMOUNT_JWK_AND_LK_RATE);
                    } catch (Exception e) {
                        Log.d(TAG, "蓝港一卡通：兑换比列格式错误");
                    }
                    updateProductInfo(0);
                    break;
            }
        }
    };


    /**
     * Bound explicitly to the main looper because the worker thread posts here and the handler
     * updates views.
     */
    Handler payStateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Re-enable the button.
            if (mPayButton != null) {
                // Re-enabled before any status is shown, whatever the outcome.
                mPayButton.setEnabled(true);
            }

            // what 1 and 3 show success with different texts; what 2 shows failure, using msg.obj
            // as its message when it is not empty.
            switch (msg.what) {
                case 3:
                    mPayView.setPayStatus(PayView.PAY_STATUS.SUCCESS, ResourceManager
                            .getStringValue(mActivity, "lk_sdk_pay_done"), true);
                    break;
                case 1:
                    mPayView.setPayStatus(PayView.PAY_STATUS.SUCCESS, ResourceManager
                                    .getStringValue(mActivity, "lk_sdk_pay_success"),
                            true);
                    break;
                case 2:
                    String failInfo = "";
                    if (!msg.obj.toString().equals("")) {
                        failInfo = (String) msg.obj;
                    } else {
                        // An empty message means the request failed without a server explanation,
                        // so the generic failure text is used.
                        failInfo = ResourceManager.getStringValue(mActivity, "lk_sdk_pay_fail");
                    }
                    mPayView.setPayStatus(PayView.PAY_STATUS.FAILED, failInfo, true);
                    break;
            }

        }
    };

    /**
     * 蓝港一卡通比例
     */
    private void getPayRatio(final String payId) {
        // Uses the same host selection and token key scheme as toPay, but posts to the ratio
        // endpoint.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uri;
                if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity,
                        "LK_Test"))) {
                    uri = "http://203.0.113.53:14608/" + Constants.PAY_GAME_RATIO_URL;
                } else {
                    uri = "http://pay.example/" + Constants.PAY_GAME_RATIO_URL;
                }
                HttpClient client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(uri);

                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    String mAppId = LkAppInfor.getInstance().getmAppId();
                    nameValuePairs.add(new BasicNameValuePair("gameId", mAppId));
                    // channelId is the channel passed in by init.
                    nameValuePairs.add(new BasicNameValuePair("channelId", payId));
                    byte[] source = com.lk.sdk.Utils.orderToken(mActivity, mAppId,
                            String.valueOf(System.currentTimeMillis()));
                    String key = new String(Base64.encodeBase64(source));
                    nameValuePairs.add(new BasicNameValuePair("key", key));
                    Log.i(TAG, "蓝港一卡通：gameId:" + mAppId + "channelId:" + payId + "key:" + key);

                    HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
                    httpPost.setEntity(httpEntity);
                    HttpResponse httpResponse = client.execute(httpPost);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();

                    if (statusCode == HttpStatus.SC_OK) {
                        String resultString = EntityUtils.toString(httpResponse.getEntity());
                        resultString = URLDecoder.decode(resultString, "utf-8");
                        JSONObject jsonObject = new JSONObject(resultString);
                        String result = jsonObject.optString("result");
                        Log.i(TAG, resultString);
                        // On success the text after the colon, for example "10" from "1:10", goes
                        // to getRateHandler. On failure only a log line is written, and the ratio
                        // stays unchanged.
                        if (result.split(":")[0].equals("1")) {
                            Message msg = new Message();
                            msg.what = Constants.GET_RATE_SUCCESS;
                            msg.obj = result.split(":")[1];
                            getRateHandler.sendMessage(msg);
                        } else {
                           Log.i(TAG, "蓝港一卡通：获取充值比例失败");
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Exceptions above are dropped silently, so a failed lookup simply leaves the
                    // current ratio in place.
                    client.getConnectionManager().shutdown();

                }
            }
        }).start();

    }
}
