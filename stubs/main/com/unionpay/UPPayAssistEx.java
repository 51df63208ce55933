// Stand-in for UnionPay's payment plug-in library (outside code): startPayByJAR opens the
// plug-in's payment screen (the given activity, uppay.PayActivity) for a result, handing it the
// trade number and the mode; the screen answers with the extra "pay_result".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
