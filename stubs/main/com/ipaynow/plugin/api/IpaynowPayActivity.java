// Stand-in for the ipaynow plug-in's payment screen (outside code): no money is taken here, so it
// answers the order with "pay_result" = "cancel" (unpaid), unless a test's own call to
// setPayResult gives another answer; with the confirm dialog on, it shows the result and closes
// when the dialog is dismissed.
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class IpaynowPayActivity extends Activity {
	private static String sPayResult = "cancel";

	public static void setPayResult(String payResult) {
		sPayResult = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Ipaynow", "payData=" + getIntent().getStringExtra("payData") + " pay_result=" + sPayResult);
		Intent data = new Intent();
		data.putExtra("pay_result", sPayResult);
		setResult(RESULT_OK, data);
		if (!IpaynowPlugin.sShowConfirmDialog) {
			finish();
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(sPayResult)
				.setPositiveButton(android.R.string.ok, null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
	}
}
