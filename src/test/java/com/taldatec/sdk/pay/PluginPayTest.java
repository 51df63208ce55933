/*
 * Pays through channels that hand off to a plug-in screen (UnionPay, ipaynow for WeChat, mo9). The
 * tests check what the pay screen puts in the plug-in's intent and how the plug-in's answer
 * reaches the listener. In payVia the test confirms, waits for the started activity, runs that
 * activity and feeds its result back to the pay screen. The WeChat and mo9 tests recompute the MD5
 * signatures from the intent's own data to check them.
 */
package com.taldatec.sdk.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ipaynow.plugin.api.IpaynowPayActivity;
import com.mokredit.payment.MktPayment;
import com.mokredit.payment.MktPluginSetting;
import com.unionpay.uppay.PayActivity;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import platformstub.PlatformServer;

public class PluginPayTest extends PayTestBase {

	/** Confirms, runs the plug-in screen the tab starts and hands its result back to the pay screen. */
	private IntentForResult payVia(Class<? extends Activity> plugin) {
		// Earlier started-for-result intents are drained first, so the next one peeked is the one
		// this confirm starts.
		while (shadowOf(pay).getNextStartedActivityForResult() != null) {
		}
		confirm();
		waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(plugin.getName(), started.intent.getComponent().getClassName());
		// Building the plug-in screen from the same intent lets it answer; its result code and
		// data then return to the pay screen through receiveResult.
		Activity screen = Robolectric.buildActivity(plugin, started.intent).setup().get();
		shadowOf(pay).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return started;
	}

	@Test
	@Config(qualifiers = "land")
	public void unionpayResultsReachListener() {
		open(0, 6);
		tab("lk_sdk_pay_method_unionpay");
		for (String result : new String[] { "cancel", "fail", "success" }) {
			PayActivity.setPayResult(result);
			String tn = payVia(PayActivity.class).intent.getStringExtra("tn");
			// The UnionPay tn extra is the order payload stored on the server.
			assertEquals(server.lastOrder().payload, tn);
		}
		assertEquals(Arrays.asList("cancel:", "failed:-1", "success:1"), calls);
	}

	@Test
	@Config(qualifiers = "land")
	public void unionpayAnswerWithoutResultIsUnknown() {
		open(0, 6);
		tab("lk_sdk_pay_method_unionpay");
		// With no result set, the plug-in answers without one, and the pay screen shows its
		// unknown-error dialog.
		PayActivity.setPayResult(null);
		payVia(PayActivity.class);
		shadowOf(getMainLooper()).idle();
		assertEquals(str("lk_sdk_union_pay_unknow_error"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		// A second attempt is cancelled directly with RESULT_CANCELED and an empty intent; across
		// all these steps the listener hears only failed:-2.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		v("lk_sdk_center_close_btn").performClick();
		assertEquals(Arrays.asList("failed:-2"), calls);
	}

	@Test
	public void wechatHandsSignedOrderToIpaynow() throws Exception {
		open(1, 6);
		tab("lk_sdk_pay_method_wx");
		String data = payVia(IpaynowPayActivity.class).intent.getStringExtra("payData");
		String pre = data.substring(0, data.indexOf("&mhtSignature="));
		// The part before mhtSignature is URL-encoded as UTF-8, followed by & and the app id, then
		// hashed with MD5 into lower-case hex.
		String sign = DigestUtils.md5Hex(URLEncoder.encode(pre, "UTF-8") + "&" + APP);
		assertTrue(data.endsWith("&mhtSignature=" + sign + "&mhtSignType=MD5"));
		assertTrue(pre.contains("mhtOrderNo=" + server.lastOrder().id + "&"));
		// The amount 6 is sent as 600, that is 6 × 100.
		assertTrue(pre.contains("mhtOrderAmt=600&"));
		// The answer from the plug-in screen built here reaches the listener as a cancel.
		assertEquals(Arrays.asList("cancel:"), calls);
	}

	@Test
	@Config(qualifiers = "land")
	public void mo9StartsPluginWithSignedUrl() throws Exception {
		open(0, 6);
		tab("lk_sdk_pay_method_mo9");
		IntentForResult started = payVia(MktPayment.class);
		// mo9 is started with request code 100.
		assertEquals(100, started.requestCode);
		PlatformServer.Order o = server.lastOrder();
		Uri url = Uri.parse(((MktPluginSetting) started.intent.getSerializableExtra("mokredit_android")).url);
		assertEquals("/mo9/pay.do", url.getPath());
		// TreeMap sorts the query parameters by name, which is the order the signature is built
		// in.
		Map<String, String> params = new TreeMap<String, String>();
		for (String name : url.getQueryParameterNames()) {
			params.put(name, url.getQueryParameter(name));
		}
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// The sign itself and empty values are skipped; the rest join as name=value pairs with
			// &, for example amount=6, then the order payload is appended and the whole is hashed
			// with MD5 as UTF-8.
			if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
				signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append("=").append(e.getValue());
			}
		}
		assertEquals(DigestUtils.md5Hex((signed + o.payload).getBytes("UTF-8")), params.get("sign"));
		assertEquals(Arrays.asList(o.id, "6", USER), Arrays.asList(params.get("invoice"), params.get("amount"), params.get("payer_id")));
		assertEquals(Arrays.asList("cancel:"), calls);
	}
}
