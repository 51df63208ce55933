/*
 * Checks the floating bar that appears after login in debug mode: its placement from a debug
 * settings file, dragging and snapping to a side, and its toolbar buttons. The settings file is
 * written before login. The test then finds the bar and its toolbar among the window manager's
 * views. It drives them with synthetic touch events and clicks, advancing the main looper for
 * animations and delayed closes.
 */
package com.taldatec.sdk.ui;

import static com.taldatec.sdk.platform.center.UserCenterTest.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.util.UserInforApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FloatingBarTest {
	/** The SDK's own debug settings file in the app's files, read by LkAppInfor instead of property.cfg. */
	private final File debug = new File(RuntimeEnvironment.getApplication().getFilesDir(), "taldatec/.lk_sdk_properties");
	private LKFloatingBar bar;
	private View toolbar;

	@After
	public void tearDown() {
		// Removed after every test so its debug settings never reach another test's setup.
		debug.delete();
	}

	@Test
	public void barAtCornerOpensToolbarScreensAndSnapsToASide() throws Exception {
		debug.getParentFile().mkdirs();
		// Must be written before login, since the bar and its placement are set up during login.
		Files.write(debug.toPath(), "mode.debug=true\nfloating.bar.enable=true\nfloating.bar.location=3\n".getBytes());
		login();
		WindowManager wm = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
		// The shadow lists every view added through the window manager. The bar is the
		// LKFloatingBar, and the toolbar is whichever view contains the forum button.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof LKFloatingBar) bar = (LKFloatingBar) v;
			if (find(v, "lk_sdk_floating_forum_btn") != null) toolbar = v;
		}
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bar.getLayoutParams();
		int w = game.getResources().getDisplayMetrics().widthPixels, h = game.getResources().getDisplayMetrics().heightPixels;
		// With these settings the bar must start at the bottom-right: x and y equal the screen
		// size minus its first child's size.
		assertEquals(w - bar.getChildAt(0).getLayoutParams().width, lp.x);
		assertEquals(h - bar.getChildAt(0).getLayoutParams().height, lp.y);

		// Pressing inside the bar and moving to x 100 must leave it left of the middle but off the
		// edge. For an 800-pixel-wide screen that means 0 < x < 400. Releasing and running 1 s of
		// animation snaps it to x 0, the nearer side.
		touch(MotionEvent.ACTION_DOWN, lp.x + 10);
		touch(MotionEvent.ACTION_MOVE, 100);
		touch(MotionEvent.ACTION_MOVE, 100);
		assertTrue(lp.x > 0 && lp.x < w / 2);
		touch(MotionEvent.ACTION_UP, 100);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, ((WindowManager.LayoutParams) bar.getLayoutParams()).x);

		assertEquals("usercenter", tap("lk_sdk_floating_usercenter_btn").getStringExtra("showActivity"));
		assertEquals("forum", tap("lk_sdk_floating_forum_btn").getStringExtra("showActivity"));
		// The service button passes a function code extra instead of showActivity.
		assertEquals(65543, tap("lk_sdk_floating_service_btn").getIntExtra("function_code", 0));
		// The message and hide buttons start no screen. Hiding must leave the bar hidden both in
		// the platform and in UserInforApplication.
		assertNull(tap("lk_sdk_floating_msg_btn"));
		assertEquals(str("lk_sdk_no_message"), ShadowToast.getTextOfLatestToast());
		assertNull(tap("lk_sdk_floating_hide_btn"));
		assertFalse(LKSdkPlatform.getInstance().floatingBarIsShowing());
		assertFalse(UserInforApplication.getInstance().isShowFloatBar());
	}

	private void touch(int action, float x) {
		// Only the action and x vary; y stays at 500, with zero event times and meta state.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 500, 0));
	}

	/** Opens the toolbar with the toggle, taps a button and returns the screen it starts once the toolbar has closed. */
	private Intent tap(String tag) {
		// Shows the bar again on each call, because an earlier tap may have hidden it and the
		// toolbar toggle is inside the bar.
		LKSdkPlatform.getInstance().showFloatingBar();
		bar.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		find(toolbar, tag).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, toolbar.getVisibility());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
