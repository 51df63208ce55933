/*
 * Recovers a password from the login dialog. The account has a bound phone, and the retrieve link
 * opens the code form. PlatformServer sends a code, which the form checks; a new password is then
 * set and used to log in. The set-up runs LoginTest's startGame and uses its static helpers and
 * fields, so both classes share the same server, game and got.
 */
package com.taldatec.sdk.platform;

import static com.taldatec.sdk.platform.LoginTest.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Finding a password from the login dialog: a code to the bound phone, then a new password. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
	/**
	 * CODE is the tag of the code field, not a code.
	 */
	static final String PHONE = "13912345678", CODE = "lk_sdk_modify_password_message";

	@Before
	public void start() {
		new LoginTest().startGame();
		// addAccount returns the account record, so its phone can be bound here.
		server.addAccount("player1", "secret1").phone = PHONE;
		notFirstRun();
		login();
		type(USER, "player1");
		click("lk_sdk_login_dialog_retrievepassword_textview");
		assertTrue(top() instanceof GetMessageVerificationCode);
	}

	/** The code is sent; the code form refuses a wrong one, then takes the right one and the new password logs in. */
	@Test
	public void resetPasswordThenLogin() throws Exception {
		click("lk_sdk_login_modify_password_getmessage_button");
		awaitToast("lk_sdk_string_message_code_has_send");
		GetMessageVerificationCode codeForm = (GetMessageVerificationCode) top();
		// A wrong code keeps the same form on screen and shows a hint toast.
		type(CODE, "000000");
		click("lk_sdk_modify_password_confirm_button");
		awaitToast("lk_sdk_bind_hint_string");
		assertSame(codeForm, top());
		// lastCode gives what the server sent to PHONE, so the form checks against the code that
		// was really sent.
		type(CODE, server.lastCode(PHONE));
		click("lk_sdk_modify_password_confirm_button");
		await(() -> top() instanceof ResetPassword);
		type("lk_sdk_modify_password2_newpassword", "newpass1");
		type("lk_sdk_modify_password2_confirm_password", "newpass1");
		click("lk_sdk_modify_password2_confrim_button");
		await(() -> got != null);
		// The server now holds the new password, and the listener received the login token.
		assertEquals("newpass1", server.account("player1").password);
		assertEquals(token("player1"), got);
	}

	/** An SMS whose text matches phone.verifycode.regex fills the code field. */
	@Test
	public void codeFromSmsFillsTheField() throws Exception {
		String text = "Your code is 654321";
		// A PDU header followed by the text packed at seven bits per character; the header's last
		// byte is the character count, 19 here.
		byte[] head = { 0, 4, 4, (byte) 0x81, 0x01, (byte) 0x96, 0, 0, 0x51, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length() };
		// The packed length rounds up: 19 × 7 = 133 bits, and (133 + 7) / 8 = 17 bytes.
		byte[] pdu = new byte[head.length + (text.length() * 7 + 7) / 8];
		System.arraycopy(head, 0, pdu, 0, head.length);
		for (int i = 0; i < text.length(); i++) {
			int bit = i * 7, at = head.length + bit / 8, c = text.charAt(i);
			// Character i starts at bit i × 7. For i = 1 that is bit 7 of the first text byte, so
			// only its low bit fits there and c >> 1 goes into the next byte. Offsets 0 and 1 need
			// no spill, since 7 bits shifted by 0 or 1 still fit in a byte.
			pdu[at] |= c << (bit % 8);
			if (bit % 8 > 1) {
				pdu[at + 1] |= c >> (8 - bit % 8);
			}
		}
		// Sent as the SMS_RECEIVED action with a pdus extra, which the open code form is expected
		// to pick up.
		game.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }));
		await(() -> text(CODE).equals("654321"));
	}
}
