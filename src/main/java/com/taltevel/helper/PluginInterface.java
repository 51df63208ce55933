/*
 * Activity-side plugin that routes each BaseInterface request to the PlatformState singleton and
 * passes the caller's listener straight through. Pay first pulls productDesc out of its JSON. In
 * the lifecycle and user-center calls, the base behaviour runs before the PlatformState one.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.BaseInterface;

import org.json.JSONObject;

public class PluginInterface extends BaseInterface {


    @Override
    protected void onInit(Activity activity, String openID, Listener.InitListener listener) {
        // openID is not used. PlatformState keeps the activity and listener, and it needs them
        // before login, pay or exit.
        PlatformState.getInstance().init(activity, listener);
    }

    @Override
    public void TALTEVELLogin(Activity activity, String json, Listener.LoginListener listener) {

        PlatformState.getInstance().login(activity, listener);

    }

    @Override
    public void TALTEVELLogout(Activity activity, String json, Listener.LogoutListener listener) {

        PlatformState.getInstance().logout(activity, listener);
    }

    @Override
    public void TALTEVELExit(Activity activity, Listener.ExitListener listener) {
        PlatformState.getInstance().exit(activity, listener);
    }

    /**
     * productDesc is read from json; null or empty json leaves it empty. The whole json is also
     * passed as ext, where goodsNum is read. Invalid JSON throws before pay starts, and the
     * listener hears a pay failure.
     */
    @Override
    public void TALTEVELPay(Activity activity, String price, String custormInfo, String productName, String productId, String json, Listener.PayListener listener) {
         /*需要根据渠道参数modify*/
        try {
            String desc = "";
            // A null or empty json skips parsing and leaves desc as "", but json is still passed
            // on as ext.
            if (!TextUtils.isEmpty(json)) {
                desc = new JSONObject(json).optString("productDesc");
            }
            PlatformState.getInstance().pay(activity, price, productName, custormInfo, desc, productId, listener, json);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onPayFailed();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // In each lifecycle method the base call runs first, and PlatformState then shows, hides
        // or destroys the floating bar.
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
    public void TALTEVELUserCenter(Activity activity, String userCenterUrl) {
        super.TALTEVELUserCenter(activity, userCenterUrl);
        // The base user center runs first, then the SDK one.
        PlatformState.getInstance().userCenter(activity);
    }

}
