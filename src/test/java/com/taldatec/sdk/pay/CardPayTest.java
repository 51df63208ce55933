/*
 * Pays by card on the pay screen that PayTestBase opens, then checks which order reaches
 * PlatformServer and what the listener hears. A card the server has not accepted makes the first
 * confirm fail with -1; after acceptCard, the same card succeeds on a second confirm. The last
 * test checks that a channel rate fetched by one tab drives the coin count shown in another.
 */
package com.taldatec.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import platformstub.PlatformServer;

public class CardPayTest extends PayTestBase {

	/** Confirms with empty card fields (toast, nothing sent), then with the given card. */
	private void payByCard(String card, String pw) {
		confirm();
		assertEquals(str("lk_sdk_card_password_no_null"), ShadowToast.getTextOfLatestToast());
		assertNull(server.lastOrder());
		type("lk_sdk_pay_et_card_number", card);
		type("lk_sdk_pay_et_password", pw);
		confirm();
		// Card results arrive off the main thread, so the helper waits for the first listener call
		// before returning.
		waitFor(() -> !calls.isEmpty());
	}

	@Test
	@Config(qualifiers = "land")
	public void phoneCardUnpaidFailsAcceptedSucceeds() {
		open(0, 6);
		tab("lk_sdk_pay_method_czk");
		v("lk_sdk_pay_tv_card_type").performClick();
		// Choice rows are zero-based: 1 is the second card type and 3 the fourth face value, shown
		// as 联  通 and 50元.
		choose(1);
		v("lk_sdk_pay_tv_face_value").performClick();
		choose(3);
		assertEquals(Arrays.asList("联  通", "50元"), Arrays.asList(text("lk_sdk_pay_tv_card_type"), text("lk_sdk_pay_tv_face_value")));
		payByCard("13572468", "pw1");
		PlatformServer.Order o = server.lastOrder();
		// The order records the card's channel and face value, not the amount 6 that the game
		// asked for.
		assertEquals(Arrays.asList("21", "50", USER), Arrays.asList(o.channel, o.money, o.passportName));
		assertFalse(o.paid);
		server.acceptCard("13572468", "pw1", 50);
		confirm();
		waitFor(() -> calls.size() > 1);
		assertEquals(Arrays.asList("failed:-1", "success:1"), calls);
	}

	@Test
	public void lkCardBadFailsAcceptedSucceeds() {
		open(1, 6);
		tab("lk_sdk_pay_method_lkczk");
		payByCard("88886666", "pw2");
		// No order is stored for this card until the server accepts it; the order then carries the
		// card's 30 rather than the amount 6.
		assertNull(server.lastOrder());
		server.acceptCard("88886666", "pw2", 30);
		confirm();
		waitFor(() -> calls.size() > 1);
		assertEquals(Arrays.asList("failed:-1", "success:1"), calls);
		assertEquals(Arrays.asList("2", "30"), Arrays.asList(server.lastOrder().channel, server.lastOrder().money));
	}

	@Test
	public void lkCardOfHalfYuanValueLeavesField() {
		open(1, 6);
		tab("lk_sdk_pay_method_lkczk");
		v("lk_sdk_pay_et_card_number").requestFocus();
		type("lk_sdk_pay_et_card_number", "23012345");
		v("lk_sdk_pay_et_password").requestFocus();
		// The test only asserts that the number field lets focus move on to the password field.
		assertTrue(v("lk_sdk_pay_et_password").hasFocus());
	}

	@Test
	@Config(qualifiers = "land")
	public void jwCardShowsFaceValueAndCoinsAtRate() {
		server.setRatio("2", 12);
		open(0, 6);
		tab("lk_sdk_pay_method_lkczk");
		// The rate is fetched in the background into a static constant, so the test waits on the
		// constant before switching tabs.
		waitFor(() -> Constants.PAY_MONEY_EXCHENGE_AMOUNT_JWK_AND_LK_RATE == 12);
		tab("lk_sdk_pay_method_jwk");
		// At rate 12, the starting face value shows 120 coins; choosing 30元 then gives 30 × 12 =
		// 360.
		assertEquals("120", text("lk_sdk_pay_number"));
		v("lk_sdk_pay_tv_face_value").performClick();
		choose(2);
		assertEquals(Arrays.asList("30元", "360"), Arrays.asList(text("lk_sdk_pay_tv_face_value"), text("lk_sdk_pay_number")));
	}
}
