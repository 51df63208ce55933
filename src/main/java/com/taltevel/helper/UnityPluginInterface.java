/*
 * Unity-side plugin that answers UnityBaseInterface calls by driving PlatformState. Each outcome
 * goes back to the named Unity game object through the on...Finish helpers with a State value.
 * onInit must run first: it captures UnityPlayer.currentActivity and registers the init listener
 * that also carries later logout and account-switch events. OKUnityPlayerActivity sends lifecycle
 * calls here through the shared instance.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.UnityBaseInterface;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityPluginInterface extends UnityBaseInterface {

    /**
     * Set by onInit and passed to login, logout and exit; pay and the user center use
     * UnityPlayer.currentActivity instead.
     */
    private Activity mActivity=null;
    private static UnityPluginInterface mInterface = null;

    /**
     * Created on the first call and reused, so lifecycle forwarding and Unity calls share one
     * instance and its mActivity.
     */
    public static UnityPluginInterface getInstance() {
        if (mInterface == null) {
            mInterface = new UnityPluginInterface();
        }
        return mInterface;
    }

    /**
     * Each SDK outcome becomes one onLoginFinish call for gameObj. Failure and cancel send an
     * empty payload; success sends the Result.Login string.
     */
    @Override
    public void TALTEVELLogin(final String gameObj, String openID) {
        PlatformState.getInstance().login(mActivity, new Listener.LoginListener() {
            @Override
            public void onloginFailed(int code) {
                onLoginFinish(State.FAILED, gameObj, "");
            }

            @Override
            public void onLoginSuccess(String loginResult) {
                onLoginFinish(State.SUCCESS, gameObj, loginResult);
            }

            @Override
            public void onLoginCancel() {
                onLoginFinish(State.CANCEL, gameObj, "");
            }
        });
    }

    @Override
    public void TALTEVELLogout(final String gameObj, String openID) {
        // Only onLogoutSuccess is overridden, and PlatformState calls it right after the SDK
        // logout, so gameObj always gets SUCCESS.
        PlatformState.getInstance().logout(mActivity, new Listener.LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                onLogoutFinish(State.SUCCESS, gameObj, "");
            }
        });
    }

    @Override
    public void TALTEVELPay(final String gameObj, String price, String custormInfo, final String productName, String productId, String json) {
         /*需要根据渠道参数modify*/
        try {
            String desc = "";
            // productDesc is optional. A null or empty json skips parsing, and invalid JSON lands
            // in the catch, which reports FAILED to gameObj.
            if (!TextUtils.isEmpty(json)) {
                desc = new JSONObject(json).optString("productDesc");
            }
            PlatformState.getInstance().pay(UnityPlayer.currentActivity, price, productName, custormInfo, desc, productId, new Listener.PayListener() {
                @Override
                public void onPaySuccess(String payResult) {
                    // PlatformState always passes "" here, so Unity gets an empty success payload.
                    onPayFinish(State.SUCCESS, gameObj, payResult);
                }

                @Override
                public void onPayFailed() {
                    onPayFinish(State.FAILED, gameObj, "");
                }

                @Override
                public void onPayCancel() {
                    onPayFinish(State.CANCEL, gameObj, "");
                }
            }, json);
        } catch (Exception e) {
            e.printStackTrace();
            onPayFinish(State.FAILED, gameObj, "");
        }
    }

    @Override
    public void TALTEVELExit(final String gameObj) {
        // The SDK's quit success becomes SUCCESS and its failure becomes CANCEL, so Unity can tell
        // leaving from staying.
        PlatformState.getInstance().exit(mActivity, new Listener.ExitListener() {
            @Override
            public void onExitSuccess() {
                onExitFinish(State.SUCCESS, gameObj, "");
            }

            @Override
            public void onExitCancel() {
                onExitFinish(State.CANCEL, gameObj, "");
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        PlatformState.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        PlatformState.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlatformState.getInstance().onDestory();
    }

    @Override
    public void TALTEVELUserCenter(String url) {
        super.TALTEVELUserCenter(url);
        PlatformState.getInstance().userCenter(UnityPlayer.currentActivity);
    }

    /**
     * Must run before login, logout and exit because it sets mActivity, which PlatformState keeps
     * for every later call.
     */
    @Override
    protected void onInit(final String gameObj, String openID) {
        mActivity = UnityPlayer.currentActivity;
        PlatformState.getInstance().init(mActivity, new Listener.InitListener() {
            @Override
            public void onSwitchAccountSuccess(String loginResult) {
                onSwitchAccountFinish(State.SUCCESS, gameObj, loginResult);
            }

            @Override
            public void onSwitchAccountFailed(int code) {
                onSwitchAccountFinish(State.FAILED, gameObj, "");
            }

            // Logouts raised through the init listener are reported like explicit ones, with
            // SUCCESS and no payload.
            @Override
            public void onLogoutSuccess() {
                onLogoutFinish(State.SUCCESS, gameObj, "");
            }

            @Override
            public void onInitSuccess(String initResult) {
                onInitFinish(State.SUCCESS, gameObj, initResult);
            }

            @Override
            public void onInitFailed() {
                onInitFinish(State.FAILED, gameObj, "");
            }
        });
    }
}
