/*
 * Lets the signed-in user set a new password, checked against a verification code held in
 * UserInforApplication. A tap on confirm first checks the two input fields on the device. A
 * background thread then posts the passport name, the new password and the code as a UTF-8 form,
 * and reports back by sending a message to myMessageHandler. On success the handler saves the
 * password to the local user-history database, closes this dialog and the previous one, and opens
 * LoginingDialog; on failure it turns the result code left in mReturnMsg into a toast.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.Base64;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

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

public class ResetPassword extends Dialog implements View.OnClickListener {

    private WrapperActivity  mWrapperActivity;

    private ProgressBar      mProgressBar;
    /*
     * the last dialog, put it out when the current dialog is canceled
     */
    private Dialog           mLastDialog;

    private Button           mConfirm;
    private Button           mCancel;
    private EditText         mNewPassword;
    private EditText         mConfirmPassword;
    private TextView         mLkId;
    private ImageButton      mClose;

    /**
     * Message codes that the worker thread sends to myMessageHandler to choose the success or the
     * failure branch.
     */
    protected static final int   GUI_STOP_FAILE                       = 0x0106;
    protected static final int   GUI_STOP_START_DIALOG                = 0x0107;
    /**
     * Result codes compared with mReturnMsg in the failure branch; CAN_NOT_CONNECT_HOST is also
     * set here on the device for transport, status and parse failures, and it has no branch of its
     * own, so it gets the generic failure toast.
     */
    final protected int      PARAMETER_IS_NOT_LEGAL       = -100;
    final protected int      ACCOUNT_NO_EXITS             = -1406;
    final protected int      NO_BIND_PHONE                = -1307;
    final protected int      CAN_NOT_CONNECT_HOST         = -202;

    /**
     * Written by the worker thread just before it sends GUI_STOP_FAILE and read by the handler; it
     * means something only for that message.
     */
    private int              mReturnMsg                   = 0;

    /**
     * The activity must be a WrapperActivity, or the cast throws ClassCastException.
     */
    public ResetPassword(Activity activity, Dialog dialog) {
        super(activity, ResourceManager.lk_sdk_dialog_style);
        mLastDialog = dialog;
        mWrapperActivity = (WrapperActivity) activity;

    }

    /**
     * Leaves mLastDialog null, so cancel, close and Back only dismiss this dialog.
     */
    public ResetPassword(Context context) {
        super(context, ResourceManager.lk_sdk_dialog_style);
        mWrapperActivity = (WrapperActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws because content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(ResourceManager.lk_sdk_modify_password_dialog2_xml, null);
        // The layout width depends on the stored screen orientation, not on the current
        // configuration.
        if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            this.setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else {
            this.setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        // Views are found by tag, and onClick compares the same tag strings, so a tag renamed in
        // the layout must also be changed in both places.
        mCancel = (Button) view.findViewWithTag("lk_sdk_modify_password2_cancel");
        mConfirm = (Button) view.findViewWithTag("lk_sdk_modify_password2_confrim_button");
        mLkId = (TextView) view.findViewWithTag("lk_sdk_modify_password2_lkid");
        mNewPassword = (EditText) view.findViewWithTag("lk_sdk_modify_password2_newpassword");
        mConfirmPassword = (EditText) view.findViewWithTag("lk_sdk_modify_password2_confirm_password");
        mProgressBar = (ProgressBar) view.findViewWithTag("lk_sdk_modify_password_progressBar");
        mClose = (ImageButton) view.findViewWithTag("lk_sdk_modify_password_close2");

        // INVISIBLE keeps the bar's space in the layout until a request starts; the handler later
        // sets it to GONE.
        mProgressBar.setVisibility(View.INVISIBLE);

        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mClose.setOnClickListener(this);

        mLkId.setText(UserInforApplication.getInstance().getmPassportName());

    }

    @Override
    public void onClick(View v) {
        // Cancel shows the previous dialog before dismissing, and close does it the other way
        // round; both paths end in the same state.
        if (v.getTag().equals("lk_sdk_modify_password2_cancel")) {
            if (mLastDialog != null)
                mLastDialog.show();
            this.dismiss();
        } else if (v.getTag().equals("lk_sdk_modify_password_close2")) {
            this.dismiss();
            if (mLastDialog != null)
                mLastDialog.show();
        } else if (v.getTag().equals("lk_sdk_modify_password2_confrim_button")) {
            // Checks run in this order: empty field, mismatch, length under 6, no network, then a
            // space or Chinese text in the new password. The first failure shows a toast and
            // returns without a request. For example, "abc12" typed into both fields passes the
            // first two checks and fails the length check.
            if (mNewPassword.getText().toString().equals("") || mConfirmPassword.getText().toString().equals("")) {
                Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_hint_string), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // 判断两个输入框是不是相同
            if (!(mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString()))) {
                Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_unsame), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // 判断密码的长度是不是不少于6位
            if ((mNewPassword.getText().toString().length() < 6)) {
                Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_limit), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {

                Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // 判断用户输入是否包含空格或汉字
            if (mNewPassword.getText().toString().contains(" ") || PublicToolUtil.isChinese(mNewPassword.getText().toString())) {
                Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_username_input_illegal), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // The request runs off the UI thread because Android forbids network calls on the main
            // thread; the result reaches the UI only through myMessageHandler.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String url = "";
                        // Boolean.valueOf is true only for "true", ignoring case, so a missing or
                        // other metadata value selects the second endpoint.
                        if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mWrapperActivity, "LK_Test"))) {
                            url = "http://203.0.113.53:16888/phoneModifyUserPWD";
                        } else {
                            url = "http://sdkapi.service.example/phoneModifyUserPWD";
                        }
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(url);
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("passportName", UserInforApplication.getInstance().getmPassportName().toString()));
                        // The confirm field is sent as newPW; validation has already made it equal
                        // to the new-password field.
                        params.add(new BasicNameValuePair("newPW", mConfirmPassword.getText().toString()));
                        // The verification code is taken from getmMessage, so it must be stored
                        // there before this dialog is used.
                        params.add(new BasicNameValuePair("phoneValiCode", UserInforApplication.getInstance().getmMessage()));
                        HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
                        httpPost.setEntity(entity);
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        // Only status 200 reads the body; any other status is reported as
                        // CAN_NOT_CONNECT_HOST.
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            String bodyString = EntityUtils.toString(httpResponse.getEntity());
                            // The body is URL-decoded before it is parsed as JSON.
                            bodyString = URLDecoder.decode(bodyString, "utf-8");
                            Log.i("lk_sdk", "reset password:" + bodyString);
                            // An empty body or an empty JSON object counts as a connection
                            // failure, not as a server result code.
                            if (TextUtils.isEmpty(bodyString) || bodyString.equals("{}")) {
                                mReturnMsg = CAN_NOT_CONNECT_HOST;
                                Message message = new Message();
                                message.what = GUI_STOP_FAILE;
                                myMessageHandler.sendMessage(message);
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(bodyString);

                            // resultCode 104 means success. When resultCode is missing, optInt
                            // gives 0, so control goes to the else branch. There optString gives
                            // "", Integer.valueOf throws NumberFormatException, and the catch sets
                            // CAN_NOT_CONNECT_HOST. A body of {"resultCode":"-1406"} instead
                            // stores -1406 and leads to the missing-account toast.
                            if (jsonObject.optInt("resultCode") == 104) {
                                // The password and the login flag are set here, on the worker
                                // thread, before the handler runs.
                                UserInforApplication.getInstance().setPassword(mConfirmPassword.getText().toString());
                                UserInforApplication.getInstance().setLogin(true);

                                Message message = new Message();
                                message.what = GUI_STOP_START_DIALOG;
                                myMessageHandler.sendMessage(message);

                            } else {
                                mReturnMsg = Integer.valueOf(jsonObject.optString("resultCode"));
                                Message message = new Message();
                                message.what = GUI_STOP_FAILE;
                                myMessageHandler.sendMessage(message);
                            }
                        } else {
                            mReturnMsg = CAN_NOT_CONNECT_HOST;
                            Message message = new Message();
                            message.what = GUI_STOP_FAILE;
                            myMessageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        mReturnMsg = CAN_NOT_CONNECT_HOST;
                        Message message = new Message();
                        message.what = GUI_STOP_FAILE;
                        myMessageHandler.sendMessage(message);
                    }
                }
            }).start();

            // Runs on the UI thread right after the thread starts; both handler branches hide the
            // bar again.
            mProgressBar.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back without key repeat brings back the previous dialog and dismisses this one, and the
        // event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mLastDialog != null)
                mLastDialog.show();
            this.dismiss();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that built the dialog,
     * which lets it touch views and show dialogs.
     */
    Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            case GUI_STOP_START_DIALOG:

                // Saves the account and its new password, encoded with Base64.encodeObject, to the
                // user history; an existing entry is updated, otherwise a new one is added.
                DBManager dbManager = new DBManager(mWrapperActivity);
                UserHistory userHistory = new UserHistory();
                userHistory.setUsername(UserInforApplication.getInstance().getmPassportName());
                userHistory.setPassword(Base64.encodeObject(mConfirmPassword.getText().toString()));
                userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
                userHistory.setStatus(1);
                userHistory.setIsRandomPassword(1);
                if (dbManager.isExist(userHistory)) {
                    dbManager.updateUserHistory(userHistory);
                } else {
                    dbManager.add(userHistory);
                }

                // The database is closed before the UI changes, so this DBManager is not used
                // again.
                dbManager.closeDB();
                UserInforApplication.getInstance().setPassword(mConfirmPassword.getText().toString());
                mProgressBar.setVisibility(View.GONE);


                // The previous dialog is dismissed, not shown, because the flow has finished and
                // LoginingDialog takes over.
                if (mLastDialog != null)
                    mLastDialog.dismiss();
                ResetPassword.this.dismiss();

                LoginingDialog  loginningDialog = new LoginingDialog(mWrapperActivity);
                loginningDialog.show();

                break;
            case GUI_STOP_FAILE:
                mProgressBar.setVisibility(View.GONE);
                // Maps the result code to a message. For example, -1307 gives the unbound-phone
                // toast, and codes without a branch, such as CAN_NOT_CONNECT_HOST, give the
                // generic failure toast.
                if (mReturnMsg == PARAMETER_IS_NOT_LEGAL) {
                    Toast.makeText(mWrapperActivity,
                            mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_illegal_hint),
                            Toast.LENGTH_SHORT).show();
                } else if (mReturnMsg == ACCOUNT_NO_EXITS) {
                    Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_no_exist), Toast.LENGTH_SHORT)
                            .show();
                } else if (mReturnMsg == NO_BIND_PHONE) {
                    Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_no_bind), Toast.LENGTH_SHORT)
                            .show();
                } else if (mReturnMsg == -1308 || mReturnMsg == -1303) {
                    Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_verification_code_error), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_modify_password_fail), Toast.LENGTH_SHORT)
                            .show();
                }

                break;
            default:
                break;
            }
        }
    };
}
