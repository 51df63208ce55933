/*
 * Holds the action tags that name each SDK server request. ConnectThread compares its tag with
 * these strings by equality to choose how a response is judged. The fields are public and not
 * final, so reassigning one changes that match for every caller.
 */
package com.taldatec.sdk.util;

/**
 * Only ACTION_GET_QUESTION, ACTION_SEND_USER_INFOR and ACTION_GET_USER_INFOR get their own
 * handling in ConnectThread; every other tag goes to its generic branch.
 */
public class ConnectContent {
	/**SDK登录操作*/
	public static String ACTION_LOGIN="login";
	/**SDK手机号注册*/
	public static String ACTION_MOBILE_REGISTER="mobileregister";
	/**SDK随机数注册*/
	public static String ACTION_RANDOM_REGISTER="randomregister";
	/**SDK随机数获取*/
	public static String ACTION_GET_ACCOUNT="getaccount";
	/**SDK绑定手机*/
	public static String ACTION_BIND_MOBILE="bindmobile";
	/**SDK获取找回密码验证码*/
	public static String ACTION_FIND_PASSWORD_GET_VALICODE="findpasswordgetvalicode";
	/**SDK重置密码*/
	public static String ACTION_FIND_PASSWORD_RESET_PASSWORD="resetpassword";
	/**SDK注册获取验证码*/
	public static String ACTION_VALI_CODE="getValiCode";
	/**SDK用户注销*/
	public static String ACTION_USER_LOGOUT = "logout";
	/**SDK获取精品*/
	public static String ACTION_USER_BOUTIQUE = "getboutique";
	/**SDK初始化*/
	public static String ACTION_INIT = "init";
	/**SDK绑定获取验证码*/
	public static String ACTION_BIND_MOBILE_GET_VALICODE = "bindmobilegetvalicode";
	/**SDK修改密码*/
	public static String ACTION_MODIFY_PASSWORD = "modifypassword";
	/**SDK获取修改密码验证码*/
	public static String ACTION_GET_PASSORDD_VALICODE = "passowrdvalicode";
	/**SDK获取用户信息*/
	public static String ACTION_GET_USER_INFOR = "getuserinfor";
	/**SDK保存用户信息*/
	public static String ACTION_SEND_USER_INFOR = "senduserinfor";
	/**SDK提交问题*/
	public static String ACTION_SUBMIT_QUESTION = "submitquestion";
	/**SDK获取问题*/
	public static String ACTION_GET_QUESTION = "getquestion";
	/**SDK获取历史账号*/
	public static String ACTION_GET_HISTORY_ACCOUNT = "gethistoryaccount";
}
