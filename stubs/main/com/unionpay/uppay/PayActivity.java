// Stand-in for UnionPay's payment screen (outside code): no card is charged here, so it answers
// the trade number with "pay_result" = "cancel" (unpaid), unless a test's own call to
// setPayResult gives another answer ("success", "fail" or "cancel").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {
	private static String sPayResult = "cancel";

	public static void setPayResult(String payResult) {
		sPayResult = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("UPPay", "tn=" + getIntent().getStringExtra("tn") + " mode=" + getIntent().getStringExtra("mode") + " pay_result=" + sPayResult);
		Intent data = new Intent();
		data.putExtra("pay_result", sPayResult);
		setResult(RESULT_OK, data);
		finish();
	}
}
