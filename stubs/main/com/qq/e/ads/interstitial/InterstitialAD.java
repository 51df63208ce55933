// Stand-in for the GDT ad SDK's com.qq.e.ads.interstitial.InterstitialAD (outside code): loadAD
// answers on the main thread with onADReceive, or with onNoAD(code) while a test has called
// setNoAD(code); show puts up a plain placeholder dialog for a received ad and reports it opened
// and exposed, then closed when the dialog is dismissed.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAD {
    private static final String TAG = "InterstitialAD";
    private static int sNoAdCode = 0;

    private final Activity mActivity;
    private final String mAppId;
    private final String mPosId;
    private AbstractInterstitialADListener mListener;
    private boolean mReceived;

    /** Makes the next loads answer onNoAD(code); 0 makes them receive an ad again. */
    public static void setNoAD(int code) {
        sNoAdCode = code;
    }

    public InterstitialAD(Activity activity, String appId, String posId) {
        mActivity = activity;
        mAppId = appId;
        mPosId = posId;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        Log.i(TAG, "load ad " + mAppId + "/" + mPosId);
        final int noAdCode = sNoAdCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                mReceived = noAdCode == 0;
                if (mListener == null) {
                    return;
                }
                if (mReceived) {
                    mListener.onADReceive();
                } else {
                    mListener.onNoAD(noAdCode);
                }
            }
        });
    }

    public void show() {
        if (!mReceived) {
            Log.i(TAG, "no ad to show");
            return;
        }
        mReceived = false;
        new AlertDialog.Builder(mActivity)
                .setMessage("Ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (mListener != null) {
                            mListener.onADClosed();
                        }
                    }
                })
                .show();
        if (mListener != null) {
            mListener.onADOpened();
            mListener.onADExposure();
        }
    }
}
