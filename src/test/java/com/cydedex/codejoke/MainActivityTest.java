/*
 * Checks that once MainActivity is set up, a Unity init call through UnityPluginInterface sends
 * onInitFinish with a SUCCESS state to the named game object. The reply is posted, so the main
 * looper is idled before the Unity log is read. Only the start of the message is matched because
 * the JSON may carry more fields.
 */
package com.cydedex.codejoke;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.taltevel.helper.UnityPluginInterface;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainActivityTest {

	@Test
	public void unityInitReachesTheGame() {
		Robolectric.buildActivity(MainActivity.class).setup();
		UnityPluginInterface.getInstance().TALTEVELInit("GameManager", "");
		shadowOf(getMainLooper()).idle();
		boolean seen = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			seen |= item.msg.startsWith("GameManager.onInitFinish {\"state\":\"SUCCESS\"");
		}
		assertTrue(seen);
	}
}
