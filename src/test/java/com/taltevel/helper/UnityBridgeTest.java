/*
 * Drives the plugin interface the Unity game calls, end to end under Robolectric, against the
 * in-process PlatformServer. Before each test a fresh game activity is built, after which init is
 * called. Each test then calls one TALTEVEL* entry point and works the SDK's screens by clicking
 * views found by tag. It reads the reply Unity would get from the log lines the UnityPlayer stub
 * writes, through await. The server is one static instance for the whole class and is reset before
 * each test. The SDK is logged out before each test and its floating bar is hidden after each.
 */
package com.taltevel.helper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.codejoke.MainActivity;
import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.platform.LoginDialog;
import com.taldatec.sdk.platform.center.UserCenterActivity;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taltevel.helper.utils.User;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import platformstub.PlatformServer;

/** The game is landscape (LK_Orientation), as its activity is on a device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class UnityBridgeTest {
	/**
	 * Started once in startServer; start() hands back the same instance on later calls, so only
	 * reset() separates one test's accounts and orders from the next.
	 */
	static PlatformServer server;
	private ActivityController<MainActivity> game;
	private final UnityPluginInterface unity = UnityPluginInterface.getInstance();

	@BeforeClass
	public static void startServer() {
		server = PlatformServer.start();
	}

	@Before
	public void setUp() {
		// Clears the accounts, codes and orders left by the previous test before anything talks to
		// the server.
		server.reset();
		// Logs the SDK out before the game is built, so a session from the previous test does not
		// carry over.
		LKSdkPlatform.getInstance().logout(null, null);
		// setup() takes the activity through create, start and resume, so init below runs against
		// a resumed game.
		game = Robolectric.buildActivity(MainActivity.class).setup();
		// "GM" is the game object name; await looks only for messages that begin with "GM.".
		unity.TALTEVELInit("GM", "");
		// Runs whatever init posted to the main looper before the test body starts.
		shadowOf(getMainLooper()).idle();
	}

	/** Takes the floating bar off the screen, so no window of this test is left for the next. */
	@After
	public void hideBar() {
		LKSdkPlatform.getInstance().hideFloatingBar();
		shadowOf(getMainLooper()).idle();
	}

	/** The last message sent to GM.method in that state, parsed, waiting up to 10 s for it. */
	static JSONObject await(String method, String state) throws Exception {
		// Each round moves the main looper's clock on by 50 ms so delayed posts run, then sleeps
		// 50 ms of real time so work on other threads can finish, such as the server's HTTP
		// handlers.
		for (int i = 0; i < 100; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			JSONObject found = null;
			// The whole log is scanned again each round, so the latest matching message wins.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
				if (item.msg.startsWith("GM." + method + " ")) {
					// Skips "GM." (3 characters), the method name and one space. For example, in
					// "GM.onLoginFinish {...}" the name has 13 characters, so the JSON starts at
					// index 17.
					JSONObject json = new JSONObject(item.msg.substring(method.length() + 4));
					// A matching message with another state leaves an earlier match in place
					// rather than clearing it.
					found = json.getString("state").equals(state) ? json : found;
				}
			}
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + method + " " + state);
	}

	static WrapperActivity open(Activity from, int code) {
		// This removes the intent from the queue. Robolectric starts nothing by itself, so the
		// activity is built from the intent on the next line.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing extra reads as 0, so it fails the comparison instead of passing.
		assertEquals(code, intent.getIntExtra("function_code", 0));
		return Robolectric.buildActivity(WrapperActivity.class, intent).setup().get();
	}

	static View view(Dialog dialog, String tag) {
		// Gives null if no view has the tag, so a caller's performClick then throws.
		return dialog.getWindow().getDecorView().findViewWithTag(tag);
	}

	/** A new device gets the quick login screen first; its register link leads to the login dialog. */
	static Dialog loginScreen(Activity from) {
		open(from, 65538);
		// The dialog that the wrapper activity put up while it was being set up.
		return ShadowDialog.getLatestDialog();
	}

	static void signIn(Dialog quick, String name, String password) {
		// quick must be the quick login dialog; its register link is what opens the login dialog
		// checked below.
		view(quick, "lk_sdk_quick_login_register").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LoginDialog);
		((TextView) view(dialog, "lk_sdk_login_dialog_userid_edittext")).setText(name);
		((TextView) view(dialog, "lk_sdk_login_dialog_password_edittext")).setText(password);
		// The sign-in result arrives later, so callers await it.
		view(dialog, "lk_sdk_login_dialog_login_button").performClick();
	}

	/** Each text of the view is dark, as it shows on the light dialogAct style. */
	static void assertDarkText(View v) {
		if (v instanceof TextView) {
			// Luminance runs from 0 (black) to 1 (white), so any text colour at 0.5 or above
			// fails.
			assertTrue(Color.luminance(((TextView) v).getCurrentTextColor()) < 0.5f);
		}
		// Views that are not groups fail the loop condition at once and have no children to visit.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			assertDarkText(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Unity's login call, signed in as alice; the message that reaches Unity. */
	JSONObject logIn() throws Exception {
		// The account has to exist on the server before the dialog submits it.
		server.addAccount("alice", "secret1");
		unity.TALTEVELLogin("GM", "");
		signIn(loginScreen(game.get()), "alice", "secret1");
		return await("onLoginFinish", "SUCCESS");
	}

	@Test
	public void initWithEmptyAppKeyFails() throws Exception {
		Bundle meta = shadowOf(game.get().getPackageManager())
				.getInternalMutablePackageInfo(game.get().getPackageName()).applicationInfo.metaData;
		String key = meta.getString("TALDATEC_APPKEY");
		try {
			meta.putString("TALDATEC_APPKEY", "");
			unity.TALTEVELInit("GM", "");
			await("onInitFinish", "FAILED");
		} finally {
			// Puts the key back even when await throws, so the change does not outlive this test.
			meta.putString("TALDATEC_APPKEY", key);
		}
	}

	@Test
	public void loginReachesUnity() throws Exception {
		unity.TALTEVELLogin("GM", "");
		// The first login is closed unanswered and must report CANCEL; logIn below then shows that
		// a later login still succeeds.
		view(loginScreen(game.get()), "lk_sdk_quick_login_close").performClick();
		await("onLoginFinish", "CANCEL");
		// The message's result field is itself a JSON string, so it is parsed a second time.
		JSONObject result = new JSONObject(logIn().getString("result"));
		assertEquals("alice", result.getString("username"));
		// The uid must equal the token the server issued at userLogin for this account.
		assertEquals(server.account("alice").token, result.getString("uid"));
	}

	@Test
	public void payOpensPayScreenAndCloseCancels() throws Exception {
		// Set before paying; the pay screen shows User.userId as the player account, as checked
		// below.
		User.serverId = "3";
		User.userId = "1001";
		unity.TALTEVELPay("GM", "6", "info", "Gems", "p1", "{\"goodsNum\":\"10\",\"productDesc\":\"d\"}");
		// peek leaves the intent queued, so open can still take it.
		Intent intent = shadowOf(game.get()).peekNextStartedActivity();
		assertEquals("Gems", intent.getStringExtra("product"));
		// goodsNum from the extra JSON joined to the product name: "10" + "Gems".
		assertEquals("10Gems", intent.getStringExtra("productdesc"));
		WrapperActivity pay = open(game.get(), 65540);
		View content = pay.findViewById(android.R.id.content);
		assertEquals("6", ((TextView) content.findViewWithTag("lk_sdk_pay_amount")).getText().toString());
		assertEquals("1001", ((TextView) content.findViewWithTag("lk_sdk_pay_player_account")).getText().toString());
		// Closing the pay screen must report CANCEL to Unity and finish the activity.
		content.findViewWithTag("lk_sdk_center_close_btn").performClick();
		await("onPayFinish", "CANCEL");
		assertTrue(pay.isFinishing());
	}

	@Test
	public void payWithAmountNotWholeFails() throws Exception {
		// The same kind of call as the test above, with "6.00" as the amount, must end in FAILED.
		unity.TALTEVELPay("GM", "6.00", "info", "Gems", "p1", "{\"goodsNum\":\"10\"}");
		await("onPayFinish", "FAILED");
	}

	@Test
	public void exitCancelShowsBarAgainAndConfirm() throws Exception {
		// Logs in first so the floating bar is showing before exit is asked for.
		logIn();
		unity.TALTEVELExit("GM");
		assertFalse(LKSdkPlatform.getInstance().floatingBarIsShowing());
		assertDarkText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Cancelling must report CANCEL and bring the bar back. A second exit is then confirmed
		// and must report SUCCESS.
		view(ShadowDialog.getLatestDialog(), "lk_sdk_quit_cancel").performClick();
		await("onExitFinish", "CANCEL");
		assertTrue(LKSdkPlatform.getInstance().floatingBarIsShowing());
		unity.TALTEVELExit("GM");
		view(ShadowDialog.getLatestDialog(), "lk_sdk_quit_confirm").performClick();
		await("onExitFinish", "SUCCESS");
	}

	@Test
	public void userCenterAndLogout() throws Exception {
		logIn();
		unity.TALTEVELUserCenter("");
		// This takes the intent off the queue, and the user centre is then built from it by hand.
		Intent intent = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(UserCenterActivity.class, intent).setup();
		unity.TALTEVELLogout("GM", "");
		await("onLogoutFinish", "SUCCESS");
		// After the logout reaches Unity, the SDK's own login state must be cleared too.
		assertFalse(UserInforApplication.getInstance().isLogin());
	}

	@Test
	public void pauseAndResumeHideAndShowFloatingBar() throws Exception {
		logIn();
		assertTrue(LKSdkPlatform.getInstance().floatingBarIsShowing());
		// The controller drives the activity's pause and resume, and the bar must follow them.
		game.pause();
		assertFalse(LKSdkPlatform.getInstance().floatingBarIsShowing());
		game.resume();
		assertTrue(LKSdkPlatform.getInstance().floatingBarIsShowing());
	}
}
