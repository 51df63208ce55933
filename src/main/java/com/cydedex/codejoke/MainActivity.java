/*
 * Unity activity that loads and shows one interstitial ad and reports its events to the Unity
 * object AdsManager through UnityPlayer.UnitySendMessage. cacheGDTAds must run before showGDTAds
 * has anything to show, and both post to the UI thread, so the shared iad field is only touched
 * there.
 */
package com.cydedex.codejoke;

import android.os.Bundle;
import android.util.Log;

import com.taltevel.helper.OKUnityPlayerActivity;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends OKUnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	/**
	 * Created by the first cacheGDTAds call and reused after that; it stays null until then, so
	 * showGDTAds does nothing before the first cache.
	 */
	InterstitialAD iad = null;
    public void showGDTAds()
    {
    	runOnUiThread(new Runnable(){
			public void run()
			{
				if (iad != null)
            	{
            		iad.show();
            	}   
			}
		});
    }

    public void cacheGDTAds(){ 
    	
    		runOnUiThread(new Runnable(){
    		
    			public void run()
    			{
    				// The ad and its listener are built on the first call only; later calls skip
    				// straight to loadAD and reload the same instance.
    				if (iad == null)
    		        {
    		            iad = new InterstitialAD(MainActivity.this, Constants.APPID, Constants.InterteristalPosID);
    		            iad.setADListener(new AbstractInterstitialADListener()
    		            	{
    						@Override
    						public void onNoAD(int errorCode) {
    							//Failed
    							Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + errorCode);
    							// Unity is told only that loading failed; the error code goes to
    							// the log.
    							UnityPlayer.UnitySendMessage("AdsManager", "GDT_AdLoadFailed", "");
    						}
    						@Override
    						public void onADReceive()
    						{
    							//Loaded
    				            UnityPlayer.UnitySendMessage("AdsManager", "GDT_AdLoaded", "");
    						}
    						@Override
    						public void onADClosed(){
    							Log.i("AD_DEMO", "InterstitialAd Closed");
    				            UnityPlayer.UnitySendMessage("AdsManager", "AdOver", "");
    						}
    						@Override
    						public void onADOpened() {
    							Log.i("AD_DEMO", "InterstitialAd Opened");
    				            UnityPlayer.UnitySendMessage("AdsManager", "GDT_AdShowed", "");
    						}
    						@Override
    						public void onADExposure() {
    				            Log.i("AD_DEMO", "InterstitialAd Exposure");
    						}
    		            });          
    		        }
    		        iad.loadAD();
    			}});    
    }
}
