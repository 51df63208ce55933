/*
 * Abstract entry point for plain Java games, where each call takes an Activity and a listener from
 * Listener. Init works as a template: the public method logs, then delegates to onInit, which
 * subclasses implement. Login, logout, pay and exit are left entirely to subclasses. The
 * user-center call and the lifecycle hooks only log or do nothing unless overridden.
 */
package com.taltevel.helper.base;

import android.app.Activity;

import com.taltevel.helper.Listener;
import com.taltevel.helper.utils.Logger;

/**
 * Entry point for plain Java games: the same calls as UnityBaseInterface, with an Activity and a
 * Listener that receives the result.
 */
public abstract class BaseInterface {

    public void TALTEVELInit(Activity activity, String openID, Listener.InitListener listener) {
        Logger.i("TALTEVELInit");
        onInit(activity, openID, listener);
    }

    /**
     * Subclasses override this rather than the public init method, so the log line is always kept.
     */
    protected abstract void onInit(Activity activity, String openID, Listener.InitListener listener);

    public abstract void TALTEVELLogin(Activity activity, String json, Listener.LoginListener listener);

    public abstract void TALTEVELLogout(Activity activity, String json, Listener.LogoutListener listener);

    public abstract void TALTEVELPay(Activity activity, String price, String custormInfo, String productName, String productId, String json, Listener.PayListener listener);

    public abstract void TALTEVELExit(Activity activity, Listener.ExitListener listener);

    public void TALTEVELUserCenter(Activity activity, String userCenterUrl) {
        Logger.i("TALTEVELUserCenter:" + userCenterUrl);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
