/*
 * Singleton bridge between the game's Listener callbacks and LKSdkPlatform. init keeps the
 * activity, reads app id, key and orientation from manifest meta-data, starts the SDK and
 * registers a logout listener. login, pay, userCenter, logout and exit then post to the UI thread
 * through that stored activity and turn SDK callbacks into Listener calls. They ignore their own
 * activity argument, so init must run first. onPause, onResume and onDestory drive the SDK
 * floating bar from the host lifecycle.
 */
package com.taltevel.channel;

import android.app.Activity;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LKInitListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.listener.LKQuitListener;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.util.ResourceManager;
import com.taltevel.helper.Listener;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.Result;
import com.taltevel.helper.utils.User;

import org.json.JSONObject;

public class PlatformState {
    private static final PlatformState _instance = new PlatformState();
    /**
     * Set only by init and used by every later operation for runOnUiThread and as the SDK context;
     * it is null before init, so calling any of them earlier throws NullPointerException.
     */
    private Activity maActivity;
    private Listener.InitListener mInitListener;

    public static PlatformState getInstance() {
        return _instance;
    }

    public void init(Activity mainActivity, final Listener.InitListener listener) {
        Logger.i("lk_sdk_init");
        maActivity = mainActivity;
        mInitListener = listener;
        // All SDK setup runs on the UI thread, so init returns before it finishes and the outcome
        // arrives later through the listener.
        maActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ResourceManager.init(maActivity);
                // The three keys must be declared as meta-data; of these values, only the
                // orientation is null-checked below.
                String lkAppId = Helper.getMeteDataByKey(maActivity, "TALDATEC_APPID");
                String lkAppKey = Helper.getMeteDataByKey(maActivity, "TALDATEC_APPKEY");
                String lkAppOrientation = Helper.getMeteDataByKey(maActivity, "LK_Orientation");

                Logger.i("lk app id:" + lkAppId);
                Logger.i("lk orientation:" + lkAppOrientation);
                LKSdkPlatform.getInstance().init(
                        maActivity,
                        lkAppId,
                        lkAppKey,
                        "",
                        new LKInitListener() {
                            @Override
                            public void onSuccess(String msg) {
                                Logger.i("lk_sdk_init_finish");
                                if (listener != null) {
                                    // Reports init to the game as a Result.Init with a user center
                                    // and without a custom logout dialog, serialized by toString.
                                    Result.Init init = new Result.Init(false, false);
                                    init.setHasUserCenter(true);
                                    //是否自定义注销弹出界面
                                    init.setHasLogoutUI(false);
                                    String initResult = init.toString();
                                    Logger.i("lk sdk init success:" + initResult);
                                    listener.onInitSuccess(initResult);
                                }
                            }

                            @Override
                            public void onFailed(int code) {
                                Logger.i("lk skd init failed:" + code);
                                if (listener != null) {
                                    listener.onInitFailed();
                                }
                            }
                        });
                // Maps the orientation string case-insensitively: "portrait" gives 1, "sensor"
                // gives 2, and anything else or null gives 0.
                int orientation = 0;
                if (lkAppOrientation != null) {
                    if (lkAppOrientation.equalsIgnoreCase("portrait")) {
                        orientation = 1;
                    } else if (lkAppOrientation.equalsIgnoreCase("sensor")) {
                        orientation = 2;
                    }
                }
                // The modulo folds the three values into 0 or 1: portrait stays 1, while sensor (2
                // % 2) and the default both become 0.
                LKSdkPlatform.getInstance().setScreenOrientation((orientation) % 2);
                // Both outcomes of an SDK logout reach the init listener as onLogoutSuccess.
                LKSdkPlatform.getInstance().setLogoutListener(new LkLogoutListener() {
                    @Override
                    public void onSuccess(String msg) {
                        Logger.i("lk sdk logout success!");
                        if (listener != null) {
                            listener.onLogoutSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // 注销失败
                        if (listener != null) {
                            listener.onLogoutSuccess();
                        }
                    }
                });
            }
        });

    }

    /**
     * Uses the stored maActivity instead of activity, so init must have run. listener is called
     * without a null check, so it must be non-null.
     */
    public void login(Activity activity, final Listener.LoginListener listener) {
        maActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LKSdkPlatform.getInstance().login(maActivity, new LKLoginListener() {
                    @Override
                    public void onSuccess(String msg) {
                        try {
                            // The SDK's success message is split on ':' with the uid first and the
                            // name second, so "1001:alice" gives uid "1001" and username "alice".
                            // A message with no ':' throws ArrayIndexOutOfBoundsException, and the
                            // catch turns that into onloginFailed(-1).
                            String username = msg.split(":")[1];
                            String uid = msg.split(":")[0];
                            String loginResult = new Result.Login(username, uid).toString();
                            listener.onLoginSuccess(loginResult);
                        } catch (Exception e) {
                            listener.onloginFailed(-1);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // An SDK code of -1 means the user cancelled. Every other code is passed
                        // on as a failure, always with -1 instead of the SDK code.
                        if (code == -1) {
                            // 取消登录
                            listener.onLoginCancel();
                        } else {
                            // 登录失败
                            listener.onloginFailed(-1);
                        }
                    }
                });
            }
        });
    }


    /**
     * Opens the SDK user center on the UI thread, using the stored activity and ignoring activity.
     */
    public void userCenter(Activity activity) {
        maActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LKSdkPlatform.getInstance().userCenter(maActivity);
            }
        });
    }

    /**
     * Logs every argument, then hands the order to the SDK. productDesc is only logged; the SDK
     * gets the caller's customInfo, ext's goodsNum and the shared User ids instead.
     */
    public void pay(Activity activity, String amount, final String productName, final String customInfo, String productDesc, final String productId, final Listener.PayListener listener, final String ext) {
        maActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.i("lk_sdk_pay_amount:" + amount);
                Logger.i("lk_sdk_productName:" + productName);
                Logger.i("lk_sdk_customInfo:" + customInfo);
                Logger.i("lk_sdk_productDesc:" + productDesc);
                Logger.i("lk_sdk_productId:" + productId);
                Logger.i("ext:"+ext);

                try {
                    // ext must be a JSON object. If ext is null or not valid JSON, or amount is
                    // not an integer (for example "6.00"), this throws, and the catch below
                    // reports a pay failure.
                    JSONObject jsonObject = new JSONObject(ext);
                    // Prefixes the product name with ext's goodsNum, so {"goodsNum":"10"} and
                    // "Gems" give "10Gems". If the key is missing, optString returns "" and only
                    // the name remains.
                    String productNum = jsonObject.optString("goodsNum") + productName;
                    // Builds serverId:android:userId from the shared User fields as they are at
                    // pay time; server 3 and user 42 give "3:android:42".
                    String sdkCustomInfo = User.serverId + ":android:" + User.userId;
                    LKSdkPlatform.getInstance().pay(
                            maActivity,
                            Integer.parseInt(amount),
                            productName,
                            sdkCustomInfo,
                            productNum,
                            customInfo,
                            new LKPayListener() {
                                @Override
                                public void onSuccess(String msg) {
                                    if (listener != null) {
                                        // Success carries an empty result string, not the SDK
                                        // message.
                                        listener.onPaySuccess("");
                                    }
                                }

                                @Override
                                public void onFailed(int code) {
                                    if (listener != null) {
                                        listener.onPayFailed();
                                    }
                                }

                                @Override
                                public void onCancel(String msg) {
                                    if (listener != null) {
                                        listener.onPayCancel();
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onPayFailed();
                    }
                }
            }
        });

    }

    /**
     * The SDK logout gets no listener, so the game is told of success right after the call
     * returns, whatever the SDK does.
     */
    public void logout(Activity activity, final Listener.LogoutListener listener) {
        maActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LKSdkPlatform.getInstance().logout(maActivity, null);
                if (listener != null) {
                    listener.onLogoutSuccess();
                }
            }
        });
    }

    public void exit(Activity activity, final Listener.ExitListener listener) {
        maActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onSuccess means the player chose to leave and maps to onExitSuccess; onFailed
                // maps to onExitCancel.
                LKSdkPlatform.getInstance().quit(maActivity, new LKQuitListener() {
                    @Override
                    public void onSuccess(String msg) {
                        Logger.i("lk sdk leave platform!");
                        if (listener != null) {
                            listener.onExitSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        if (listener != null) {
                            listener.onExitCancel();
                        }
                    }
                });
            }
        });

    }


    public void onPause() {
        Logger.i("onpause");
        // The bar is hidden only when it is showing, and onResume shows it only when it is hidden,
        // so repeated lifecycle calls never toggle it twice.
        if (LKSdkPlatform.getInstance().floatingBarIsShowing()) {
            Logger.i("onpause:执行隐藏");
            LKSdkPlatform.getInstance().hideFloatingBar();
        }
    }

    public void onResume() {
        Logger.i("onresume");
        if (!LKSdkPlatform.getInstance().floatingBarIsShowing()) {
            Logger.i("onresume:执行显示");
            LKSdkPlatform.getInstance().showFloatingBar();
        }
    }

    public void onDestory() {
        Logger.i("ondestory");
        // Reached from the host's onDestroy path; it removes the bar without checking whether it
        // is showing.
        LKSdkPlatform.getInstance().destroyFloatingBar();
    }

}
