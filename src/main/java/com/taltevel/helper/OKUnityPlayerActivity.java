/*
 * NativeActivity base that passes onPause, onResume and onDestroy to the UnityPluginInterface
 * singleton after the framework call. That singleton forwards them to PlatformState, which manages
 * the SDK floating bar.
 */
package com.taltevel.helper;

import android.app.NativeActivity;
import android.os.Bundle;

public class OKUnityPlayerActivity extends NativeActivity  {
	
	@Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UnityPluginInterface.getInstance().onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UnityPluginInterface.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityPluginInterface.getInstance().onResume();
    }
}
