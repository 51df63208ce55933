/*
 * Tests the user center screen and its entry points, and holds the static helpers that
 * CenterPagesTest and FloatingBarTest import. login() resets and seeds the stub server, builds a
 * plain game activity, then runs init and login. It leaves server, game and token in static fields
 * for later calls. start() claims the next activity the application started and builds it, so
 * every SDK call that opens a screen needs a matching start() in the same order. waitFor() polls a
 * condition while advancing the main looper, covering the SDK's background network work.
 */
package com.taldatec.sdk.platform.center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.platform.DownLoadProgressDialog;
import com.taldatec.sdk.ui.SplashPage;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import platformstub.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class UserCenterTest {
	/**
	 * The one account seeded on every login; tests compare shown and stored values with these.
	 */
	public static final String NAME = "tester", PW = "secret1";
	/**
	 * Static state shared with other test classes; each login() overwrites all of it, so a test
	 * only sees values from its own login.
	 */
	public static PlatformServer server;
	public static Activity game;
	public static String token;

	/** A landscape game's init with a saved account, then login, which signs in through LoginingDialog. */
	public static Activity login() throws Exception {
		return login(0);
	}

	/** The game (0 landscape, 1 portrait) sets its orientation after init, as PlatformState does. */
	public static Activity login(int orientation) throws Exception {
		// The server is reset and reseeded on every login, so accounts, codes or passwords changed
		// by an earlier test do not carry over.
		server = PlatformServer.start();
		server.reset();
		server.addAccount(NAME, PW);
		// Clears toasts and the shared login and logout flags left by the previous test; otherwise
		// login could start from a stale signed-in state.
		ShadowToast.reset();
		UserInforApplication.getInstance().setLogin(false);
		UserInforApplication.getInstance().setLogout(false);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The init config carries the seeded account as JSON, so the login that follows can sign
		// in with it without typed input.
		LKSdkPlatform.getInstance().init(game, "10001", "key", "{\"userName\":\"" + NAME + "\",\"password\":\"" + PW + "\"}", null);
		LKSdkPlatform.getInstance().setScreenOrientation(orientation);
		token = null;
		LKSdkPlatform.getInstance().login(game, new LKLoginListener() {
			public void onSuccess(String t) { token = t; }
			public void onFailed(int code) {}
		});
		// Robolectric only records started activities, so the WrapperActivity that login opens has
		// to be built here for the sign-in to proceed. The token then arrives asynchronously.
		start(WrapperActivity.class);
		waitFor(() -> token != null);
		return game;
	}

	public static <T extends Activity> T start(Class<T> cls) throws Exception {
		// A one-element array lets the lambda hand the intent out, since lambdas may only capture
		// effectively final locals.
		Intent[] i = { null };
		// Taking the next started activity also removes it from the queue. An unexpected screen
		// started in between therefore fails the class-name check instead of being skipped.
		waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), i[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, i[0]).setup().get();
	}

	/**
	 * Checks once, then up to 200 more times. Each round sleeps 50 ms of real time for background
	 * threads and advances the main looper 50 ms so posted callbacks run. That gives about 10 s
	 * before the assertion fails.
	 */
	public static void waitFor(Callable<Boolean> c) throws Exception {
		boolean ok = c.call();
		for (int i = 0; i < 200 && !ok; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			ok = c.call();
		}
		assertTrue(ok);
	}

	/**
	 * Depth-first by tag: the root first, then each child in order, returning the first match or
	 * null. Tags are compared through toString, and only ViewGroups are descended into.
	 */
	public static View find(View root, String tag) {
		if (root.getTag() != null && tag.equals(root.getTag().toString())) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), tag);
			if (v != null) return v;
		}
		return null;
	}

	public static View find(Activity a, String tag) {
		return find(a.getWindow().getDecorView(), tag);
	}

	public static View find(Dialog d, String tag) {
		return find(d.getWindow().getDecorView(), tag);
	}

	public static String str(String name) {
		// Needs game to be set. An unknown name resolves to id 0, which getString rejects with an
		// exception.
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}

	static String text(Activity a, String tag) {
		return text(a.getWindow().getDecorView(), tag);
	}

	static String text(View v, String tag) {
		// A missing tag fails with a NullPointerException and a view that is not a TextView with a
		// ClassCastException, so a wrong tag fails the test here.
		return ((TextView) find(v, tag)).getText().toString();
	}

	public static void click(Activity a, String tag) {
		find(a, tag).performClick();
	}

	@Test
	public void userCenterOpensOnSettingsAndSwitchesTabs() throws Exception {
		// Before any login, userCenter only toasts the login prompt and starts no activity from
		// the game.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UserInforApplication.getInstance().setLogin(false);
		LKSdkPlatform.getInstance().userCenter(game);
		assertEquals(str("lk_sdk_please_login"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());

		login();
		LKSdkPlatform.getInstance().userCenter(game);
		UserCenterActivity uc = start(UserCenterActivity.class);
		assertEquals(NAME, text(uc, "lk_sdk_center_passport"));
		assertEquals(str("lk_sdk_index"), text(uc, "lk_sdk_center_title"));
		View forum = find(uc, "FORUM");
		forum.performClick();
		assertEquals(str("lk_sdk_string_forum"), text(uc, "lk_sdk_center_title"));
		assertEquals(View.VISIBLE, find(uc, "lk_sdk_webview_content").getVisibility());
		// After layout, the web view's top must lie at or below the forum tab's bottom, so the tab
		// bar is not covered. For example, a tab at y 40 with height 60 needs the web view at y
		// 100 or lower.
		ShadowLooper.idleMainLooper();
		int[] tab = new int[2], web = new int[2];
		forum.getLocationInWindow(tab);
		find(uc, "lk_sdk_webview_content").getLocationInWindow(web);
		assertTrue(forum.getHeight() > 0 && web[1] >= tab[1] + forum.getHeight());
		find(uc, "BOUTIQUE").performClick();
		assertEquals(str("lk_sdk_string_boutique_title"), text(uc, "lk_sdk_center_title"));
		find(uc, "USER_SETTING").performClick();
		assertEquals(str("lk_sdk_index"), text(uc, "lk_sdk_center_title"));
		assertTrue(find(uc, "lk_sdk_center_passport").isShown());
	}

	@Test
	public void logoutAsksFirst() throws Exception {
		login();
		final String[] out = { null };
		LKSdkPlatform.getInstance().setLogoutListener(new LkLogoutListener() {
			public void onSuccess(String s) { out[0] = s; }
			public void onFailed(int code) {}
		});
		LKSdkPlatform.getInstance().userCenter(game);
		UserCenterActivity uc = start(UserCenterActivity.class);
		find(uc, "lk_sdk_center_tab_logout").performClick();
		// Declining keeps the login and does not call the listener. Confirming logs out, reports
		// "1" and finishes the screen.
		find(ShadowDialog.getLatestDialog(), "lk_sdk_dialog_logout_no").performClick();
		assertTrue(UserInforApplication.getInstance().isLogin());
		assertNull(out[0]);
		find(uc, "lk_sdk_center_tab_logout").performClick();
		find(ShadowDialog.getLatestDialog(), "lk_sdk_dialog_logout_yes").performClick();
		assertFalse(UserInforApplication.getInstance().isLogin());
		assertEquals("1", out[0]);
		assertTrue(uc.isFinishing());
	}

	@Test
	public void forumLoadsConfiguredUrlAndBackStepsBack() throws Exception {
		login();
		LKSdkPlatform.getInstance().forum(game);
		UserCenterActivity uc = start(UserCenterActivity.class);
		assertEquals(str("lk_sdk_string_forum"), text(uc, "lk_sdk_center_title"));
		WebView web = (WebView) find(uc, "lk_sdk_webview_content");
		String url = PublicToolUtil.getPropertiesURL(game, "center.forum.url");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Two history entries give the web view a page to return to, so the back key is consumed
		// and goBack runs exactly once.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory(url + "/topic");
		assertTrue(web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void forumOpenedDirectlyLeadsToSettings() throws Exception {
		login();
		LKSdkPlatform.getInstance().forum(game);
		UserCenterActivity uc = start(UserCenterActivity.class);
		// Closing the forum that was opened directly falls back to the settings page. Switching to
		// the forum and back must then leave the settings tab selected.
		click(uc, "lk_sdk_webview_close_btn");
		assertEquals(str("lk_sdk_index"), text(uc, "lk_sdk_center_title"));
		click(uc, "FORUM");
		click(uc, "USER_SETTING");
		assertEquals(str("lk_sdk_index"), text(uc, "lk_sdk_center_title"));
		assertTrue(find(uc, "USER_SETTING").isSelected());
	}

	/** The forum page closes the user center through the bridge, as its script calls Unity.call("exit"). */
	@Test
	public void forumPageClosesTheScreen() throws Exception {
		login();
		LKSdkPlatform.getInstance().forum(game);
		UserCenterActivity uc = start(UserCenterActivity.class);
		// The page reaches Java through the object registered under "Unity". It is called by
		// reflection with "exit", as the page script would call it.
		Object bridge = shadowOf((WebView) find(uc, "lk_sdk_webview_content")).getJavascriptInterface("Unity");
		bridge.getClass().getMethod("call", String.class).invoke(bridge, "exit");
		assertTrue(uc.isFinishing());
	}

	@Test
	public void gamesLandscape() throws Exception {
		login();
		UserCenterActivity uc = games();
		// In landscape the boutique list's first child is a row that holds the two game items; in
		// portrait it is a ListView instead.
		ViewGroup row = (ViewGroup) ((ViewGroup) find(uc, "lk_sdk_boutique_list")).getChildAt(0);
		waitFor(() -> row.getChildCount() == 2);
		open(uc, row.getChildAt(0));
		click(uc, "lk_sdk_boutique_detail_install_btn");
		// Confirming the install prompt downloads the game. The result must be a view intent for
		// an APK whose file bytes equal the server's "game1" file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] i = { null };
		waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, i[0].getAction());
		assertEquals("application/vnd.android.package-archive", i[0].getType());
		assertArrayEquals(server.file("game1"), Files.readAllBytes(new File(i[0].getData().getPath()).toPath()));
	}

	/** The network drops after the list has loaded: the download dialog closes and says so. */
	@Test
	public void failedDownloadIsReported() throws Exception {
		login();
		UserCenterActivity uc = games();
		ViewGroup row = (ViewGroup) ((ViewGroup) find(uc, "lk_sdk_boutique_list")).getChildAt(0);
		waitFor(() -> row.getChildCount() == 2);
		// The server is stopped only after the list has loaded, so only the download fails. The
		// finally block restarts it for later tests.
		PlatformServer.stop();
		try {
			find(row.getChildAt(0), "lk_sdk_game_install").performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Lets the posted work run so that the download dialog is the latest dialog before it
			// is checked.
			ShadowLooper.idleMainLooper();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d instanceof DownLoadProgressDialog);
			waitFor(() -> str("lk_sdk_down_fail").equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(d.isShowing());
		} finally {
			server = PlatformServer.start();
		}
	}

	@Test
	@Config(qualifiers = "port")
	public void gamesPortrait() throws Exception {
		// Orientation 1 is portrait, matching this test's port qualifier.
		login(1);
		UserCenterActivity uc = games();
		ListView list = (ListView) ((ViewGroup) find(uc, "lk_sdk_boutique_list")).getChildAt(0);
		waitFor(() -> list.getChildCount() == 2);
		open(uc, list.getChildAt(0));
	}

	/**
	 * Opens the user center and switches to the boutique tab; the game list then loads
	 * asynchronously.
	 */
	private UserCenterActivity games() throws Exception {
		LKSdkPlatform.getInstance().userCenter(game);
		UserCenterActivity uc = start(UserCenterActivity.class);
		click(uc, "BOUTIQUE");
		return uc;
	}

	/** The item shows the game with its picture and opens its detail page. */
	private void open(UserCenterActivity uc, View item) throws Exception {
		assertEquals("方块冒险", text(item, "lk_sdk_game_name"));
		// The logo is fetched separately from the list, so it is polled until a drawable is set.
		waitFor(() -> ((ImageView) find(item, "lk_sdk_game_logo")).getDrawable() != null);
		item.performClick();
		assertEquals("方块冒险", text(uc, "lk_sdk_boutique_game"));
	}

	@Test
	public void serviceOpensOnlineGm() throws Exception {
		login();
		LKSdkPlatform.getInstance().service(game);
		// service shows its choices in a dialog from WrapperActivity; the online GM choice opens
		// LkCenterMainActivity with showActivity "gmOnline".
		start(WrapperActivity.class);
		find(ShadowDialog.getLatestDialog(), "lk_sdk_online_gm").performClick();
		assertEquals("gmOnline", start(LkCenterMainActivity.class).getIntent().getStringExtra("showActivity"));
	}

	/** A game that ships property.cfg with splash=true: its assets are the shipped ones with that line changed. */
	public static class SplashGame extends Activity {
		/**
		 * Built on the first getAssets call and reused afterwards.
		 */
		AssetManager assets;

		@Override
		public AssetManager getAssets() {
			try {
				if (assets == null) {
					// Reads the shipped property.cfg and writes a one-entry zip holding a copy
					// with "splash=false" replaced. A fresh AssetManager then points at that zip,
					// so the game sees only this property.cfg. If the text is absent, the copy is
					// unchanged, and the temp file is deleted when the JVM exits.
					String cfg = new String(super.getAssets().open("property.cfg").readAllBytes(), "UTF-8");
					File apk = File.createTempFile("splash", ".apk");
					apk.deleteOnExit();
					try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
						z.putNextEntry(new ZipEntry("assets/property.cfg"));
						z.write(cfg.replace("splash=false", "splash=true").getBytes("UTF-8"));
					}
					assets = new AssetManager();
					assets.addAssetPath(apk.getPath());
				}
				return assets;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void splashShowsForTwoSeconds() throws Exception {
		game = Robolectric.buildActivity(SplashGame.class).setup().get();
		LKSdkPlatform.getInstance().init(game, "10001", "key", "", null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SplashPage && d.isShowing());
		// The splash must still show at 1900 ms and be gone by 2000 ms, which pins its duration
		// between the two.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertTrue(d.isShowing());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertFalse(d.isShowing());
	}
}
