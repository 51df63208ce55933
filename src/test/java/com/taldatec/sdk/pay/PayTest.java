/*
 * Covers the pay screen's own channels: Alipay results for each PayTask status, a pay call with no
 * listener, the portrait layout, SMS payment, and the rate each tab fetches into Constants. All
 * tests share the logged-in state and the calls list from PayTestBase.
 */
package com.taldatec.sdk.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.SmsManager;

import com.alipay.sdk.app.PayTask;
import com.taldatec.sdk.LKSdkPlatform;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import platformstub.PlatformServer;

public class PayTest extends PayTestBase {

	@Test
	@Config(qualifiers = "land")
	public void alipayResultsReachListener() {
		open(0, 6);
		assertEquals(USER, text("lk_sdk_pay_player_account"));
		assertEquals(String.format(str("lk_sdk_pay_channel_product_info"), 60, "gold", 10, "gold"), text("lk_sdk_pay_product_hint"));
		// PayTask.setResultStatus decides the next Alipay outcome. As the final assertion shows,
		// these statuses are answered in order as cancel, failed -1 and success 1.
		for (String status : new String[] { "6001", "4000", "9000" }) {
			PayTask.setResultStatus(status);
			int n = calls.size();
			confirm();
			// n is read before confirm so that the wait ends on this round's call, not an earlier
			// one.
			waitFor(() -> calls.size() > n);
		}
		PlatformServer.Order o = server.lastOrder();
		assertEquals(Arrays.asList("14", "6", USER), Arrays.asList(o.channel, o.money, o.passportName));
		// Closing the screen after the success adds no further call.
		v("lk_sdk_center_close_btn").performClick();
		assertEquals(Arrays.asList("cancel:", "failed:-1", "success:1"), calls);
	}

	@Test
	@Config(qualifiers = "land")
	public void payWithoutListenerShowsResult() {
		// With a null listener, the result can only be seen in the dialog that the pay screen
		// shows.
		LKSdkPlatform.getInstance().pay(game, 6, "gold", "77:android:" + USER + ":p100", "role1", "p0", null);
		pay = start(shadowOf(game).getNextStartedActivity());
		PayTask.setResultStatus("9000");
		confirm();
		waitFor(() -> str("lk_sdk_pay_success").equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void portraitPayScrollsAndStartsAtDefaultAmount() {
		// Passing an amount of 0 opens the screen with 100 in the amount field.
		open(1, 0);
		assertNotNull(v("lk_sdk_pay_horizontal_view"));
		assertEquals("100", text("lk_sdk_pay_amount"));
	}

	@Test
	public void smsSendsTheOrderTextAndSucceedsOnConfirm() {
		open(1, 8);
		tab("lk_sdk_pay_method_sms");
		confirm();
		SmsManager sms = SmsManager.getDefault();
		waitFor(() -> shadowOf(sms).getLastSentTextMessageParams() != null);
		PlatformServer.Order o = server.lastOrder();
		// SMS orders use channel 32, and the order payload becomes the message text.
		assertEquals(Arrays.asList("32", "8"), Arrays.asList(o.channel, o.money));
		assertEquals("10690000", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(o.payload, shadowOf(sms).getLastSentTextMessageParams().getText());
		// Success is reported as soon as the text is sent, before the result dialog is answered.
		assertEquals(Arrays.asList("success:1"), calls);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str("lk_sdk_pay_sms_sent"), shadowOf(result).getMessage());
		// The negative button of the result dialog closes the pay screen.
		result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(pay.isFinishing());
	}

	@Test
	@Config(qualifiers = "land")
	public void eachTabAsksItsRate() {
		server.setRatio("20", 9);
		server.setRatio("21", 11);
		server.setRatio("26", 13);
		server.setRatio("28", 14);
		open(0, 6);
		tab("lk_sdk_pay_method_czk");
		// Each tab or card-type choice fetches its own channel rate in the background into a
		// static field of Constants; choosing the second card type moves from channel 20 to 21.
		waitFor(() -> Constants.PAY_MONEY_EXCHENGE_AMOUNT_CZK_RATE == 9);
		v("lk_sdk_pay_tv_card_type").performClick();
		choose(1);
		waitFor(() -> Constants.PAY_MONEY_EXCHENGE_AMOUNT_CZK_RATE == 11);
		tab("lk_sdk_pay_method_mo9");
		waitFor(() -> Constants.PAY_MONEY_EXCHENGE_AMOUNT_MO9 == 13);
		tab("lk_sdk_pay_method_unionpay");
		waitFor(() -> Constants.PAY_MONEY_EXCHENGE_AMOUNT_UNIONPAY == 14);
	}
}
