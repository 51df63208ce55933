/*
 * Holds the shared values for the payment code: channel ids, server hosts, request paths, client
 * result codes, exchange rates and the option lists the recharge screens offer. ChargeHistory and
 * HttpUtil build each full URL as a host plus a path, and they pick HOST_URL_TEST over HOST_URL
 * when the LK_Test meta-data is true. The path fields are not final. init reassigns them to their
 * starting values, while GETWAY_ID and the exchange rates keep whatever they hold.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**充值方式标识 */
    public static final String CHANNEL_YD_PHONECARD = "20"; // 移动充值卡充值
    public static final String CHANNEL_LT_PHONECARD = "21"; // 联通充值卡充值
    public static final String CHANNEL_DX_PHONECARD = "22"; // 电信充值卡充值
    public static final String CHANNEL_ZFB = "14"; // 支付宝充值
    public static final String CHANNEL_LKK = "2"; // LK卡充值
    public static final String CHANNEL_SMS = "32"; // 短信充值
    public static final String CHANNEL_MO9 = "26"; // Mo9充值
    public static final String CHANNEL_WX = "33"; // 微信充值
    public static final String CHANNEL_YL = "28"; // 银联充值
    
    /**URL : 请求host */
    public static final String HOST_URL = "http://billing.example/";
    /**
     * Hosts end with a slash because paths such as PAY_RECORD are appended with no separator.
     */
    public static final String HOST_URL_TEST = "http://203.0.113.10:14608/";
    /**URL : 请求host */
    public static final String PRE_PAY = "http://203.0.113.20:8180/";
	/** 网关ID */
	public static String GETWAY_ID = null;

	/**URL : 充值卡充值请求 */
	public static String PAY_MOENY_CZK_URL = "mobileCardSDKCharging.do?";
	/**URL : LK卡充值请求 */
	public static String PAY_MONEY_LKK_URL = "mobileCardSDKCharging.do?method=lkCardCharging";
	/**URL : 获取短信充值流水订单号请求 */
	public static String SMS_GET_ORDER_ID_URL = "shortMessageSDKCharging.do?method=charging";
	/**URL : 支付宝充值请求 */
	public static String PAY_MONEY_ZFB_URL = "alipaySDKCharging.do?method=charging";
	/**URL : 银联充值请求 */
	public static String PAY_UNIONPAY_URL = "ylSDKCharging.do?method=charging";
	/**URL : 游戏充值比例请求 */
	public static String PAY_GAME_RATIO_URL = "configSDKCharging.do?method=gameRatio";
	/**URL : Mo9充值请求 */
	public static String PAY_MO9_URL = "moNineSDKCharging.do?method=moNineSDKCharging";
	/**URL : 充值记录请求 */
	public static String PAY_RECORD = "queryChargingResult.do?method=query";
	

	public static final String IS_LANDSCAPE = "is_landscape";//是否为横屏
	public static final String WX_APPID = "YOUR_WX_APPID"; // 微信appid
	
	/**客户端充值结果常量 */
	public static final int PAY_STATE_SUCCESS = 1;
	/**
	 * Client result codes 1 to 3 and the rate codes 4 and 5 below all have distinct values.
	 */
	public static final int PAY_STATE_FAIL = 2;
	public static final int PAY_STATE_WAITING = 3;
	
	public final static int GET_RATE_SUCCESS = 4;
	public final static int GET_RATE_FAIL = 5;
	
	/**游戏服务器换算比例设置  */
	public static int PAY_MONEY_EXCHENGE_AMOUNT_ZFB_AND_RATE = 10;
	/**
	 * These rates are not final and init does not reset them, so any reassignment lasts for the
	 * rest of the process.
	 */
	public static int PAY_MONEY_EXCHENGE_AMOUNT_CZK_RATE = 10;
	public static int PAY_MONEY_EXCHENGE_AMOUNT_JWK_AND_LK_RATE =9;
   public static int PAY_MONEY_EXCHENGE_AMOUNT_UNIONPAY =10;
   public static int PAY_MONEY_EXCHENGE_AMOUNT_MO9=9  ;
	
	
	
	/**
	 * Restores every path field to the same value as its initializer; GETWAY_ID and the rates are
	 * not touched.
	 */
	public static void init() {
		PAY_MOENY_CZK_URL = "mobileCardSDKCharging.do?";
		PAY_MONEY_LKK_URL = "mobileCardSDKCharging.do?method=lkCardCharging";
		PAY_MONEY_ZFB_URL = "alipaySDKCharging.do?method=charging";
		PAY_UNIONPAY_URL = "ylSDKCharging.do?method=charging";
		PAY_GAME_RATIO_URL = "configSDKCharging.do?method=gameRatio";
		PAY_MO9_URL = "moNineSDKCharging.do?method=moNineSDKCharging";
		PAY_RECORD = "queryChargingResult.do?method=query";
	}
	
	public static List<String> getMoneyList(Activity mActivity) {
		List<String> moneyList = new ArrayList<String>();
		moneyList.add("10元");
		moneyList.add("20元");
		moneyList.add("30元");
		moneyList.add("50元");
		moneyList.add("100元");
		moneyList.add("200元");
		moneyList.add("300元");
		moneyList.add("500元");
		return moneyList;
	}
	
	/**
	 * Order matches getTypeIdList: index 0 "移  动" pairs with "20" (CHANNEL_YD_PHONECARD), index 1
	 * with "21" and index 2 with "22".
	 */
	public static List<String> getTypeList(Activity mActivity) {
		List<String> typeList = new ArrayList<String>();
		typeList.add("移  动");
		typeList.add("联  通");
		typeList.add("电  信");
		
		return typeList;
	}
	
	/**
	 * Each call builds a new mutable list, so a caller can change it without affecting later
	 * calls.
	 */
	public static List<String> getTypeIdList() {
		List<String> typeIdList = new ArrayList<String>();
		typeIdList.add("20");
		typeIdList.add("21");
		typeIdList.add("22");
		
		return typeIdList;
	}
	
	/**
	 * These amounts differ from getMoneyList: 15元 replaces 20元, and there is nothing above 100元.
	 */
	public static List<String> getMoneyJWList() {
		List<String> moneyList = new ArrayList<String>();
		moneyList.add("10元");
		moneyList.add("15元");
		moneyList.add("30元");
		moneyList.add("50元");
		moneyList.add("100元");
		return moneyList;
	}
	public enum Sign {
		money,
		type,
	}

	// 支付宝服务地址
	public static final String server_url = "https://msp.alipay.com/x.htm";

}
