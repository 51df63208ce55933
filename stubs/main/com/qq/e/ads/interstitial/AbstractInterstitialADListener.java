// Stand-in for the GDT ad SDK's com.qq.e.ads.interstitial.AbstractInterstitialADListener (outside
// code): the callbacks of an interstitial ad; receiving an ad and having none must be handled.
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {

    public abstract void onADReceive();

    public abstract void onNoAD(int errorCode);

    public void onADOpened() {
    }

    public void onADExposure() {
    }

    public void onADClosed() {
    }
}
