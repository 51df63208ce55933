/*
 * Runs a phone-number registration dialog in which the user enters a phone number, asks for an SMS
 * verification code, then submits that code with a password. Each server request runs on a
 * ConnectThread, and its listener posts a message to myMessageHandler so that the UI is updated
 * from the handler's looper; a failure code reaches the handler through the shared field
 * mReturnMsg, which is set before the message is sent. On success the credentials go into
 * UserInforApplication and the local history database, the dialogs are dismissed and a
 * LoginingDialog is shown. Close, back and cancel return to the dialog this one was opened from,
 * or open RandomRegister when phone registration is the preferred mode. A regulations WebView
 * overlay is kept at the content area's height and is hidden by a touch or the back key.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKGetValiCodeListener;
import com.taldatec.sdk.listener.LKMobileRegisterListener;
import com.taldatec.sdk.util.CharsWatcher;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.ConstantStatement;
import com.taldatec.sdk.util.DigitWatcher;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.Base64;
import com.lk.sdk.Utils;

/**
 * The dialog is its own click listener for the get-code, cancel, confirm and close buttons, and
 * onClick tells them apart by the view tag each was found with.
 */
public class PhoneRegister extends Dialog implements OnClickListener {
    private ImageButton mClose;
    private EditText mPhoneNumber;
    private EditText mMessageNumber;
    private EditText mPasswordEditText;
    private Button mGetMessage;
    private Button mCancleButton;
    private Button mConfirmButton;
    /**
     * The dialog this one was opened from, or null when the single-argument constructor is used,
     * so every use is null-checked.
     */
    private Dialog mLastDialog;
    /**
     * Both constructors cast the context, so a context that is not a WrapperActivity fails at
     * construction with ClassCastException.
     */
    private WrapperActivity mWrapperActivity;
    /**
     * A new timer is created for each code request; the failure path in the handler cancels it and
     * sets it to null.
     */
    private MyCount mMyCount;

    protected final int PARAMETER_IS_NOT_LEGAL = -100; // 参数错误
    protected final int MOBILE_IS_NOT_LEGAL = -1302; // 不合法的手机号码
    protected final int ACCOUNT_IS_EXITS = -1407; // 账号已存在
    protected final int VALICODE_IS_ERROR = -1303; // 验证码错误
    protected final int CAN_NOT_CONNECT_HOST = -202; // 连不上服务器
    /**
     * These are the what values of the messages the listeners send to myMessageHandler; each
     * selects one case of its switch.
     */
    protected static final int GUI_GET_MESSAGE_FAILE = 0x104;
    protected static final int GUI_GET_MESSAGE_SUCCESS = 0x105;
    protected static final int GUI_STOP_FAILE = 0x106;
    protected static final int GUI_STOP_START_DIALOG = 0x107;

    /**
     * Written by the listeners' onFailed just before sendMessage, and then read by the handler to
     * pick which toast to show.
     */
    private int mReturnMsg = 0;

    private ProgressBar mProgressBar; // 进度条

    private ImageButton mCheckItem;

    private View mServiceItem;

    /**
     * Starts as true, so the terms count as accepted until mCheckItem is tapped; confirm is
     * refused while this is false.
     */
    private boolean mCheckedRegulations = true;

    private WebView mRegulationsWebView;

    private View mRegulationContainer;

    private View mContentContainer;

    /**
     * The previous dialog is dismissed right away but kept, so that close, back or cancel can show
     * it again.
     */
    public PhoneRegister(Activity context, Dialog dialog) {
        super(context, ResourceManager.lk_sdk_dialog_style);
        mLastDialog = dialog;
        mLastDialog.dismiss();
        mWrapperActivity = (WrapperActivity) context;
    }

