/*
 * Drives LKSdkPlatform.login and switchAccount against PlatformServer. Each test checks the
 * listener result, the local user_history store and the pictures saved for quick-play accounts.
 * Every test starts through startGame with a reset server and cleared SDK flags. shown builds the
 * screen that login starts, and the dialog helpers always act on the topmost showing dialog. State
 * is kept in static fields so FindPasswordTest can reuse the set-up and helpers through a static
 * import.
 */
package com.taldatec.sdk.platform;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.Base64;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import platformstub.PlatformServer;

/** Sign-in from LKSdkPlatform.login against the platform stand-in; helpers shared by the other sign-in tests. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Set as the device's ANDROID_ID; accounts whose mac equals it count as this device's accounts
	 * in the switch-account test.
	 */
	static final String DEVICE = "a1b2c3d4e5f60718";
	static final String USER = "lk_sdk_login_dialog_userid_edittext", PASS = "lk_sdk_login_dialog_password_edittext",
			LOGIN = "lk_sdk_login_dialog_login_button", LIST = "lk_sdk_login_dialog_userlist_listview";
	static PlatformServer server;
	static Activity game;
	/**
	 * The last listener result: the token string on success, "failed " plus the code on failure,
	 * and null while waiting.
	 */
	static String got;
	static LKLoginListener listener = new LKLoginListener() {
		public void onSuccess(String s) { got = s; }
		public void onFailed(int c) { got = "failed " + c; }
	};

	/** The game starts on a device and initialises the SDK as it does. */
	@Before
	public void startGame() {
		server = PlatformServer.start();
		server.reset();
		got = null;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		// External storage is marked mounted so quick-play pictures can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// UserInforApplication is a singleton that outlives a test, so its login and logout flags
		// are cleared each time.
		UserInforApplication.getInstance().setLogin(false);
		UserInforApplication.getInstance().setLogout(false);
		LKSdkPlatform.getInstance().init(game, "1001", "key1001", "", null);
	}

	static void notFirstRun() {
		// Setting isFirst to 2 makes login open LoginDialog; without it, a first run opens
		// QuickLoginDialog, as quickPlayOnFirstRun shows.
		game.getSharedPreferences("lk_sdk_configuration", 0).edit().putInt("isFirst", 2).commit();
	}

	/** The game calls login; the screen it starts is shown. */
	static WrapperActivity login() {
		LKSdkPlatform.getInstance().login(game, listener);
		return shown();
	}

	static WrapperActivity shown() {
		return Robolectric.buildActivity(WrapperActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** The dialog on screen: the last one shown that still shows. */
	static Dialog top() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		int i = shown.size() - 1;
		// Dismissed dialogs stay in the shown list, so the search walks back to the last one still
		// showing; index 0 is returned even if it no longer shows.
		while (i > 0 && !shown.get(i).isShowing()) {
			i--;
		}
		return shown.get(i);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T v(String tag) {
		return (T) top().getWindow().getDecorView().findViewWithTag(tag);
	}

	static void type(String tag, String text) {
		((TextView) v(tag)).setText(text);
	}

	static void click(String tag) {
		// performClick returns true only when a click listener ran, so a tag with no handler fails
		// here.
		assertTrue(v(tag).performClick());
	}

	static String text(String tag) {
		return ((TextView) v(tag)).getText().toString();
	}

	static String str(String name) {
		return ResourceManager.getStringValue(game, name);
	}

	/**
	 * The same wait as PayTestBase.waitFor: up to 200 rounds of 50 ms real sleep and 50 ms of
	 * main-looper time, failing the test when the condition never holds.
	 */
	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	static void awaitToast(String name) throws Exception {
		await(() -> str(name).equals(ShadowToast.getTextOfLatestToast()));
	}

	static String token(String name) {
		// The expected login result: the server's token for the account, a colon, then the name.
		return server.account(name).token + ":" + name;
	}

	/** ScreenShot saved one non-empty picture of the account whose name starts so. */
	static void assertPicture(String prefix) {
		// listFiles returns null when the folder is missing, which fails the test with a
		// NullPointerException.
		File[] pics = new File(Environment.getExternalStorageDirectory(), "DCIM/gamesdk").listFiles((d, n) -> n.startsWith(prefix));
		assertTrue(pics.length == 1 && pics[0].length() > 0);
	}

	/** A file stands where the account pictures go, so none can be saved. */
	static void blockPictures() throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// A plain file named gamesdk takes the path of the picture folder, so the folder cannot be
		// created.
		assertTrue((dcim.isDirectory() || dcim.mkdirs()) && new File(dcim, "gamesdk").createNewFile());
	}

	/** The saved password of an account in user_history, null when the account is not saved. */
	static String saved(String name) {
		DBManager db = new DBManager(game);
		String pw = null;
		for (UserBean u : db.queryUserBean()) {
			// Every row is checked, and a later row for the same name overrides an earlier one.
			pw = u.getUsername().equals(name) ? u.getPassword() : pw;
		}
		db.closeDB();
		return pw;
	}

	@Test
	public void accountLogin() throws Exception {
		server.addAccount("player1", "secret1");
		notFirstRun();
		WrapperActivity screen = login();
		assertTrue(top() instanceof LoginDialog);
		type(USER, "player1");
		type(PASS, "secret1");
		click(LOGIN);
		await(() -> got != null);
		assertEquals(token("player1"), got);
		assertNotNull(saved("player1"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loginRefusalsAndClose() throws Exception {
		server.addAccount("player1", "secret1");
		notFirstRun();
		login();
		Dialog form = top();
		click(LOGIN);
		// Empty fields are refused before any request, so the toast is read at once without
		// waiting.
		assertEquals(str("lk_sdk_account_password_no_null"), ShadowToast.getTextOfLatestToast());
		assertSame(form, top());
		type(USER, "player1");
		type(PASS, "wrong12");
		click(LOGIN);
		awaitToast("lk_sdk_account_password_not_match");
		assertSame(form, top());
		assertTrue(form.isShowing());
		type(USER, "nobody1");
		click(LOGIN);
		awaitToast("lk_sdk_account_no_exist");
		assertNull(got);
		click("lk_sdk_modify_login_close");
		// Closing the dialog is reported to the listener as failure -1.
		assertEquals("failed -1", got);
	}

	@Test
	public void rememberPasswordAndAccountList() throws Exception {
		server.addAccount("player1", "secret1");
		server.addAccount("player2", "secret2");
		notFirstRun();
		login();
		type(USER, "player1");
		type(PASS, "secret1");
		click(LOGIN);
		await(() -> got != null);
		// The first login saves the password Base64-encoded; decodeToObject gives back secret1.
		assertEquals("secret1", Base64.decodeToObject(saved("player1")));
		LKSdkPlatform.getInstance().logout(game, null);
		login();
		// This click turns remembering off, so player2 is saved with an empty password.
		click("lk_sdk_remeber_password_set");
		type(USER, "player2");
		type(PASS, "secret2");
		click(LOGIN);
		await(() -> got.endsWith(":player2"));
		assertEquals("", saved("player2"));
		LKSdkPlatform.getInstance().logout(game, null);
		login();
		click("lk_sdk_login_dialog_userlist_imagebutton");
		ListView list = v(LIST);
		assertEquals(2, list.getCount());
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			// Picking a row fills the name, and fills the password field only for the account
			// saved with a password.
			list.performItemClick(null, i, i);
			names.add(text(USER));
			assertEquals(text(USER).equals("player1") ? "secret1" : "", text(PASS));
		}
		assertEquals(Set.of("player1", "player2"), names);
	}

	@Test
	public void autoLoginWithSavedAccount() throws Exception {
		server.addAccount("player1", "secret1");
		// Passing init a JSON with a saved name and password makes the next login sign in at once.
		LKSdkPlatform.getInstance().init(game, "1001", "key1001", "{\"userName\":\"player1\",\"password\":\"secret1\"}", null);
		WrapperActivity screen = login();
		// The started screen carries the function code of this path, and no LoginDialog is ever
		// shown.
		assertEquals(65542, screen.getIntent().getIntExtra("function_code", 0));
		await(() -> got != null);
		assertEquals(token("player1"), got);
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoginDialog));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void quickPlayOnFirstRun() throws Exception {
		WrapperActivity screen = login();
		assertTrue(top() instanceof QuickLoginDialog);
		click("lk_sdk_quick_login_join");
		await(() -> got != null);
		// The quick-play account's name and password are kept in preferences, and the password
		// matches the one the server holds.
		String name = BaseHelper.getPreference(game, "lk_quick_login_username");
		assertEquals(token(name), got);
		assertEquals(server.account(name).password, BaseHelper.getPreference(game, "lk_quick_login_password"));
		assertNotNull(saved(name));
		assertTrue(screen.isFinishing());
		// The saved picture's name begins with the quick-play account prefix.
		assertPicture("一键体验账户_");
	}

	@Test
	public void quickPlayPictureNotSaved() throws Exception {
		blockPictures();
		login();
		click("lk_sdk_quick_login_join");
		await(() -> got != null);
		// With the folder blocked, the error hint is toasted and the success hint never is, yet
		// login still completes.
		assertTrue(ShadowToast.showedToast(str("lk_sdk_save_account_dialog_error_hint")));
		assertFalse(ShadowToast.showedToast(str("lk_sdk_save_account_dialog_hint")));
	}

	@Test
	public void switchAccountListsThisDevicesAccounts() throws Exception {
		server.addAccount("old111", "secret1").mac = DEVICE;
		server.addAccount("old222", "secret2").mac = DEVICE;
		server.addAccount("other1", "secret3").mac = "elsewhere";
		// init runs again after the accounts exist, so this device's accounts are fetched and
		// saved locally.
		LKSdkPlatform.getInstance().init(game, "1001", "key1001", "", null);
		await(() -> saved("old111") != null && saved("old222") != null);
		notFirstRun();
		LKSdkPlatform.getInstance().switchAccount(game, listener);
		shown();
		assertTrue(top() instanceof LoginDialog);
		click("lk_sdk_login_dialog_userlist_imagebutton");
		assertEquals(2, ((ListView) v(LIST)).getCount());
		// The account bound to another device is neither listed nor saved.
		assertNull(saved("other1"));
	}
}
