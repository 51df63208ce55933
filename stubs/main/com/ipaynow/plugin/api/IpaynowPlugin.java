// Stand-in for the ipaynow payment plug-in (outside code): pay opens the plug-in's payment screen,
// IpaynowPayActivity, for a result with the signed order; setShowConfirmDialog decides whether
// that screen shows the result in a dialog before it closes.
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;

public class IpaynowPlugin {
	public static final int REQUEST_CODE = 11;

	static boolean sShowConfirmDialog = false;

	public static void setShowConfirmDialog(boolean show) {
		sShowConfirmDialog = show;
	}

	public static void pay(Activity activity, String payData) {
		Intent intent = new Intent(activity, IpaynowPayActivity.class);
		intent.putExtra("payData", payData);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
