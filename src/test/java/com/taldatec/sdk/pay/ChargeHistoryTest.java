/*
 * Reads the charge history tab after real orders have been made through the pay screen. Eleven
 * orders give a first page of ten rows, and an upward swipe at the end of the list loads an
 * eleventh. The newest order, marked paid, shows in green as success, and unpaid ones show in red
 * as failed. Faulty server replies leave the empty-history icon shown.
 */
package com.taldatec.sdk.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class ChargeHistoryTest extends PayTestBase {

	private void row(ListView list, int i, String id, String state, String color) {
		// ListView keeps children only for visible rows, so the first visible position is
		// subtracted to turn the row position into a child index.
		View item = list.getChildAt(i - list.getFirstVisiblePosition());
		TextView stateView = (TextView) item.findViewWithTag("lk_sdk_pay_record_state");
		assertEquals(id, ((TextView) item.findViewWithTag("lk_sdk_payid")).getText().toString());
		assertEquals(str(state), stateView.getText().toString());
		assertEquals(pay.getResources().getColor(pay.getResources().getIdentifier(color, "color", pay.getPackageName())), stateView.getCurrentTextColor());
	}

	/**
	 * Sends a down at y=from and an up at y=to 100 ms later; going from 300 to 100 is an upward
	 * drag, which pulls the list to load its next page.
	 */
	private static void swipe(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void listsOrdersAndLoadsNextPage() {
		open(1, 3);
		String[] ids = new String[11];
		for (int i = 0; i < 11; i++) {
			// i is copied because the lambda needs an effectively final value, and each round
			// waits for its own listener call.
			int n = i;
			confirm();
			waitFor(() -> calls.size() > n);
			// ids is filled from the end, so ids[0] is the newest order, which the history lists
			// first.
			ids[10 - i] = server.lastOrder().id;
		}
		server.markPaid(ids[0]);
		tab("lk_sdk_pay_method_charge_history");
		ViewGroup pull = (ViewGroup) v("lk_sdk_custom_listview");
		ListView list = (ListView) pull.getChildAt(0);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals(10, list.getCount());
		row(list, 0, ids[0], "lk_sdk_pay_charge_state_success", "lk_sdk_color_green_light");
		row(list, 1, ids[1], "lk_sdk_pay_charge_state_fail", "lk_sdk_color_red");
		// Selecting the last loaded row puts the list at its bottom before the swipe asks for
		// more.
		list.setSelection(9);
		shadowOf(getMainLooper()).idle();
		swipe(pull, 300, 100);
		waitFor(() -> list.getCount() == 11);
		assertEquals(View.GONE, v("lk_sdk_pay_history_null_icon").getVisibility());
		shadowOf(getMainLooper()).idle();
		list.setSelection(10);
		shadowOf(getMainLooper()).idle();
		row(list, 10, ids[10], "lk_sdk_pay_charge_state_fail", "lk_sdk_color_red");
	}

	@Test
	public void faultyReplyShowsNoRecords() {
		open(1, 3);
		// A non-JSON reply and a JSON error result must both give the empty view; leaving the tab
		// and coming back makes the screen fetch again.
		for (String reply : new String[] { "busy", "{\"result\":\"-1:busy\"}" }) {
			server.setRecordsReply(reply);
			tab("lk_sdk_pay_method_zfb");
			tab("lk_sdk_pay_method_charge_history");
			waitFor(() -> v("lk_sdk_pay_history_null_icon").getVisibility() == View.VISIBLE);
		}
	}
}
