/*
 * Abstract entry point for Unity games, where each call carries the name of a game object instead
 * of a listener. Subclasses do the work and then call the matching protected finish method. That
 * method wraps the state and payload in JSON and sends it through UnityPlayer.UnitySendMessage to
 * the method of the same name on that object. Init logs before delegating to onInit, and the user
 * center and lifecycle hooks only log or do nothing unless overridden.
 */
package com.taltevel.helper.base;

import com.taltevel.helper.State;
import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity entry point. Unity calls the TALTEVEL methods; each result goes back to the game object
 * gameObj as a Unity message named after the helper (onInitFinish, onLoginFinish, ...) carrying
 * {"state":"SUCCESS|FAILED|CANCEL","result":payload}.
 */
public abstract class UnityBaseInterface {

    public void TALTEVELInit(String gameObj, String openID) {
        Logger.i("TALTEVELInit:" + gameObj);
        onInit(gameObj, openID);
    }

    protected abstract void onInit(String gameObj, String openID);

    public abstract void TALTEVELLogin(String gameObj, String openID);

    public abstract void TALTEVELLogout(String gameObj, String openID);

    public abstract void TALTEVELPay(String gameObj, String price, String custormInfo, String productName, String productId, String json);

    public abstract void TALTEVELExit(String gameObj);

    public void TALTEVELUserCenter(String url) {
        Logger.i("TALTEVELUserCenter:" + url);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Each finish method only fixes the Unity method name, so the game object must define a method
     * with exactly that name.
     */
    protected void onInitFinish(State state, String gameObj, String payload) {
        sendResult(gameObj, "onInitFinish", state, payload);
    }

    protected void onLoginFinish(State state, String gameObj, String payload) {
        sendResult(gameObj, "onLoginFinish", state, payload);
    }

    protected void onLogoutFinish(State state, String gameObj, String payload) {
        sendResult(gameObj, "onLogoutFinish", state, payload);
    }

    protected void onPayFinish(State state, String gameObj, String payload) {
        sendResult(gameObj, "onPayFinish", state, payload);
    }

    protected void onExitFinish(State state, String gameObj, String payload) {
        sendResult(gameObj, "onExitFinish", state, payload);
    }

    protected void onSwitchAccountFinish(State state, String gameObj, String payload) {
        sendResult(gameObj, "onSwitchAccountFinish", state, payload);
    }

    private void sendResult(String gameObj, String method, State state, String payload) {
        JSONObject json = new JSONObject();
        try {
            json.put("state", state.name());
            // The payload is stored as a string, so a JSON payload arrives escaped inside
            // "result". A null payload removes the key, leaving only "state".
            json.put("result", payload);
        } catch (JSONException e) {
            // With constant keys these puts do not throw; if one did, the message would still be
            // sent with whatever had been added.
            e.printStackTrace();
        }
        // For example, SUCCESS with payload "ok" sends {"state":"SUCCESS","result":"ok"}.
        UnityPlayer.UnitySendMessage(gameObj, method, json.toString());
    }
}
