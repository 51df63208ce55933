/*
 * Shared set-up for the pay tests. Each test gets a fresh PlatformServer with one account and a
 * plain game activity. The SDK is initialised and logged in through the login dialog, and helpers
 * drive the pay screen by view tag. Listener calls are recorded in calls as strings such as
 * success:1 or failed:-1; the login step empties the list so tests see only pay results. waitFor
 * lets real time pass and runs the main looper, so background SDK work can finish.
 */
package com.taldatec.sdk.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.widget.WrapperActivity;
import com.unionpay.uppay.PayActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import platformstub.PlatformServer;

/** Starts as the game does: init, log in through the login dialog, then pay. */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {
	/**
	 * USER is both the account name and the userId inside each pay payload; APP is the app id
	 * passed to init, which the WeChat signature check also uses.
	 */
	static final String USER = "player1", APP = "10001";
	PlatformServer server;
	Activity game;
	WrapperActivity pay;
	/**
	 * Listener calls in arrival order, written by both the login and the pay listeners.
	 */
	final List<String> calls = new ArrayList<String>();

	@Before
	public void logIn() {
		server = PlatformServer.start();
		server.reset();
		server.addAccount(USER, "secret1");
		// Plug-in results default to cancel, so a test gets a known answer unless it sets one.
		PayTask.setResultStatus("6001");
		PayActivity.setPayResult("cancel");
		game = Robolectric.buildActivity(Activity.class).setup().get();
		LKSdkPlatform.getInstance().init(game, APP, "appkey1", "", null);
		LKSdkPlatform.getInstance().login(game, new LKLoginListener() {
			public void onSuccess(String msg) {
				calls.add("login");
			}

			public void onFailed(int code) {
			}
		});
		// login starts a screen on the game, and building it from that intent shows the login
		// dialog. Clicking lk_sdk_quick_login_register in that dialog brings up the form with the
		// user id and password fields.
		start(shadowOf(game).getNextStartedActivity());
		dialogView("lk_sdk_quick_login_register").performClick();
		((EditText) dialogView("lk_sdk_login_dialog_userid_edittext")).setText(USER);
		((EditText) dialogView("lk_sdk_login_dialog_password_edittext")).setText("secret1");
		dialogView("lk_sdk_login_dialog_login_button").performClick();
		waitFor(() -> calls.contains("login"));
		// Cleared so the login entry never mixes with pay results.
		calls.clear();
	}

	/** The game's pay call in the given orientation (0 landscape, 1 portrait); shows the pay screen. */
	void open(int orientation, int amount) {
		LKSdkPlatform.getInstance().setScreenOrientation(orientation);
		// The payload follows serverId:android:userId and adds a trailing part, here p100.
		LKSdkPlatform.getInstance().pay(game, amount, "gold", "77:android:" + USER + ":p100", "role1", "p0", new LKPayListener() {
			public void onSuccess(String msg) {
				calls.add("success:" + msg);
			}

			public void onFailed(int code) {
				calls.add("failed:" + code);
			}

			public void onCancel(String msg) {
				calls.add("cancel:" + msg);
			}
		});
		// The pay screen is the activity the SDK started from the game; it must be built here
		// before any view helper can work.
		pay = start(shadowOf(game).getNextStartedActivity());
	}

	static WrapperActivity start(Intent intent) {
		return Robolectric.buildActivity(WrapperActivity.class, intent).setup().get();
	}

	/**
	 * Views are found by tag in the pay window's decor view, so dialogs shown over it are not
	 * searched.
	 */
	View v(String tag) {
		return pay.getWindow().getDecorView().findViewWithTag(tag);
	}

	String text(String tag) {
		return ((TextView) v(tag)).getText().toString();
	}

	void type(String tag, String text) {
		((EditText) v(tag)).setText(text);
	}

	void tab(String id) {
		// Tabs are looked up by resource id name rather than by tag.
		pay.findViewById(pay.getResources().getIdentifier(id, "id", pay.getPackageName())).performClick();
	}

	void confirm() {
		v("lk_sdk_pay_btn_confirm").performClick();
	}

	static View dialogView(String tag) {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag);
	}

	/** Picks an item of the latest choice dialog (card type or face value), whose rows show in the title's colour. */
	static void choose(int position) {
		ListView list = (ListView) dialogView("lk_sdk_pay_list");
		// A fresh row view is built from the adapter to compare its text colour with the dialog
		// title's; the click passes a null view, so only the position and id reach the list.
		TextView row = (TextView) list.getAdapter().getView(position, null, list);
		assertEquals(((TextView) dialogView("lk_sdk_pay_czk_channel_dialog_title")).getCurrentTextColor(), row.getCurrentTextColor());
		list.performItemClick(null, position, position);
	}

	String str(String name) {
		return ResourceManager.getStringValue(pay, name);
	}

	/**
	 * Runs up to 200 rounds, each sleeping 50 ms of real time for background threads and then
	 * running 50 ms of main-looper time for what they posted, about 10 s in all. The last
	 * assertTrue fails the test if the condition never holds.
	 */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Rethrown unchecked because this method declares no checked exceptions.
				throw new RuntimeException(e);
			}
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}
}
