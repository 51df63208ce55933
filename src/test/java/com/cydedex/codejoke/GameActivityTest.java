/*
 * Runs MainActivity under Robolectric in landscape and checks what it reports under the Unity log
 * tag during the interstitial ad cycle. It also checks how application start-up reacts to the
 * isBaiduPushServer meta-data. InterstitialAD.setNoAD is static state shared by all tests, so the
 * @After method puts it back to 0 after each one. The messages helper first idles the main looper
 * so that posted messages get logged. It returns every message logged so far in the test, which is
 * why later assertions index into a growing list.
 */
package com.cydedex.codejoke;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.qq.e.ads.interstitial.InterstitialAD;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameActivityTest {

	@After
	public void adsAnswerAgain() {
		InterstitialAD.setNoAD(0);
	}

	private static List<String> messages(String tag) {
		shadowOf(getMainLooper()).idle();
		List<String> msgs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			msgs.add(item.msg.trim());
		}
		return msgs;
	}

	@Test
	public void interstitialLoadShowClose() {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		game.showGDTAds();
		// Showing before anything is cached sends no message and opens no dialog.
		assertEquals(0, messages(UnityPlayer.TAG).size());
		assertNull(ShadowDialog.getLatestDialog());
		game.cacheGDTAds();
		InterstitialAD ad = game.iad;
		assertEquals("[AdsManager.GDT_AdLoaded]", messages(UnityPlayer.TAG).toString());
		game.showGDTAds();
		assertEquals("AdsManager.GDT_AdShowed", messages(UnityPlayer.TAG).get(1));
		ShadowDialog.getLatestDialog().dismiss();
		// Dismissing the ad dialog is what produces the close message, at index 2 after the load
		// and show messages.
		assertEquals("AdsManager.AdOver", messages(UnityPlayer.TAG).get(2));
		game.cacheGDTAds();
		// Caching again reuses the same InterstitialAD instance and logs a second load.
		assertSame(ad, game.iad);
		assertEquals("AdsManager.GDT_AdLoaded", messages(UnityPlayer.TAG).get(3));
	}

	@Test
	public void noAdIsReported() {
		// With a non-zero no-ad code, loading fails and the later show adds nothing, so the
		// failure is the only message.
		InterstitialAD.setNoAD(5004);
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		game.cacheGDTAds();
		game.showGDTAds();
		assertEquals("[AdsManager.GDT_AdLoadFailed]", messages(UnityPlayer.TAG).toString());
	}

	@Test
	public void pushStartsOnlyWhenMetaDataSaysTrue() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The application was already created once during test start-up, which gives one
		// FrontiaApplication message.
		assertEquals(1, messages("FrontiaApplication").size());
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		// onCreate is run again with "TRUE", with "false" and with no key. Only the first adds a
		// FrontiaApplication message; the other two log "not BaiduPushServer", so the upper-case
		// string still counts as true.
		try {
			meta.putString("isBaiduPushServer", "TRUE");
			app.onCreate();
			meta.putString("isBaiduPushServer", "false");
			app.onCreate();
			meta.remove("isBaiduPushServer");
			app.onCreate();
		} finally {
			// The bundle is set back to a boolean true whatever happens, so the altered values end
			// with this test's calls.
			meta.putBoolean("isBaiduPushServer", true);
		}
		assertEquals(2, messages("FrontiaApplication").size());
		int notPush = 0;
		for (String msg : messages("TALTEVEL")) {
			notPush += msg.equals("not BaiduPushServer") ? 1 : 0;
		}
		assertEquals(2, notPush);
	}
}
