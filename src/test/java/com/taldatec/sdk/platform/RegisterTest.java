/*
 * Drives the SDK's registration screens under Robolectric with the game-start, login and view
 * helpers imported from LoginTest. Every test begins in start() on the phone-registration screen.
 * Account-name tests first cancel from there to the random-register screen. Each test then fills
 * tagged fields, confirms, and waits for either a login token in got or a toast. Outcomes are
 * checked against the stub server's stored accounts and against the token the server holds for the
 * new name or phone.
 */
package com.taldatec.sdk.platform;

import static com.taldatec.sdk.platform.LoginTest.*;
import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering from the login dialog's register button: by phone (preferred) and by account name. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Tags of the random-register screen's account field, password field and confirm button,
	 * shared by the account-name tests.
	 */
	static final String NAME = "lk_sdk_random_register_userid_edittext", PW = "lk_sdk_random_register_showcode_edittext",
			CONFIRM = "lk_sdk_random_confirm_register_button";

	@Before
	public void start() {
		// The order is required: the game has to exist before notFirstRun and login act on it, and
		// the register button is only reachable once the login dialog is up.
		new LoginTest().startGame();
		notFirstRun();
		login();
		click("lk_sdk_login_dialog_register_button");
		assertTrue(top() instanceof PhoneRegister);
	}

	/** PhoneRegister's cancel leads to RandomRegister, which suggests an account from randomUser. */
	private String randomRegister() throws Exception {
		click("lk_sdk_mobile_register_cancel_button");
		assertTrue(top() instanceof RandomRegister);
		// The suggested name arrives after a request, so the field is polled until it is non-empty
		// before being read; reading it at once could return an empty name.
		await(() -> !text(NAME).isEmpty());
		return text(NAME);
	}

	@Test
	public void randomRegisterThenLogin() throws Exception {
		String name = randomRegister();
		type(PW, "pass123");
		click(CONFIRM);
		await(() -> got != null);
		assertEquals("pass123", server.account(name).password);
		assertEquals(token(name), got);
		Calendar c = Calendar.getInstance();
		// The picture name is expected to start with the local date, unpadded. Calendar.MONTH is
		// zero-based, so March (2) is written as 3, and day 5 is written as "5", not "05".
		assertPicture("taldatec-" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE) + "-");
	}

	@Test
	public void randomRegisterPictureNotSaved() throws Exception {
		blockPictures();
		randomRegister();
		type(PW, "pass123");
		click(CONFIRM);
		await(() -> got != null);
		// With pictures blocked, registration still ends in a login, but only the save-error hint
		// is toasted and the success hint is not.
		assertTrue(ShadowToast.showedToast(str("lk_sdk_save_account_dialog_error_hint")));
		assertFalse(ShadowToast.showedToast(str("lk_sdk_save_account_dialog_hint")));
	}

	@Test
	public void randomRegisterChecks() throws Exception {
		// Rejections are checked in order by their toasts: a 3-character password, the name
		// "mylkname", an existing account, and finally a new name after lk_sdk_check_item has been
		// clicked. The last asserts show that none of these attempts created an account or logged
		// in.
		server.addAccount("taken1", "secret1");
		randomRegister();
		type(NAME, "newuser1");
		type(PW, "123");
		click(CONFIRM);
		awaitToast("lk_sdk_password_is_short");
		type(NAME, "mylkname");
		type(PW, "pass123");
		click(CONFIRM);
		awaitToast("lk_sdk_no_lk");
		type(NAME, "taken1");
		click(CONFIRM);
		awaitToast("lk_sdk_account_is_exist");
		click("lk_sdk_check_item");
		type(NAME, "newuser1");
		click(CONFIRM);
		awaitToast("lk_sdk_observe_term");
		assertNull(server.account("newuser1"));
		assertNull(got);
	}

	@Test
	public void phoneRegisterThenLogin() throws Exception {
		// The code is never typed by hand: the test asks the stub server for the last code it
		// issued to this number, so the wait must follow the get-message click.
		String phone = "13912345678";
		type("lk_sdk_mobile_register_phone_number", phone);
		click("lk_sdk_mobile_register_getmessage_button");
		await(() -> server.lastCode(phone) != null);
		type("lk_sdk_mobile_register_message", server.lastCode(phone));
		type("lk_sdk_mobile_register_password", "phone123");
		click("lk_sdk_mobile_register_confirm_button");
		await(() -> got != null);
		assertEquals(token(phone), got);
	}
}
