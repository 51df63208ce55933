/*
 * Drives the PluginInterface entry points the way an engine plugin would, and checks that init and
 * login results come back as JSON through its listener callbacks. Callbacks append tagged strings
 * to calls, and await polls that list while advancing the main looper. The stub server and the
 * sign-in helpers come from UnityBridgeTest; this class starts that test's static server once.
 */
package com.taltevel.helper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.taldatec.sdk.LKSdkPlatform;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import platformstub.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PluginBridgeTest {
	/**
	 * Each entry is a callback tag followed by its payload, such as "login " plus the JSON.
	 */
	private final List<String> calls = new ArrayList<String>();

	@BeforeClass
	public static void startServer() {
		UnityBridgeTest.server = PlatformServer.start();
	}

	@After
	public void hideBar() {
		// A fresh UnityBridgeTest instance serves only to reach its hideBar method after each
		// test.
		new UnityBridgeTest().hideBar();
	}

	/**
	 * Up to 100 rounds of 50 ms of looper time plus 50 ms of sleep, about 5 s of real time. It
	 * returns the text after the first entry that starts with prefix, so passing "init " strips
	 * the tag and its space.
	 */
	private String await(String prefix) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			for (String call : calls) {
				if (call.startsWith(prefix)) {
					return call.substring(prefix.length());
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + prefix + " in " + calls);
	}

	@Test
	public void initAndLoginThroughListeners() throws Exception {
		UnityBridgeTest.server.reset();
		// Logs out first, so the login below has to go through the sign-in screen instead of
		// finding an existing session.
		LKSdkPlatform.getInstance().logout(null, null);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PluginInterface plugin = new PluginInterface();
		plugin.TALTEVELInit(game, "", new Listener.InitListener() {
			public void onInitSuccess(String initResult) {
				calls.add("init " + initResult);
			}

			public void onInitFailed() {
				calls.add("init failed");
			}

			public void onLogoutSuccess() {
			}

			public void onSwitchAccountSuccess(String loginResult) {
			}

			public void onSwitchAccountFailed(int code) {
			}
		});
		// The init payload must parse as JSON and report hasUserCenter as true.
		assertTrue(new JSONObject(await("init ")).getBoolean("hasUserCenter"));

		UnityBridgeTest.server.addAccount("bobby", "secret2");
		plugin.TALTEVELLogin(game, "", new Listener.LoginListener() {
			public void onLoginSuccess(String loginResult) {
				calls.add("login " + loginResult);
			}

			public void onloginFailed(int code) {
				calls.add("failed " + code);
			}

			public void onLoginCancel() {
				calls.add("cancel");
			}
		});
		// Signs in on the login screen with the account just seeded. The payload's uid must be the
		// token the server issued for that account.
		UnityBridgeTest.signIn(UnityBridgeTest.loginScreen(game), "bobby", "secret2");
		JSONObject result = new JSONObject(await("login "));
		assertEquals("bobby", result.getString("username"));
		assertEquals(UnityBridgeTest.server.account("bobby").token, result.getString("uid"));
	}
}
