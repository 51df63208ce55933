package com.taldatec.sdk.util;

/** 
 * 静态信息
*/ 
public class ConstantStatement {
	/**未联网主机地址测试*/
	public static final String HOST_URL_TEST = "http://203.0.113.53:16888/";
	/**正式主机地址*/
	public static final String HOST_URL_OFFICIAL = "http://sdkapi.example/";
	/**找回密码WebView*/
	public static final String FIND_PASSWORD_WEBVIEW_URL = "http://passport.example/turnModifyPage.do?method=modifyMain1";
	/** 官网地址 */
	public static final String LK_INDEX_WEBVIEW_URL = "http://www.sdkhome.example";
}
