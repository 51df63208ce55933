package com.taldatec.sdk.pay;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import platformstub.PlatformServer;

import org.junit.Test;

public class PayTest extends PayTestBase {

	@Test
	public void alipayUnpaidReachesListenerAsCancel() {
		open(0, 6);
		assertEquals(USER, text("lk_sdk_pay_player_account"));
		assertEquals(String.format(str("lk_sdk_pay_channel_product_info"), 60, "gold", 10, "gold"), text("lk_sdk_pay_product_hint"));
		confirm();
		waitFor(() -> !calls.isEmpty());
		assertEquals(Arrays.asList("cancel:"), calls);
		PlatformServer.Order o = server.lastOrder();
		assertEquals("14", o.channel);
		assertEquals("6", o.money);
		assertEquals(USER, o.passportName);
	}
}
