/*
 * Holds the integer codes that select an SDK function and the string keys for passing a function
 * code, listener, URL and payment fields. The codes must stay distinct from one another, but they
 * need not be declared in numeric order.
 */
package com.taldatec.sdk.util;

/** 
 * 程序功能配置类
*/ 
public class FunctionConfig {
	/*若自定义功能则在此静态整形变量顺序+1*/
	public final static int FUNCTION_CODE_LOGIN = 0x00010001;
	public final static int FUNCTION_CODE_QUICK_LOGIN = 0x00010002;
	public final static int FUNCTION_CODE_AUTO_LOGIN = 0x00010006;
	public final static int FUNCTION_CODE_PAY = 0x00010004;
	public final static int FUNCTION_CODE_URL = 0x00010005;
	public final static int FUNCTION_CODE_QUIT = 0x00010008;
	public final static int FUNCTION_CODE_SERVICE = 0x00010007;
	/*功能KEY键*/
	public static final String FUNCTION_CODE = "function_code";
	public static final String FUNCTION_CODE_LISTENER = "listener";
	public static final String FUNCTION_URL = "function_URL";
	public static final String PAY_ACCOUNT = "account";
	public static final String PAY_PRODUCT_DESC = "productdesc";
	/**
	 * The amount travels under the key "mount", so both reader and writer must use this constant.
	 */
	public static final String PAY_AMOUNT = "mount";
	public static final String PAY_PRODUCT = "product";
	public static final String PAY_PRODUCT_ID = "productId";
	public static final String PAY_RATE = "rate";
}
