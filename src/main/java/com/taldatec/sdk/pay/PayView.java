/*
 * A payment screen that lets the user pick a payment method and reports the result to one static
 * LKPayListener. The screen is built from an inflated layout. A radio group swaps one method view
 * into a container, and each method view is created lazily and then kept. Method views call back
 * through setPayStatus, which notifies the listener and can show a dialog that finishes the
 * activity. Back and close call invokeListener, so a result that was not yet reported is still
 * delivered. In portrait, a horizontal scroller slides between a left panel and the pay content,
 * and a shared scroll state decides which way the next toggle goes.
 */
package com.taldatec.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.pay.zfb.PayZFB;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.GestureView;
import com.taldatec.sdk.widget.WrapperActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

@SuppressLint("ViewConstructor")
public class PayView extends FrameLayout implements WrapperActivity.BackKeyListener {
    public static final String TAG = "lksdk/pay";
    public static int CONN_TIMEOUT = 5000;
    /**
     * Static, so one listener is shared by every PayView and stays in place until setPayStatus or
     * setPayListener replaces it.
     */
    public static LKPayListener mPayListener = null;

    public static void setPayListener(LKPayListener payListener) {
        mPayListener = payListener;
    }

    public enum PAY_STATUS {
        NOT_START, SUCCESS, FAILED, CANCEL,UNKNOWN_ERROR
    }

    private int amount = 0;
    private String product = "unknown";

    private String account = "";

    private String productDesc = "";

    private String productId = "";

    private Activity mActivity;
    private RadioGroup mPayMethods;
    private RadioButton mRadioSms;
    private FrameLayout mPayContainer;
    private Button mPayButton;
    private View mBtnBack;
    /**
     * mPayStatus and mPayStatusDesc hold the latest outcome for invokeListener. mPayStatusReported
     * stops a second callback once setPayStatus has already notified the listener.
     */
    private PAY_STATUS mPayStatus = PAY_STATUS.NOT_START;
    private String mPayStatusDesc = "";
    private boolean mPayStatusReported = false;

