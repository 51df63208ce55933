/*
 * Exercises the user center's settings pages in landscape: password change, phone binding,
 * real-name submission and the saved-account manager. It reuses UserCenterTest's static login,
 * activity-start, lookup and wait helpers. Each test logs in against the stub server, opens a
 * page, types into tagged fields and follows the results through toasts. Results are also checked
 * in the server's account record, in UserInforApplication and in the local DBManager database.
 */
package com.taldatec.sdk.platform.center;

import static com.taldatec.sdk.platform.center.UserCenterTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKBindMobileListener;
import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CenterPagesTest {
	/**
	 * The number to bind; the stub server is polled for the code it sent to this number.
	 */
	static final String PHONE = "13800138000";

	/** Opens the user center's settings page and clicks its button with this tag. */
	static LkCenterMainActivity page(String tag) throws Exception {
		// userCenter starts UserCenterActivity, and clicking the tag there starts
		// LkCenterMainActivity. Both are claimed through start() in that order, so a tag that
		// opens some other screen fails the class check.
		LKSdkPlatform.getInstance().userCenter(game);
		click(start(UserCenterActivity.class), tag);
		return start(LkCenterMainActivity.class);
	}

	static void type(Activity a, String tag, String s) {
		((EditText) find(a, tag)).setText(s);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(String name) throws Exception {
		// Polls for toasts that depend on a server reply; checks that fail locally are read at
		// once through toast() instead.
		waitFor(() -> str(name).equals(toast()));
	}

	/**
	 * All three fields are overwritten on each call, so repeated attempts on the same page never
	 * keep text from the previous try.
	 */
	static void password(Activity p, String old, String pw, String repeat) {
		type(p, "lk_sdk_old_password", old);
		type(p, "lk_sdk_new_password", pw);
		type(p, "lk_sdk_confirm_new_password", repeat);
		click(p, "lk_sdk_mofify_password_confirm_button");
	}

	@Test
	public void modifyPassword() throws Exception {
		login();
		LkCenterMainActivity p = page("lk_sdk_center_tab_modify_password");
		assertEquals(NAME, text(p, "lk_sdk_passport"));
		// "abc" is rejected by the page itself, so the toast is already present without waiting;
		// the mismatched pair below is rejected the same way.
		password(p, PW, "abc", "abc");
		assertEquals(str("lk_sdk_input_limit"), toast());
		password(p, PW, "secret22", "secret23");
		assertEquals(str("lk_sdk_input_unsame"), toast());
		// A wrong old password is only caught by the server, which is why this and the successful
		// change use waitToast.
		password(p, "wrong1", "secret22", "secret22");
		waitToast("lk_sdk_account_password_not_match");
		password(p, PW, "secret22", "secret22");
		waitToast("lk_sdk_modify_password_hint_string");
		assertEquals("secret22", server.account(NAME).password);
		assertEquals("secret22", UserInforApplication.getInstance().getPassword());
		// The new password has to reach three places: the server, the in-memory login state and
		// the saved account in the database. The database copy is stored encoded and is read back
		// with decodeToObject.
		DBManager db = new DBManager(game);
		assertEquals("secret22", Base64.decodeToObject(db.queryUserBean().get(0).getPassword()));
		db.closeDB();
		assertTrue(p.isFinishing());
	}

	@Test
	public void bindPhone() throws Exception {
		login();
		List<String> results = new ArrayList<String>();
		// The callbacks are recorded in order so that a single assertion can check both the failed
		// and the successful attempt.
		LKSdkPlatform.getInstance().bindMobile(game, new LKBindMobileListener() {
			public void onSuccess(String s) { results.add("ok:" + s); }
			public void onFailed(int code) { results.add("failed:" + code); }
		});
		LkCenterMainActivity p = start(LkCenterMainActivity.class);
		type(p, "lk_sdk_mobile_register_phone_number", PHONE);
		click(p, "lk_sdk_mobile_register_getmessage_button");
		waitFor(() -> server.lastCode(PHONE) != null);
		// A code that does not match the server's must give the code-error toast and a failure
		// callback before the correct code is sent.
		type(p, "lk_sdk_mobile_register_message", "000000");
		click(p, "lk_sdk_mofify_password_confirm_button");
		waitToast("lk_sdk_verification_code_error");
		type(p, "lk_sdk_mobile_register_message", server.lastCode(PHONE));
		click(p, "lk_sdk_mofify_password_confirm_button");
		waitToast("lk_sdk_bind_mobile_success_hint");
		// The listener first reports failure -1303 for the wrong code, then success with "1".
		assertEquals(Arrays.asList("failed:-1303", "ok:1"), results);
		assertEquals(PHONE, server.account(NAME).phone);
		assertTrue(p.isFinishing());

		// Once a phone is bound, both the settings tab and bindMobile, even with a null listener,
		// only toast that it is already bound. ShadowToast.reset clears the first toast, so the
		// second wait proves that bindMobile toasted again.
		LKSdkPlatform.getInstance().userCenter(game);
		click(start(UserCenterActivity.class), "lk_sdk_center_tab_bind_phone");
		waitToast("lk_sdk_bind_phone_already_binded");
		LKSdkPlatform.getInstance().bindMobile(game, null);
		ShadowToast.reset();
		waitToast("lk_sdk_bind_phone_already_binded");
	}

	@Test
	public void antiAddiction() throws Exception {
		login();
		LkCenterMainActivity p = page("lk_sdk_center_tab_anti");
		click(p, "lk_sdk_anti_submit");
		// Submitting empty fields is refused on the page before any request.
		assertEquals(str("lk_sdk_idcard_realname_no_null"), toast());
		type(p, "lk_sdk_anti_realname", "张三");
		// A 14-character number is refused at once. The 18-character one is accepted, and the
		// server then stores both the ID and the name under the account's info.
		type(p, "lk_sdk_anti_idcard", "11010519491231");
		click(p, "lk_sdk_anti_submit");
		assertEquals(str("lk_sdk_idcard_error"), toast());
		type(p, "lk_sdk_anti_idcard", "11010519491231002X");
		click(p, "lk_sdk_anti_submit");
		waitToast("lk_sdk_anti_submit_success");
		assertEquals("11010519491231002X", server.account(NAME).info.get("idCard"));
		assertEquals("张三", server.account(NAME).info.get("realName"));
	}

	@Test
	public void accountManagerDeletesAfterConfirm() throws Exception {
		login();
		DBManager db = new DBManager(game);
		// Two login-history entries dated slightly before now are added, so the manager has
		// accounts to list besides the current login.
		for (String n : new String[] { "alpha", "beta" }) {
			UserHistory h = new UserHistory();
			h.setUsername(n);
			h.setLastLoginTime(PublicToolUtil.getNowTime() - 100);
			db.add(h);
		}
		db.closeDB();
		LkCenterMainActivity p = page("lk_sdk_center_tab_account_manager");
		ListView list = (ListView) find(p, "lk_sdk_custom_listview");
		// Declining the confirm dialog keeps both rows. Confirming removes one row, and no account
		// left in the database carries the deleted name.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		String name = text(row, "lk_sdk_useraccount_tag");
		find(row, "lk_sdk_delete_button").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		find(d, "lk_sdk_dialog_logout_no").performClick();
		assertEquals(2, list.getAdapter().getCount());
		find(row, "lk_sdk_delete_button").performClick();
		d = ShadowDialog.getLatestDialog();
		// The confirm dialog's title has to name the account on the clicked row.
		assertTrue(text(d.getWindow().getDecorView(), "lk_sdk_dialog_title").contains(name));
		find(d, "lk_sdk_dialog_logout_yes").performClick();
		assertEquals(1, list.getAdapter().getCount());
		db = new DBManager(game);
		List<UserBean> left = db.queryUserBean();
		db.closeDB();
		assertEquals(2, left.size());
		for (UserBean u : left) assertNotEquals(name, u.getUsername());
	}
}