    public PhoneRegister(Context context) {
        super(context, ResourceManager.lk_sdk_dialog_style);
        mWrapperActivity = (WrapperActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, which is called just
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        View view = getLayoutInflater().inflate(
                ResourceManager.lk_sdk_mobile_register_dialog_xml, null);
        // The dialog width comes from a portrait resource or a landscape one; the height always
        // wraps the content.
        if (UserInforApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setContentView(view, new RelativeLayout.LayoutParams(
                    ResourceManager.lk_sdk_dialog_layout_width,
                    LayoutParams.WRAP_CONTENT));
        } else {
            setContentView(
                    view,
                    new RelativeLayout.LayoutParams(
                            ResourceManager.lk_sdk_hint_dialog_layout_width_orientation,
                            LayoutParams.WRAP_CONTENT));
        }
        // Views are looked up by tag rather than by id, and the same tag strings are compared in
        // onClick to route clicks.
        mGetMessage = (Button) view
                .findViewWithTag("lk_sdk_mobile_register_getmessage_button");
        mCancleButton = (Button) view
                .findViewWithTag("lk_sdk_mobile_register_cancel_button");
        mConfirmButton = (Button) view
                .findViewWithTag("lk_sdk_mobile_register_confirm_button");
        mPhoneNumber = (EditText) view
                .findViewWithTag("lk_sdk_mobile_register_phone_number");
        mPhoneNumber.addTextChangedListener(new DigitWatcher(mPhoneNumber));

        mMessageNumber = (EditText) view
                .findViewWithTag("lk_sdk_mobile_register_message");
        mMessageNumber.addTextChangedListener(new CharsWatcher(mMessageNumber));
        mPasswordEditText = (EditText) view
                .findViewWithTag("lk_sdk_mobile_register_password");
        mClose = (ImageButton) view
                .findViewWithTag("lk_random_register_close_imagebutton");
        mProgressBar = (ProgressBar) view
                .findViewWithTag("lk_sdk_mobile_register_progressbar");
        mCheckItem = (ImageButton) view
                .findViewWithTag("lk_sdk_check_item");
        mServiceItem = view.findViewWithTag("lk_sdk_service_item");

        mGetMessage.setOnClickListener(this);
        mCancleButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mClose.setOnClickListener(this);

        mCheckItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the flag and swaps the checkbox image to match, so the image
                // always shows the current state.
                mCheckedRegulations = !mCheckedRegulations;
                if (mCheckedRegulations) {
                    mCheckItem
                            .setBackgroundResource(ResourceManager.lk_sdk_remember_account_imagebutton);
                } else {
                    mCheckItem
                            .setBackgroundResource(ResourceManager.lk_sdk_unremember_account_imagebutton);
                }
            }
        });

        // In phone-preferred mode the cancel button is relabelled, and onClick opens
        // RandomRegister from it instead of going back.
        if (LkAppInfor.getInstance().phoneRegisterPrefer()) {
            mCancleButton.setText(ResourceManager
                .getStringValue(getContext(),"lk_sdk_quick_register"));
        }
        // The device's number is filled in only when it is non-null and all digits; otherwise the
        // phone field takes focus.
        if (LkAppInfor.getInstance().phoneRegisterAutoFill()) {
            String phoneNumber = PublicToolUtil.getNativePhoneNumber(getContext());
            if (phoneNumber != null && TextUtils.isDigitsOnly(phoneNumber)) {
                mPhoneNumber.setText(phoneNumber);
            } else {
                mPhoneNumber.requestFocus();
            }
        } else {
            mPhoneNumber.requestFocus();
        }

        mRegulationsWebView = (WebView) view.findViewWithTag("lk_sdk_regulations_item");
        mRegulationsWebView.setVerticalScrollBarEnabled(false);
        mRegulationsWebView.setHorizontalScrollBarEnabled(false);
        mRegulationsWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        // A background color of 0 makes the WebView transparent, so the overlay's own background
        // shows through.
        mRegulationsWebView.setBackgroundColor(0);
        mRegulationContainer = view.findViewWithTag("lk_sdk_regulations_container");
        // The overlay starts hidden; its close button later sets it to INVISIBLE while touch and
        // back set it to GONE, and both count as not visible in onTouchEvent and onKeyDown.
        mRegulationContainer.setVisibility(View.GONE);
        mServiceItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRegulations();
            }
        });

        View closeRegulation = view.findViewWithTag("lk_sdk_regulation_close");
        closeRegulation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRegulationContainer.setVisibility(View.INVISIBLE);
            }
        });
        mContentContainer = view.findViewWithTag("lk_sdk_content_container");
        // Runs on every layout pass so the overlay matches the content container's height; the
        // params are reassigned only when the height differs, which avoids starting a new layout
        // each time.
        mContentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int height = mContentContainer.getHeight();
                RelativeLayout.LayoutParams params = 
                        (RelativeLayout.LayoutParams) mRegulationContainer.getLayoutParams();
                if (params.height != height) {
                    params.height = height;
                    mRegulationContainer.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Shows the overlay and loads the bundled regulations page again each time the service item is
     * tapped; a load exception is only logged.
     */
    private void showRegulations() {
        mRegulationContainer.setVisibility(View.VISIBLE);
        WebSettings webSet = mRegulationsWebView.getSettings();
        webSet.setDefaultTextEncodingName("utf-8");
        webSet.setSupportZoom(false);

        webSet.setTextSize(WebSettings.TextSize.SMALLER);

        try {
            String urlString = " file:///android_asset/taldatec-regulations.html";
            mRegulationsWebView.loadUrl(urlString);
        } catch (Exception e) {
            Log.d("lk_sdk", "显示条款出现异常：" + e.getMessage());
        }
    }

    /**
     * v.getTag() must not be null for any view that reaches this listener, because equals is
     * called on it directly.
     */
    @Override
    public void onClick(View v) {
        // 获取短信验证码
        if (v.getTag().equals("lk_sdk_mobile_register_getmessage_button")) {
            // The checks run in order: an empty phone number, then no network, and each shows a
            // toast and sends no request.
            if (mPhoneNumber.getText().toString().equals("")) {
                Toast.makeText(
                        mWrapperActivity,
                        mWrapperActivity.getResources().getString(
                                ResourceManager.lk_sdk_mobile_is_not_null),
                        Toast.LENGTH_SHORT).show();
            }
            // 网络不可用
            else if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
                Toast.makeText(
                        mWrapperActivity,
                        mWrapperActivity.getResources().getString(
                                ResourceManager.lk_sdk_network_hint),
                        Toast.LENGTH_SHORT).show();
            } else {
                // A 30000 ms timer with 1000 ms ticks disables the button and counts its label
                // down from about 30 to 0, and onFinish then re-enables it; it starts before the
                // request so that repeated taps are blocked.
                mMyCount = new MyCount(30000, 1000);
                mMyCount.start();
                // connectUrl ends with "?", so with phone 12345678901 the URL is the host, the
                // action, then "?phoneNum=12345678901"; Uri.encode escapes any non-digit
                // characters typed in.
                new ConnectThread(ConnectContent.ACTION_VALI_CODE, connectUrl(ConnectContent.ACTION_VALI_CODE)
                        + "phoneNum=" + Uri.encode(mPhoneNumber.getText().toString()), mLkgetValicode).start();
            }
        }
        // 手机注册--取消
        else if (v.getTag().equals("lk_sdk_mobile_register_cancel_button")) {
            // In preferred mode both this dialog's source and a new RandomRegister take over;
            // otherwise the source dialog is shown again and this one is dismissed.
            if (LkAppInfor.getInstance().phoneRegisterPrefer()) {
                if (mLastDialog != null) {
                    mLastDialog.dismiss();
                }
                Dialog dialog = new RandomRegister(mWrapperActivity, this);
                dialog.show();
            } else {
                if (mLastDialog != null) {
                    mLastDialog.show();
                }
                this.dismiss();
            }
        }
        // 手机注册--确定
        else if (v.getTag().equals("lk_sdk_mobile_register_confirm_button")) {
            // Validation order: any empty field gives a toast, a phone length other than 11 stops
            // silently, a password under 6 characters gives a toast, then the network check, then
            // the terms flag; only input that passes all of them is sent.
            if (mPhoneNumber.getText().toString().equals("")
                    || mMessageNumber.getText().toString().equals("")
                    || mPasswordEditText.getText().toString().equals("")) {
                Toast.makeText(
                        mWrapperActivity,
                        mWrapperActivity.getResources().getString(
                                ResourceManager.lk_sdk_input_hint_string),
                        Toast.LENGTH_SHORT).show();
            } else if (mPhoneNumber.getText().toString().length() != 11) {
                // 号码长度不对时不提示
            } else if (mPasswordEditText.getText().toString().length() < 6) {
                Toast.makeText(
                        mWrapperActivity,
                        mWrapperActivity.getResources().getString(
                                ResourceManager.lk_sdk_password_is_short),
                        Toast.LENGTH_SHORT).show();
            }
            // 网络不可用
            else if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
                Toast.makeText(
                        mWrapperActivity,
                        mWrapperActivity.getResources().getString(
                                ResourceManager.lk_sdk_network_hint),
                        Toast.LENGTH_SHORT).show();
            } else if (!mCheckedRegulations) {
                Toast.makeText(
                        mWrapperActivity,
                        mWrapperActivity.getResources().getString(
                                ResourceManager.lk_sdk_observe_term),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The progress bar stays visible until the handler receives either the success
                // message or the failure message.
                mProgressBar.setIndeterminate(false);
                mProgressBar.setVisibility(View.VISIBLE);
                // The four parameters are URL-encoded one by one and joined with "&" after the "?"
                // that connectUrl supplies.
                new ConnectThread(ConnectContent.ACTION_MOBILE_REGISTER, connectUrl(ConnectContent.ACTION_MOBILE_REGISTER)
                        + "phoneNum=" + Uri.encode(mPhoneNumber.getText().toString())
                        + "&password=" + Uri.encode(mPasswordEditText.getText().toString())
                        + "&valiCode=" + Uri.encode(mMessageNumber.getText().toString())
                        + "&userMAC=" + Uri.encode(Utils.id(mWrapperActivity)), mListener).start();
            }
        }
        // 关闭--返回上一个对话框
        else if (v.getTag().equals("lk_random_register_close_imagebutton")) {
            // Same return path as cancel in non-preferred mode: re-show the source dialog if there
            // is one, then dismiss this one.
            if (mLastDialog != null) {
                mLastDialog.show();
            }
            this.dismiss();
        }
    }

    /**
     * The test host is used when the manifest metadata LK_Test reads as true, and the official
     * host otherwise; the action and "?" are appended so callers only add query parameters.
     */
    private String connectUrl(String action) {
        return (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mWrapperActivity, "LK_Test"))
                ? ConstantStatement.HOST_URL_TEST : ConstantStatement.HOST_URL_OFFICIAL) + action + "?";
    }

    /**
     * The countdown behind the get-code button; only the click handler starts it, and only the
     * failure handler cancels it early.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mGetMessage.setText(mWrapperActivity.getResources().getString(
                    ResourceManager.lk_sdk_get_valicode_string));
            mGetMessage.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished / 1000 is integer division done before the string concatenation,
            // so 29400 ms shows as "(29" followed by the hint string.
            mGetMessage.setEnabled(false);
            mGetMessage
                    .setText("("
                            + millisUntilFinished
                            / 1000
                            + mWrapperActivity.getResources().getString(
                                    ResourceManager.lk_sdk_message_hint_string));
        }
    }

    /**
     * The registration result is handed to myMessageHandler, so the UI, the database and dialog
     * changes are not touched from the ConnectThread's thread.
     */
    private LKMobileRegisterListener mListener = new LKMobileRegisterListener() {

        @Override
        public void onSuccess(String returnValue) {
            Message message = new Message();
            message.what = GUI_STOP_START_DIALOG;
            myMessageHandler.sendMessage(message);
        }

        @Override
        public void onFailed(int returnValue) {
            // Assigned before the message is sent, so the handler reads the code belonging to this
            // failure.
            mReturnMsg = returnValue;
            Message message = new Message();
            message.what = GUI_STOP_FAILE;
            myMessageHandler.sendMessage(message);
        }
    };

    /**
     * Callbacks for the verification-code request; they work like mListener but send the
     * GUI_GET_MESSAGE message codes.
     */
    private LKGetValiCodeListener mLkgetValicode = new LKGetValiCodeListener() {

        @Override
        public void onSuccess(String returnValue) {
            Message message = new Message();
            message.what = GUI_GET_MESSAGE_SUCCESS;
            myMessageHandler.sendMessage(message);
        }

        @Override
        public void onFailed(int returnValue) {
            mReturnMsg = returnValue;
            Message message = new Message();
            message.what = GUI_GET_MESSAGE_FAILE;
            myMessageHandler.sendMessage(message);
        }
    };

    /**
     * Created during construction with no Looper argument, so messages are handled on the looper
     * of the thread that built the dialog.
     */
    Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // On a successful send nothing changes; the countdown keeps the button disabled until
            // it finishes.
            case GUI_GET_MESSAGE_SUCCESS:
                break;
            case GUI_GET_MESSAGE_FAILE: // 发送短信验证码失败
                // On failure the countdown is stopped and the button restored at once, so the user
                // can request a code again without waiting out the 30 seconds.
                mMyCount.cancel();
                mMyCount = null;
                mGetMessage.setText(mWrapperActivity.getResources().getString(
                        ResourceManager.lk_sdk_get_valicode_string));
                mGetMessage.setEnabled(true);
                // Known server codes map to specific toasts; any other code, including the
                // unreachable-server code, gets the generic send-failed text.
                if (mReturnMsg == ACCOUNT_IS_EXITS) {
                    Toast.makeText(
                            mWrapperActivity,
                            mWrapperActivity.getResources().getString(
                                    ResourceManager.lk_sdk_phone_is_exist),
                            Toast.LENGTH_SHORT).show();
                } else if (mReturnMsg == MOBILE_IS_NOT_LEGAL) {
                    Toast.makeText(
                            mWrapperActivity,
                            mWrapperActivity.getResources().getString(
                                    ResourceManager.lk_sdk_phone_input_hint_string),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            mWrapperActivity,
                            mWrapperActivity.getResources().getString(
                                    ResourceManager.lk_sdk_send_message_fail),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case GUI_STOP_FAILE: // 手机注册失败处理
                // Registration failure only hides the progress bar and shows a toast, so the
                // entered values stay in place for a retry.
                mProgressBar.setVisibility(View.GONE);
                if (mReturnMsg == ACCOUNT_IS_EXITS) {
                    Toast.makeText(
                            mWrapperActivity,
                            mWrapperActivity.getResources().getString(
                                    ResourceManager.lk_sdk_account_is_exist),
                            Toast.LENGTH_SHORT).show();
                } else if (mReturnMsg == VALICODE_IS_ERROR) {
                    Toast.makeText(
                            mWrapperActivity,
                            mWrapperActivity.getResources().getString(
                                    ResourceManager.lk_sdk_verification_code_error),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            mWrapperActivity,
                            mWrapperActivity.getResources().getString(
                                    ResourceManager.lk_sdk_register_fail),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case GUI_STOP_START_DIALOG: // 手机注册成功，关闭对话框,启动登录
                mProgressBar.setVisibility(View.GONE);
                // The session is taken from the field values as they are when the message is
                // handled: the phone number is the passport name and the password is kept as
                // typed.
                UserInforApplication.getInstance().setmPassportName(
                        mPhoneNumber.getText().toString());
                UserInforApplication.getInstance().setPassword(
                        mPasswordEditText.getText().toString());
                UserInforApplication.getInstance().setLogin(true);
                DBManager dbManager = new DBManager(mWrapperActivity);
                // The history row stores the password Base64-encoded, with random-password flag 0,
                // status 1 and the current time; it is updated if it already exists and added
                // otherwise, and the database is closed on both branches.
                UserHistory userHistory = new UserHistory();
                userHistory.setUsername(mPhoneNumber.getText().toString());
                userHistory.setPassword(Base64.encodeObject(mPasswordEditText
                        .getText().toString()));
                userHistory.setIsRandomPassword(0);
                userHistory.setStatus(1);
                userHistory.setLastLoginTime(PublicToolUtil.getNowTime());

                if (dbManager.isExist(userHistory)) {
                    dbManager.updateUserHistory(userHistory);
                    dbManager.closeDB();
                } else {
                    dbManager.add(userHistory);
                    dbManager.closeDB();
                }
                // Both dialogs are dismissed before LoginingDialog is shown, so the back key
                // cannot return to the registration flow.
                if (mLastDialog != null) {
                    mLastDialog.dismiss();
                }
                PhoneRegister.this.dismiss();
                LoginingDialog dialog = new LoginingDialog(mWrapperActivity);
                dialog.show();
                break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the dialog hides the overlay; returning false leaves the event
        // unconsumed.
        if (mRegulationContainer.getVisibility() == View.VISIBLE) {
            mRegulationContainer.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay is visible every key is consumed, and back on its first press only
        // hides the overlay. Otherwise a first back press returns to the source dialog and closes
        // this one; repeated back presses and all other keys return false to default handling.
        boolean ret = true;
        if (mRegulationContainer.getVisibility() == View.VISIBLE) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && event.getRepeatCount() == 0) {
                mRegulationContainer.setVisibility(View.GONE);
            }
        } else {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && event.getRepeatCount() == 0) {
                if (mLastDialog != null) {
                    mLastDialog.show();
                }
                this.dismiss();
            } else {
                ret = false;
            }
        }
        return ret;
    }
}