    /**
     * Close button: this reports any outcome not yet delivered first, and only then finishes the
     * host activity, so the listener hears a result before the screen goes away.
     */
    private View.OnClickListener mBtnBackListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackKey();
            try {
                if (null != mActivity) {
                    mActivity.finish();
                }
            } catch (Exception exp) {
            }
        }
    };

    /**
     * Shows the content for the checked method. The container is emptied first, so it always holds
     * exactly one method view.
     */
    private RadioGroup.OnCheckedChangeListener mPayMethodsListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Charge history has no pay action, so the shared confirm button and the gap above it
            // are hidden for it and shown for every other method.
            if (checkedId == ResourceManager.lk_sdk_pay_method_charge_history) {
                mPayButton.setVisibility(View.GONE);
                if (mPayContainerGapView != null) {
                    mPayContainerGapView.setVisibility(View.GONE);
                }
            } else {
                mPayButton.setVisibility(View.VISIBLE);
                if (mPayContainerGapView != null) {
                    mPayContainerGapView.setVisibility(View.VISIBLE);
                }
            }
            if (checkedId == ResourceManager.lk_sdk_pay_method_zfb) {
                mPayContainer.removeAllViews();
                // Each method view is built once, with the current product fields, and reused on
                // later switches. Values set on this PayView after that first build do not reach
                // it.
                if (mZfbView == null) {
                    mZfbView = new PayZFB(mActivity, mRate, PayView.this);
                    mZfbView.setProduct(product);
                    mZfbView.setAmount(amount);
                    mZfbView.setAccount(account);
                    mZfbView.setProductDesc(productDesc);
                    mZfbView.setProductId(productId);
                }
                mPayContainer.addView(mZfbView);
                mZfbView.setVisibility(View.VISIBLE);

                mZfbView.mountPayButton();
            } else if (checkedId == ResourceManager.lk_sdk_pay_method_czk) {
                mPayContainer.removeAllViews();
                if (mCzkView == null) {
                    mCzkView = new PayCZK(mActivity, PayView.this);
                    mCzkView.setProduct(product);
                    mCzkView.setAccount(account);
                    mCzkView.setProductId(productId);
                }
                mCzkView.setVisibility(View.VISIBLE);
                mPayContainer.addView(mCzkView);

                mCzkView.mountPayButton();
            } else if (checkedId == ResourceManager.lk_sdk_pay_method_lkczk) {
                mPayContainer.removeAllViews();
                if (mLkczkView == null) {
                    mLkczkView = new PayLKK(mActivity, PayView.this);
                    mLkczkView.setProduct(product);
                    mLkczkView.setAccount(account);
                    mLkczkView.setAmount(amount);
                    mLkczkView.setProductDesc(productDesc);
                    mLkczkView.setProductId(productId);
                }
                mPayContainer.addView(mLkczkView);
                mLkczkView.setVisibility(View.VISIBLE);

                mLkczkView.mountPayButton();
            } else if (checkedId == ResourceManager.lk_sdk_pay_method_jwk) {
                mPayContainer.removeAllViews();
                if (mJwkView == null) {
                    mJwkView = new PayJWK(mActivity);
                }
                mPayContainer.addView(mJwkView);
                mJwkView.setVisibility(View.VISIBLE);
            } else if (checkedId == ResourceManager.lk_sdk_pay_method_charge_history) {
                // Unlike the pay methods, the history view is rebuilt on every selection.
                mPayContainer.removeAllViews();
                mChargeHistoryView = new ChargeHistory(mActivity);
                mPayContainer.addView(mChargeHistoryView);
                mChargeHistoryView.setVisibility(View.VISIBLE);
            } else if (checkedId == ResourceManager.lk_sdk_pay_method_unionpay) {
                mPayContainer.removeAllViews();
                if (mUnionpayView == null) {
                    mUnionpayView = new PayUnionpay(mActivity, PayView.this);
                    mUnionpayView.setProduct(product);
                    mUnionpayView.setAmount(amount);
                    mUnionpayView.setAccount(account);
                    mUnionpayView.setProductDesc(productDesc);
                    mUnionpayView.setProductId(productId);
                }
                mPayContainer.addView(mUnionpayView);
                mUnionpayView.setVisibility(View.VISIBLE);

                mUnionpayView.mountPayButton();
            } else if (checkedId == ResourceManager.getResId(mActivity,"id","lk_sdk_pay_method_wx")) {
                mPayContainer.removeAllViews();
                if (payWX == null) {
                    payWX = new PayWX(mActivity, PayView.this);
                    payWX.setProduct(product);
                    payWX.setAmount(amount);
                    payWX.setAccount(account);
                    payWX.setProductDesc(productDesc);
                    payWX.setProductId(productId);
                }
                mPayContainer.addView(payWX);
                payWX.setVisibility(View.VISIBLE);
                payWX.mountPayButton();
            } else if(checkedId == ResourceManager.lk_sdk_pay_method_mo9){
                mPayContainer.removeAllViews();
                if (mo9View == null) {
                    mo9View = new PayMO9(mActivity,PayView.this);
                    mo9View.setProduct(product);
                    mo9View.setAccount(account);
                    mo9View.setAmount(amount);
                    mo9View.setProductDesc(productDesc);
                    mo9View.setProductId(productId);
                }
                mPayContainer.addView(mo9View);
                mo9View.setVisibility(View.VISIBLE);
                mo9View.mountPayButton();
            }
            else if(checkedId == ResourceManager.lk_sdk_pay_method_sms){
                mPayContainer.removeAllViews();
                if (smsView == null) {
                    smsView = new PaySms(mActivity,PayView.this);
                    smsView.setProduct(product);
                    smsView.setAccount(account);
                    smsView.setAmount(amount);
                    smsView.setProductId(productId);
                }
                mPayContainer.addView(smsView);
                smsView.setVisibility(View.VISIBLE);
                smsView.mountPayButton();
            }
            // After any switch in portrait, this slides back to the pay content. In landscape the
            // scroller is null, so the posted task does nothing.
            scrollToPayContent();
        }
    };

    private PayZFB mZfbView = null;

    private PayCZK mCzkView = null;

    private PayLKK mLkczkView = null;

    private PayJWK mJwkView = null;

    private PayUnionpay mUnionpayView = null;

    private PayMO9 mo9View = null;

    private PaySms smsView = null;

    private PayWX payWX = null;

    private View mChargeHistoryView = null;

    /**
     * Passed only to the PayZFB view. It stays 10 only when no extras bundle is given.
     */
    private int mRate = 10;

    private View mPayContainerGapView = null;

    private GestureView mGestureView = null;

    private View mLeftPanel = null;

    /**
     * Measured once, after the first layout. It is 0 until then, so every snap position and
     * threshold below depends on that layout pass having run.
     */
    private int mLeftPanelWidth = 0;

    private View mPayContent = null;

    private HorizontalScrollView mHorizontalScrollView = null;

    private View mPayPanelFolderBtn = null;

    /**
     * Setup runs inside the constructor, and focus is requested so that key events reach this
     * view.
     */
    public PayView(Activity activity, Bundle extras) {

        super(activity);
        mActivity = activity;
        init(extras);
        setFocusable(true);
        requestFocus();
    }

    /**
     * Called by the method views and by onActivityResult. It records the outcome, notifies the
     * listener at once for SUCCESS, FAILED and CANCEL, and can show a dialog.
     */
    public void setPayStatus(PAY_STATUS payStatus, String payStatusDesc,
                             boolean showDlg) {
        mPayStatus = payStatus;
        mPayStatusDesc = payStatusDesc;
        // NOT_START leaves the flag as it was. UNKNOWN_ERROR clears it, so a later back press
        // still reports onFailed(-2). Any other status marks the result as delivered, so
        // invokeListener stays silent.
        if (mPayStatus != PAY_STATUS.NOT_START) {
            mPayStatusReported = mPayStatus != PAY_STATUS.UNKNOWN_ERROR;
        }
        // These callbacks run on the caller's thread, and only the dialog is posted. For SUCCESS
        // the listener receives "1", not the description.
        if (mPayListener != null) {
            if (mPayStatus == PAY_STATUS.SUCCESS) {
                mPayListener.onSuccess("1");
            } else if (mPayStatus == PAY_STATUS.FAILED) {
                mPayListener.onFailed(-1);
            } else if (mPayStatus == PAY_STATUS.CANCEL) {
                mPayListener.onCancel("");
            }
        }
        // The dialog is posted to mPostHandler, so it is built on the thread that created this
        // view even when the status arrives from elsewhere.
        if (showDlg) {
            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(ResourceManager.getStringValue(mActivity, "lk_sdk_pay_notification"));
                    builder.setMessage(mPayStatusDesc);
                    builder.setInverseBackgroundForced(true);
                    builder.setNegativeButton(ResourceManager.getStringValue(mActivity, "lk_sdk_pay_confirm"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    // Confirming the dialog also ends the payment screen.
                                    mActivity.finish();
                                }
                            });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Order matters here. The layout is added first, portrait wiring needs rootView, and the
     * product fields must be read from extras before the default Alipay view copies them.
     */
    private void init(Bundle extras) {

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        Context context = mActivity;

        View rootView = inflater.inflate(ResourceManager.getResId(context, "layout", "lk_sdk_pay_main"), null);

        addView(rootView);

        //竖屏处理
        if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            initPortrait(rootView);
        }

        // Views are found by tag, not by id, except the SMS radio button.
        TextView titleTextView = (TextView) rootView.findViewWithTag("lk_sdk_center_title");
        int titleId = getResources().getIdentifier("lk_sdk_string_pay_center", "string", mActivity.getPackageName());

        titleTextView.setText(getResources().getString(titleId));
        mBtnBack = rootView.findViewWithTag("lk_sdk_center_close_btn");

        mBtnBack.setOnClickListener(mBtnBackListener);

        mPayMethods = (RadioGroup) rootView.findViewWithTag("lk_sdk_pay_methods_group");
        mPayMethods.setOnCheckedChangeListener(mPayMethodsListener);

        mPayContainer = (FrameLayout) rootView.findViewWithTag("lk_sdk_pay_container");


        mRadioSms = (RadioButton) rootView.findViewById(ResourceManager.lk_sdk_pay_method_sms);
        mRate = 10;
        // Bundle.getInt returns 0 for a missing key. So when extras exist but lack "rate", mRate
        // becomes 0, while "mount" falls back to 50.
        if (null != extras) {
            amount = extras.getInt("mount", 50);
            product = extras.getString("product");
            account = extras.getString("account");
            productDesc = extras.getString("productdesc");
            productId = extras.getString("productId");
            mRate = extras.getInt("rate");
        }
        // The Alipay view is created and shown up front as the default method. It is stored in
        // mZfbView, so the radio listener reuses this instance.
        mZfbView = new PayZFB(mActivity, mRate, this);
        mZfbView.setProduct(product);
        mZfbView.setAmount(amount);
        mZfbView.setAccount(account);
        mZfbView.setProductDesc(productDesc);
        mZfbView.setProductId(productId);

        mZfbView.mountPayButton();

        mPayContainer.addView(mZfbView);
        // This is looked up after the radio listener is attached. The listener touches mPayButton,
        // so it must not fire before this line.
        mPayButton = (Button) rootView.findViewWithTag("lk_sdk_pay_btn_confirm");
        mPayContainerGapView = rootView.findViewWithTag("lk_sdk_pay_container_gap");
    }

    /**
     * Delivers the stored outcome when setPayStatus has not already reported it. For example, a
     * status left at UNKNOWN_ERROR yields onFailed(-2).
     */
    private void invokeListener() {
        if (mPayListener != null && !mPayStatusReported) {
            switch (mPayStatus) {
                case SUCCESS:
                    mPayListener.onSuccess(mPayStatusDesc);
                    break;
                case FAILED:
                    mPayListener.onFailed(-1);
                    break;
                case UNKNOWN_ERROR:
                    mPayListener.onFailed(-2);
                    break;
                // NOT_START, meaning the user left before any result, falls here and is reported
                // as a cancel together with the stored description.
                default:
                    mPayListener.onCancel(mPayStatusDesc);
                    break;
            }
        }
    }

    /**
     * Returns false after reporting. The close button calls this same path before finishing the
     * activity.
     */
    @Override
    public boolean onBackKey() {
        invokeListener();
        return false;
    }


    // 接受活动结果，响应startActivityForResult()
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result starts as UNKNOWN_ERROR. It stays that way when data is null or when
        // pay_result is not one of success, fail or cancel (compared case-insensitively).
        PAY_STATUS payStatus = PAY_STATUS.UNKNOWN_ERROR;
        String payStatusDesc = ResourceManager.getStringValue(mActivity, "lk_sdk_union_pay_unknow_error");

        if (data != null) {
            String payResult = data.getStringExtra("pay_result");

            Log.d(TAG, "requestCode=" + requestCode);
            Log.d(TAG, "resultCode=" + resultCode);

            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    Log.d(TAG, "key is "+ key+ ", value is "+ bundle.getString(key));
                }
            }

            // A null payResult matches none of these branches, because equalsIgnoreCase returns
            // false for null.
            if ("success".equalsIgnoreCase(payResult)) {
                payStatus = PAY_STATUS.SUCCESS;
                payStatusDesc = ResourceManager.getStringValue(mActivity, "lk_sdk_union_pay_success");
            } else if ("fail".equalsIgnoreCase(payResult)) {
                payStatus = PAY_STATUS.FAILED;
                payStatusDesc = ResourceManager.getStringValue(mActivity, "lk_sdk_union_pay_fail");
            } else if ("cancel".equalsIgnoreCase(payResult)) {
                payStatus = PAY_STATUS.CANCEL;
                payStatusDesc = ResourceManager.getStringValue(mActivity, "lk_sdk_union_pay_cancel");
            }
        }
        // The dialog is always shown here, so every activity result ends with the user confirming
        // and the screen finishing.
        setPayStatus(payStatus, payStatusDesc, true);
    }

    /**
     * Portrait only. The pay content is set to the full screen width inside a horizontal scroller.
     * Scroll offset mLeftPanelWidth shows the content (SCROLL_STATE_RIGHT), and offset 0 shows the
     * left panel (SCROLL_STATE_LEFT).
     */
    private void initPortrait(View rootView) {
        mPayPanelFolderBtn = rootView.findViewWithTag("lk_sdk_pay_panel_folder_btn");
        if (mPayPanelFolderBtn != null) {
            mPayPanelFolderBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The folder button toggles the view. From the content it opens the left
                    // panel; otherwise it returns to the content.
                    if (mScrollState == SCROLL_STATE_RIGHT) {
                        scrollToLeftPanel();
                    } else {
                        scrollToPayContent();
                    }
                }
            });
        }
        mHorizontalScrollView = (HorizontalScrollView)
                rootView.findViewWithTag("lk_sdk_pay_horizontal_view");
        mHorizontalScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    //按下
                    case MotionEvent.ACTION_DOWN:
                        mScrollDownX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    //抬起
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // On release, the view snaps to one side based on how far it was dragged
                        // from the current side. With a width of 200, from the content it opens
                        // the panel when the offset is below 150; from the panel it returns to the
                        // content when the offset is above 50.
                        int offset = getHorizontalOffset();
                        if (mScrollState == SCROLL_STATE_RIGHT) {
                            if (offset < mLeftPanelWidth * 3 / 4) {
                                scrollToLeftPanel();
                            } else {
                                scrollToPayContent();
                            }
                        } else {
                            if (offset > mLeftPanelWidth / 4) {
                                scrollToPayContent();
                            } else {
                                scrollToLeftPanel();
                            }
                        }
                    default:
                        break;
                }
                return false;
            }
        });
        mGestureView = (GestureView) rootView.findViewWithTag("lk_sdk_pay_content");
        mGestureView.setGestureListener(new PayGestureListener());
        mLeftPanel = rootView.findViewWithTag("lk_sdk_pay_left_panel");
        // Runs once. It records the panel width after layout, removes itself, and starts scrolled
        // to the pay content.
        mLeftPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mLeftPanelWidth = mLeftPanel.getWidth();
                mLeftPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mHorizontalScrollView.scrollTo(mLeftPanelWidth, 0);
            }
        });
        mPayContent = rootView.findViewWithTag("lk_sdk_pay_content");
        // Making the content a full screen wide is what lets the scroller hide the left panel
        // completely at offset mLeftPanelWidth.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PublicToolUtil.getScreenWidth(mActivity), ViewGroup.LayoutParams.MATCH_PARENT);
        if (mPayContent != null) {
            mPayContent.setLayoutParams(params);
        }
    }

    private float mScrollDownX = 0;

    /**
     * This only consumes gestures on the content view. Of all the callbacks, only onFinish acts.
     */
    class PayGestureListener extends GestureView.GestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public void onMove(float offsetX, float offsetY) {
        }

        /**
         * A leftward swipe (negative offsetX) brings the pay content into view.
         */
        @Override
        public void onFinish(float offsetX, float offsetY) {
            if (offsetX < 0) {
                if (offsetX < mLeftPanelWidth / 3) {
                    scrollToPayContent();
                }
            }
        }
    }

    /**
     * Created during construction, so posted tasks run on the looper of the thread that built this
     * view.
     */
    private Handler mPostHandler = new Handler();

    /**
     * computeHorizontalScrollOffset is protected, so it is called through reflection. If the
     * lookup or the call fails, the result falls back to 0.
     */
    private int getHorizontalOffset() {
        int offset = 0;
        try {
            Method method = HorizontalScrollView.class.getDeclaredMethod("computeHorizontalScrollOffset");
            method.setAccessible(true);
            offset = (Integer) method.invoke(mHorizontalScrollView);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return offset;
    }

    /**
     * Posted so it runs after any pending layout. This updates mScrollState and the folder
     * button's selected state together with the scroll target.
     */
    private void scrollToPayContent() {
        mPostHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHorizontalScrollView != null) {
                    mHorizontalScrollView.smoothScrollTo(mLeftPanelWidth, 0);
                    mScrollState = SCROLL_STATE_RIGHT;
                    if (mPayPanelFolderBtn != null) {
                        mPayPanelFolderBtn.setSelected(false);
                    }
                }
            }
        });
    }

    /**
     * Mirror of scrollToPayContent. It scrolls to offset 0, marks the left panel as shown and
     * selects the folder button.
     */
    private void scrollToLeftPanel() {
        mPostHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHorizontalScrollView != null) {
                    mHorizontalScrollView.smoothScrollTo(0, 0);
                    mScrollState = SCROLL_STATE_LEFT;
                    if (mPayPanelFolderBtn != null) {
                        mPayPanelFolderBtn.setSelected(true);
                    }
                }
            }
        });
    }

    /**
     * Starts at SCROLL_STATE_RIGHT, which matches the initial scroll to the pay content after the
     * first layout.
     */
    private int mScrollState = 0;

    private final static int SCROLL_STATE_RIGHT = 0;

    private final static int SCROLL_STATE_LEFT = 1;
}
