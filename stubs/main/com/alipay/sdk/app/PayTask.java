// Stand-in for the Alipay client library (outside code): pay hands the signed order to the client
// and blocks (call it off the main thread) until the client answers
// "resultStatus={<code>};memo={};result={<order when paid>}". No money is taken here, so the code
// is 6001 (the user left without paying) unless a test's own call to setResultStatus gives
// another (9000 paid, 4000 failed, 6001 cancelled).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	private static String sResultStatus = "6001";

	public static void setResultStatus(String resultStatus) {
		sResultStatus = resultStatus;
	}

	private Activity mActivity;

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	public String pay(String orderInfo) {
		Log.i("Alipay", mActivity.getLocalClassName() + " pays " + orderInfo + ": " + sResultStatus);
		return "resultStatus={" + sResultStatus + "};memo={};result={" + ("9000".equals(sResultStatus) ? orderInfo : "") + "}";
	}
}
