// Stand-in for the MO9 payment plug-in's screen (outside code): it takes the payment URL from the
// extra "mokredit_android"; no money is taken here, so it answers "pay_result" = "cancel"
// (unpaid), unless a test's own call to setPayResult gives another answer.
package com.mokredit.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class MktPayment extends Activity {
	private static String sPayResult = "cancel";

	public static void setPayResult(String payResult) {
		sPayResult = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MktPluginSetting setting = (MktPluginSetting) getIntent().getSerializableExtra("mokredit_android");
		Log.i("MO9", "url=" + setting.url + " pay_result=" + sPayResult);
		Intent data = new Intent();
		data.putExtra("pay_result", sPayResult);
		setResult(RESULT_OK, data);
		finish();
	}
}
