/*
 * Sends WeChat pay data to the server's wxSDKCharging endpoint with method createSign and returns
 * the payload the server hands back. The call does its network I/O synchronously, so it must run
 * off the Android main thread. The body is decoded as UTF-8 and its JSON "result" field is read.
 * The text after "1:" is returned; any other status, any other prefix or any exception yields an
 * empty string.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.util.Log;

import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.UserInforApplication;
import com.lk.sdk.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {
	private static String TAG = "lk_sdk_wx";

	public static String post(Activity activity,String payData) {
		String pay_Url;
		String getPayDataResult = "";
		// Same LK_Test meta-data switch as ChargeHistory; a false or missing value selects
		// HOST_URL.
		if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(activity, "LK_Test"))) {
			pay_Url = Constants.HOST_URL_TEST +"wxSDKCharging.do?";
		}else {
			pay_Url = Constants.HOST_URL +"wxSDKCharging.do?";
		}
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(pay_Url);
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("method", "createSign"));
			params.add(new BasicNameValuePair("gameId", LkAppInfor.getInstance().getmAppId()));
			params.add(new BasicNameValuePair("paydata", payData));
			String appId = LkAppInfor.getInstance().getmAppId();
			// key is the Base64 text of Utils.orderToken for the app id and the current time in
			// milliseconds.
			byte[] atoken = Utils.orderToken(activity, appId, String.valueOf(System.currentTimeMillis()));
			String btoken = new String(Base64.encodeBase64(atoken));
			params.add(new BasicNameValuePair("key", btoken));
			Log.i(TAG,
					"method:charging"
							+ "passportName:"
							+ UserInforApplication.getInstance().getmPassportName()
							+ "gatewayId:" + Constants.GETWAY_ID + "gameId:"
							+ LkAppInfor.getInstance().getmAppId() + "key:" + btoken);
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(response.getEntity());
				// Decoded as UTF-8 here, where ChargeHistory decodes as GBK.
				strResult = URLDecoder.decode(strResult, "utf-8");
				Log.i(TAG, strResult);

				JSONObject jobject = new JSONObject(strResult);
				String payResult = jobject.optString("result");
				// For "1:abc" this gives "abc", and "0:x" or an empty result gives "". Only the
				// second segment is kept, so "1:a:b" gives "a". A bare "1:" throws inside the try
				// and also ends as "".
				if (!payResult.split(":")[0].equals("1")) {
					return getPayDataResult;
				}
				Log.d(TAG, strResult.toString());
				getPayDataResult = payResult.split(":")[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return, so each call shuts down its own
			// client's connections.
			client.getConnectionManager().shutdown();
		}
		return getPayDataResult;
	}
}
